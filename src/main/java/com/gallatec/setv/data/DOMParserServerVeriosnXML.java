package com.gallatec.setv.data;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads firmware_version.xml: <firmware><version>1.3.0</version></firmware>.
 */
public class DOMParserServerVeriosnXML {

	static final String KEY_VERSION = "version";

	private String mVersionText = null;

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

		Document dom = DOMParserTextXML.loadDocument(strXMLFile);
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
