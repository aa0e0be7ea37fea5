package com.gallatec.setv.data;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads firmware_version.xml: <firmware><version>1.3.0</version></firmware>.
 */
public class DOMParserServerVeriosnXML {

	static final String KEY_VERSION = "version";

	private String mVersionText = null;

	private Document dom = null;

	public DOMParserServerVeriosnXML(){
	}

	/**
	 * Dotted digits, e.g. "1.3.0", once parseDocument has returned true.
	 */
	public String getVersionText() {
		return mVersionText;
	}

	/**
	 * False when the file cannot be parsed or its first <version> is not dotted digits.
	 */
	public boolean parseDocument(String strXMLFile){

		//get a factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities; parsers that lack these features parse as before
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}catch(ParserConfigurationException pce) {
		}
		dbf.setExpandEntityReferences(false);
		try {

			//get a new instance of parser
			DocumentBuilder db = dbf.newDocumentBuilder();
			//parse the XML file
			dom = db.parse("file://" + strXMLFile);

		}catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		}catch(SAXException se) {
			se.printStackTrace();
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}

		if (dom==null)
			return false;

		//get the first <version> element
		NodeList nl = dom.getDocumentElement().getElementsByTagName(KEY_VERSION);
		if (nl.getLength() == 0)
			return false;

		String strText = nl.item(0).getTextContent();
		if (!strText.matches("[0-9]+(\\.[0-9]+)*"))
			return false;

		mVersionText = strText;
		return true;
	}
}
