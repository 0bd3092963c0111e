package com.pelbetor.jaxb.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The context is built once per instance, and each call creates a new marshaller or unmarshaller
 * from it.
 */
public class JaxBinding {

	private JAXBContext context;
	
	public JaxBinding(Class<?> classe) throws JAXBException {
        init(classe);
    }
       
    private void init(Class<?> classe) throws JAXBException {
    	context = JAXBContext.newInstance(classe);
    }
        
    /**
     * marshal com escrita em arquivo XML
     * @param <T> definição de tipo genérico
     * @param items Objeto a ser serializado XML
     * @param file Arquivo de saída
     * @throws FileNotFoundException
     * @throws JAXBException
     */
    public <T> void marshal(T items, FileOutputStream file) throws FileNotFoundException, JAXBException {
        Marshaller marshaller;
        marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.marshal(items, file);
    }
    
    /**
     * unmarshal com leitura a partir de arquivo XML
     * @param <T> definição de tipo genérico
     * @param file Arquivo de entra XML a ser deserializado.
     * @return objeto deserializado a partir do XML.
     * @throws JAXBException
     * @throws FileNotFoundException
     */
    @SuppressWarnings("unchecked")
	public <T> T unmarshal(FileReader file) throws JAXBException, FileNotFoundException {
        Unmarshaller unMarshaller;
        unMarshaller = context.createUnmarshaller();
        // The cast is unchecked, so a wrong T only fails with ClassCastException where the caller
        // assigns the result.
        T items = (T) unMarshaller.unmarshal(safeReader(file));
        return items;
    }
    
    /**
     * marshal com geração de string XML a partir do objeto passado
     * @param <T> definição de tipo genérico
     * @param items Objeto objeto de entrada
     * @return String XML
     * @throws JAXBException
     * @throws IOException
     */
    public <T> String marshal(T items) throws JAXBException, IOException {
        Marshaller marshaller;
        marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // The writer is closed before the file is read back, so all marshalled output is on disk
        // when reading starts. Each call has its own file in the working directory, deleted at the end.
        File file = File.createTempFile("jaxb-marshalling", ".tmp", new File("."));
        String content = "";
        try {
            try (FileWriter writer = new FileWriter(file)) {
                marshaller.marshal(items, writer);
            }
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            	String line;
                while ((line = br.readLine()) != null) {
                   // readLine drops the line terminator, so the break the marshaller wrote is put back.
                   content += line + "\n";
                }
            }
        } finally {
            file.delete();
        }
        return content;
    }

    /**
     * unmarshal a partir de string XML, usando um arquivo temporário
     * @param <T> definição de tipo genérico
     * @param xml_data String em memória contendo XML
     * @return objeto deserializado a partir do XML.
     * @throws JAXBException
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
	public <T> T unmarshal(String xml_data) throws JAXBException, IOException {

        Unmarshaller unMarshaller;
        unMarshaller = context.createUnmarshaller();
        // Each call has its own file in the working directory, deleted at the end.
        File file = File.createTempFile("jaxb-unmarshalling", ".tmp", new File("."));
        T items;
        try {
            // The writer is closed before the reader opens, so the reader sees the whole string.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                bw.write(xml_data);
            }
            try (FileReader reader = new FileReader(file)) {
                items = (T) unMarshaller.unmarshal(safeReader(reader));
            }
        } finally {
            file.delete();
        }
        return items;
    }

    /**
     * leitor StAX que não resolve entidades externas
     */
    private XMLStreamReader safeReader(Reader reader) throws JAXBException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // External entities are not resolved here, and both unmarshal methods read through this
        // method, so neither one fetches them.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        try {
            return factory.createXMLStreamReader(reader);
        } catch (XMLStreamException e) {
            // The stream error is wrapped so callers only handle JAXBException.
            throw new JAXBException(e);
        }
    }
}
