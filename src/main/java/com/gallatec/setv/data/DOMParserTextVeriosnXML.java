package com.gallatec.setv.data;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads a version file such as text_version.xml: <version><date>20150301</date></version>.
 * The stored and the downloaded dates are only compared with each other.
 */
public class DOMParserTextVeriosnXML {

	static final String KEY_DATE = "date";

	private long mVersionDate = 0;

	public DOMParserTextVeriosnXML(){
	}

	public long getVersionDate() {
		return mVersionDate;
	}

	/**
	 * False when the file cannot be parsed or has no numeric <date>.
	 */
	public boolean parseDocument(String strXMLFile){

		Document dom = DOMParserTextXML.loadDocument(strXMLFile);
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
