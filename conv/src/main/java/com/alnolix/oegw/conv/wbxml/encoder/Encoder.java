package com.alnolix.oegw.conv.wbxml.encoder;

import com.alnolix.oegw.conv.repository.TokenRepository;
import com.alnolix.util.configuration.Configuration;
import com.alnolix.util.configuration.TerminalCapabilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Encodes an XML document into WBXML with a token repository.
 */
public class Encoder {

    /** WBXML 1.3, unknown public id, charset ISO-8859-1 (MIBenum 4), empty string table. */
    private static final byte[] HEADER = {0x03, 0x01, 0x04, 0x00};

    private final Configuration configuration;

    public Encoder(final Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * @param xml the document
     * @param out receives the WBXML header and the root tag
     * @param repository the tokens of the document type
     * @param version the terminal's converter version
     * @throws SAXException if the document is not well-formed or holds an element, attribute or
     *             root namespace the repository lacks
     */
    public void encode(final byte[] xml, final OutputStream out, final TokenRepository repository,
            final TerminalCapabilities.ConverterVersion version)
            throws IOException, SAXException, ParserConfigurationException {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        final Handler handler = new Handler3010(repository);
        factory.newSAXParser().parse(new ByteArrayInputStream(xml), handler);
        out.write(HEADER);
        handler.tagStack.peek().writeTo(out);
    }
}
