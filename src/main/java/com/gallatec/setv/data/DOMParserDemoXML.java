package com.gallatec.setv.data;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads demo.xml, one <file> per demo broadcast:
 * <demo><file><image>0A1B0003</image><name>KBS1</name></file>...</demo>.
 * The image is shown from <image>@2x.png; the first four names make the cast title.
 */
public class DOMParserDemoXML {

	static final String KEY_IMAGE = "image";
	static final String KEY_NAME = "name";

	private ArrayList<DMTDemoXMLItem> mDemoXMLItems = null;

	private Document dom = null;

	public DOMParserDemoXML(){
		//create a list to hold the demo items
		mDemoXMLItems = new ArrayList<DMTDemoXMLItem>();
	}

	/**
	 * Never null; empty when parsing failed.
	 */
	public ArrayList<DMTDemoXMLItem> getDemoXMLItems() {
		return mDemoXMLItems;
	}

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

		//get a nodelist of <file> elements
		NodeList nl = dom.getDocumentElement().getElementsByTagName("file");
		for(int i = 0 ; i < nl.getLength();i++) {
			Element el = (Element)nl.item(i);
			mDemoXMLItems.add(new DMTDemoXMLItem(getTextValue(el, KEY_IMAGE), getTextValue(el, KEY_NAME)));
		}
		return true;
	}

	/**
	 * The text of the first matching element, or null when there is none.
	 */
	private String getTextValue(Element ele, String tagName) {
		NodeList nl = ele.getElementsByTagName(tagName);
		if (nl.getLength() == 0)
			return null;
		return nl.item(0).getTextContent();
	}
}
