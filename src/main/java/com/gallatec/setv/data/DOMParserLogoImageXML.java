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
 * Reads logo_files_img.xml, one <file> per channel logo:
 * <logos><file><id>0A1B0003</id><date>20150301</date></file>...</logos>.
 * The id is the channel's image name; the logo itself is <id>@2x.png.
 */
public class DOMParserLogoImageXML {

	static final String KEY_ID = "id";
	static final String KEY_DATE = "date";

	// Stays null unless the whole file parsed
	private ArrayList<DMTLogoImageItem> mLogoFiles = null;

	private Document dom = null;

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
