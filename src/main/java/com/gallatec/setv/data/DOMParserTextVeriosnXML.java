package com.gallatec.setv.data;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a version file such as text_version.xml: <version><date>20150301</date></version>.
 * The stored and the downloaded dates are only compared with each other.
 */
public class DOMParserTextVeriosnXML {

	static final String KEY_DATE = "date";

	private long mVersionDate = 0;

	private Document dom = null;

	public DOMParserTextVeriosnXML(){
	}

	public long getVersionDate() {
		return mVersionDate;
	}

	/**
	 * False when the file cannot be parsed or has no numeric <date>.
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

		//get the first <date> element
		NodeList nl = dom.getDocumentElement().getElementsByTagName(KEY_DATE);
		if (nl.getLength() == 0)
			return false;

		try {
			mVersionDate = Long.parseLong(nl.item(0).getTextContent());
		}
		catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
}
