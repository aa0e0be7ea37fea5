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

public class DOMParserTextXML {
	
	public class DMTTextXMLItem
	{
		public int mID;
		public String mStrText;
		
		public DMTTextXMLItem(int id, String strText)
		{
			mID = id;
			mStrText = strText;
		}
	}	

	static final String KEY_ID = "id";
	static final String KEY_VALUE = "value";

	// No generics
	public ArrayList mArrTexts = null;
	
	private Document dom = null;

	public DOMParserTextXML(){
		//create a list to hold the text items
		mArrTexts = new ArrayList();
	}
	
	public ArrayList<DMTTextXMLItem> getTextXMLs() {
		return mArrTexts;
	}
	
	// Replaces the first literal "\n" sequence with a space and a line break
	public String removeSpecialCharactor(String strText) {		
		int nCount = strText.length();
		byte[] szText = strText.getBytes();
		 
		if(nCount<=2) {
			return strText;
		}
		 
		// Each check reads two bytes, so the loop stops one before the end.
		nCount=nCount-1;
		for(int nIdx=0;nIdx<nCount;nIdx++)
		{
			if(szText[nIdx+0] == '\\' && szText[nIdx+1] == 'n')
			{
				szText[nIdx+0] = ' ';
				szText[nIdx+1] = '\n';
				// Two bytes become two, so the length is unchanged: "Hi\nthere" typed literally
				// becomes "Hi ", a line break, then "there".
				return new String(szText);
			}
		}
		return strText;	
	}
		 	 
	private DMTTextXMLItem getTextXMLItem(Element fileEl) {		
		// A missing or non-numeric <id> throws NumberFormatException out of parseDocument. The
		// cast to int keeps only the low 32 bits.
		int id = (int)getLongValue(fileEl,KEY_ID);

		String strText = getTextValue(fileEl, KEY_VALUE);
		
		String strNew = removeSpecialCharactor(strText);
		
		return new DMTTextXMLItem(id, strNew);
	}

	/**
	 * Parses an XML file without resolving external entities. Parse and IO errors are only
	 * printed and give null.
	 */
	static Document loadDocument(String strXMLFile) {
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
			return db.parse("file://" + strXMLFile);


		}catch(ParserConfigurationException pce) {


			pce.printStackTrace();
		}catch(SAXException se) {


			se.printStackTrace();
		}catch(IOException ioe) {


			ioe.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Items are added to mArrTexts and never cleared, so repeated calls add to the same list.
	 */
	public boolean parseDocument(String strTextMLFile){

		Document parsed = loadDocument(strTextMLFile);
		if (parsed != null)
			dom = parsed;
		
		// Parse errors are only printed, so a failed first parse leaves dom null and returns
		// false.
		if (dom==null)
			return false;
		else
		{

			//get the root elements
			Element docEle = dom.getDocumentElement();		
			
			//get a nodelist of <file> elements
			NodeList nl = docEle.getElementsByTagName("file");
			if(nl != null && nl.getLength() > 0) {
				for(int i = 0 ; i < nl.getLength();i++) {
					
					//get the file element
					Element el = (Element)nl.item(i);
					
					//get the text item
					DMTTextXMLItem e = getTextXMLItem(el);	
					
							
					//add it to list
					mArrTexts.add(e);
				}
			}
			
			return true;
		}
	}


	/**
	 * I take an xml element and the tag name, look for the tag and get
	 * the text content of its first match
	 * @param ele
	 * @param tagName
	 * @return
	 */
	private String getTextValue(Element ele, String tagName) {
		String textVal = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if(nl != null && nl.getLength() > 0) {
			Element el = (Element)nl.item(0);
			// Only the first child node is read, so text split by a comment or CDATA gives just
			// its first part.
			textVal = el.getFirstChild().getNodeValue();
		}

		return textVal;
	}


	  /**
	   * Calls getTextValue and returns a long value
	   * @param ele
	   * @param tagName
	   * @return
	   */
	  private long getLongValue(Element ele, String tagName) {
		  try{
			  String strText = getTextValue(ele,tagName);
			  return Long.parseLong(strText);
		  }
		  catch (NumberFormatException e)
		  {
			  // Long.parseLong also throws here when the tag is missing and the text is null. The
			  // original message is replaced.
			  throw new NumberFormatException("Enter number format string");
		  }
	  }

}
