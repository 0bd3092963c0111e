/*
 * Tests JaxBinding against a Notes type holding one list: stream and String marshalling, Reader
 * and String unmarshalling, one binding shared by four threads, and handling of external entities
 * and of empty or cut-off input. Files go in a TemporaryFolder that JUnit deletes after each test.
 */
package com.pelbetor.jaxb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JaxBindingTest {

	@XmlRootElement
	public static class Notes {
		@XmlElement(name = "item")
		public List<String> items = new ArrayList<>();
	}

	/**
	 * Holds the same two items that notes() builds, so the unmarshal tests can compare against
	 * notes().items.
	 */
	private static final String XML = "<notes><item>buy milk</item><item>call Ana</item></notes>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Notes notes() {
		Notes notes = new Notes();
		notes.items.addAll(Arrays.asList("buy milk", "call Ana"));
		return notes;
	}

	/**
	 * Writes the text as UTF-8 into a new file in the temporary folder; newFile throws if that
	 * name already exists in the same test.
	 */
	private File write(String name, String text) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void marshalToFile() throws Exception {
		File file = folder.newFile("notes.xml");
		try (FileOutputStream out = new FileOutputStream(file)) {
			new JaxBinding(Notes.class).marshal(notes(), out);
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Only the two item elements are checked; the whole text is the failure message.
		assertTrue(text, text.contains("<item>buy milk</item>") && text.contains("<item>call Ana</item>"));
	}

	@Test
	public void unmarshalFromFile() throws Exception {
		try (FileReader in = new FileReader(write("notes.xml", XML))) {
			Notes notes = new JaxBinding(Notes.class).unmarshal(in);
			assertEquals(notes().items, notes.items);
		}
	}

	@Test
	public void marshalToString() throws Exception {
		Notes notes = notes();
		// A newline inside an item checks that the String round trip keeps text spanning lines.
		notes.items.set(1, "call Ana\nthen Rui");
		JaxBinding binding = new JaxBinding(Notes.class);
		String xml = binding.marshal(notes);
		assertTrue(xml, xml.contains("<item>buy milk</item>"));
		assertEquals(notes.items, binding.<Notes>unmarshal(xml).items);
	}

	@Test
	public void stringCallsRunningAtOnce() throws Exception {
		JaxBinding binding = new JaxBinding(Notes.class);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<String>> results = new ArrayList<>();
		for (int i = 0; i < 200; i++) {
			Notes notes = new Notes();
			notes.items.add("item " + i);
			// Each task round-trips through the one shared binding; the item text ties each result
			// to its index, so output crossed between threads fails the matching assertion.
			results.add(pool.submit(() -> binding.<Notes>unmarshal(binding.marshal(notes)).items.get(0)));
		}
		pool.shutdown();
		for (int i = 0; i < 200; i++) {
			assertEquals("item " + i, results.get(i).get());
		}
	}

	@Test
	public void unmarshalFromString() throws Exception {
		Notes notes = new JaxBinding(Notes.class).unmarshal(XML);
		assertEquals(notes().items, notes.items);
	}

	@Test
	public void externalEntityIsNotResolved() throws Exception {
		File secret = write("secret.txt", "top secret");
		// The DOCTYPE declares entity x as the temporary file's URI; the test passes if unmarshal
		// throws or if the file's text never appears in the items.
		String xml = "<!DOCTYPE notes [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]>"
				+ "<notes><item>&x;</item><item>call Ana</item></notes>";
		try {
			Notes notes = new JaxBinding(Notes.class).unmarshal(xml);
			assertFalse(notes.items.toString(), notes.items.toString().contains("top secret"));
		} catch (JAXBException refused) {
			// refusing the document is safe too
		}
	}

	@Test
	public void emptyOrCutOffStringIsRefused() throws Exception {
		JaxBinding binding = new JaxBinding(Notes.class);
		// Both an empty string and a document cut off inside an item must throw JAXBException;
		// returning any object fails the test.
		for (String xml : new String[] { "", "<notes><item>buy milk</item><item>call" }) {
			try {
				binding.unmarshal(xml);
				fail("accepted: " + xml);
			} catch (JAXBException expected) {
			}
		}
	}
}
