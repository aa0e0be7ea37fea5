package com.gallatec.setv.data;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads demo.xml, one <file> per demo broadcast:
 * <demo><file><image>0A1B0003</image><name>KBS1</name></file>...</demo>.
 * The image is shown from <image>@2x.png; the first four names make the cast title.
 */
public class DOMParserDemoXML {

	static final String KEY_IMAGE = "image";
	static final String KEY_NAME = "name";

	private ArrayList<DMTDemoXMLItem> mDemoXMLItems = null;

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

		Document dom = DOMParserTextXML.loadDocument(strXMLFile);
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
