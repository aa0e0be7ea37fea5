package com.gallatec.setv.data;

/**
 * Reads logo_version.xml, which has the shape of text_version.xml:
 * <version><date>20150301</date></version>.
 */
public class DOMParserLogoVeriosnXML extends DOMParserTextVeriosnXML {
}
