/*
 * Checks that DOMParserTextXML reads a small file from a temporary folder into items with id and
 * text, in file order, and that a path with no file makes parseDocument return false.
 */
package com.gallatec.setv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DOMParserTextXMLTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheServerTextsByIdWithTheirLineBreak() throws Exception {
		File f = folder.newFile("text_files.xml");
		// The Java literal "\\n" writes a backslash and an n into the file, and the parser turns
		// them into a space and a real newline, as the assertion on "Hello \nworld" shows.
		Files.writeString(f.toPath(), "<texts><file><id>1</id><value>Hello\\nworld</value></file>"
				+ "<file><id>2</id><value>Bye</value></file></texts>");

		DOMParserTextXML parser = new DOMParserTextXML();
		parser.parseDocument(f.getPath());
		ArrayList<DOMParserTextXML.DMTTextXMLItem> texts = parser.getTextXMLs();

		assertEquals(2, texts.size());
		assertEquals(1, texts.get(0).mID);
		assertEquals("Hello \nworld", texts.get(0).mStrText);
		assertEquals(2, texts.get(1).mID);
		assertEquals("Bye", texts.get(1).mStrText);
	}

	@Test
	public void aMissingFileIsNotParsed() {
		assertFalse(new DOMParserTextXML().parseDocument(folder.getRoot() + "/none.xml"));
	}
}
