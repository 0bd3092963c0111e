/*
 * Stores the command-line arguments after the first as Notes items, writes them as XML to the file
 * named by the first argument, reads that file back, then repeats the round trip through a String,
 * printing each result.
 */
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import com.pelbetor.jaxb.core.JaxBinding;

/**
 * Example: java Example.java file.xml item...
 */
public class Example {

	@XmlRootElement
	public static class Notes {
		@XmlElement(name = "item")
		public List<String> items = new ArrayList<>();
	}

	public static void main(String[] args) throws Exception {
		Notes notes = new Notes();
		// Index 0 is the file name, so only later arguments become items.
		notes.items.addAll(Arrays.asList(args).subList(1, args.length));
		JaxBinding binding = new JaxBinding(Notes.class);

		try (FileOutputStream out = new FileOutputStream(args[0])) {
			binding.marshal(notes, out);
		}
		try (FileReader in = new FileReader(args[0])) {
			Notes fromFile = binding.unmarshal(in);
			System.out.println("from " + args[0] + ": " + fromFile.items);
		}

		String xml = binding.marshal(notes);
		System.out.println(xml);
		Notes fromString = binding.unmarshal(xml);
		System.out.println("from string: " + fromString.items);
	}
}
