package com.gallatec.setv.data;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads logo_files_img.xml, one <file> per channel logo:
 * <logos><file><id>0A1B0003</id><date>20150301</date></file>...</logos>.
 * The id is the channel's image name; the logo itself is <id>@2x.png.
 */
public class DOMParserLogoImageXML {

	static final String KEY_ID = "id";
	static final String KEY_DATE = "date";

	// Stays null unless the whole file parsed
	private ArrayList<DMTLogoImageItem> mLogoFiles = null;

	public DOMParserLogoImageXML(){
	}

	/**
	 * Null when parsing failed.
	 */
	public ArrayList<DMTLogoImageItem> getLogoFiles() {
		return mLogoFiles;
	}

	/**
	 * False, leaving the list null, when the file cannot be parsed or a <file> lacks an <id> or
	 * a numeric <date>.
	 */
	public boolean parseDocument(String strXMLFile){

		Document dom = DOMParserTextXML.loadDocument(strXMLFile);
		if (dom==null)
			return false;

		ArrayList<DMTLogoImageItem> logoFiles = new ArrayList<DMTLogoImageItem>();

		//get a nodelist of <file> elements
		NodeList nl = dom.getDocumentElement().getElementsByTagName("file");
		for(int i = 0 ; i < nl.getLength();i++) {
			Element el = (Element)nl.item(i);
			String id = getTextValue(el, KEY_ID);
			if (id == null)
				return false;
			try {
				logoFiles.add(new DMTLogoImageItem(id, Long.parseLong(getTextValue(el, KEY_DATE))));
			}
			catch (NumberFormatException e) {
				return false;
			}
		}

		mLogoFiles = logoFiles;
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
