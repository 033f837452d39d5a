package com.alnolix.oegw.conv.wbxml.encoder;

import com.alnolix.oegw.conv.repository.TokenRepository;
import com.alnolix.oegw.conv.wbxml.AttributeInfo;
import com.alnolix.oegw.conv.wbxml.ElementInfo;
import com.alnolix.oegw.conv.wbxml.TokenInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns a document into WBXML tags. Subclasses decide how a finished tag is
 * written and how code pages are switched.
 */
public abstract class Handler extends DefaultHandler {

    /** The open tags; after the document only the root is left. */
    protected final Deque<Tag> tagStack = new ArrayDeque<Tag>();

    /** The current tag code page. */
    protected int tagPage = TokenRepository.DEFAULT_PAGE_INDEX;

    protected final TokenRepository repository;

    /** The document charset (ISO-8859-1); other characters are written as entities. */
    private final CharsetEncoder charset = StandardCharsets.ISO_8859_1.newEncoder();

    Handler(final TokenRepository repository) {
        this.repository = repository;
    }

    private static String nameOf(final String localName, final String qName) {
        return localName == null || localName.length() == 0 ? qName : localName;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
            throws SAXException {
        final String name = nameOf(localName, qName);
        if (tagStack.isEmpty() && uri != null && uri.length() > 0 && !repository.supportsNamespace(uri)) {
            throw new SAXException("Unsupported namespace " + uri + " of element " + name);
        }
        final ElementInfo element = repository.getTagByName(name);
        if (element == null) {
            throw new SAXException("Unknown element " + name);
        }
        final Tag tag = new Tag(element);
        for (int i = 0; i < attributes.getLength(); i++) {
            final String attrName = nameOf(attributes.getLocalName(i), attributes.getQName(i));
            final AttributeInfo attribute = repository.getAttributeByName(attrName);
            if (attribute == null) {
                throw new SAXException("Unknown attribute " + attrName + " of element " + name);
            }
            final String value = attributes.getValue(i);
            final ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(attribute.getCode());
            final TokenInfo token = repository.getAttributeValueByName(name, attrName, value);
            if (token != null) {
                o.write(token.getCode());
            } else {
                // STR_I, the value, its terminator
                o.write(3);
                o.writeBytes(value.getBytes(StandardCharsets.ISO_8859_1));
                o.write(0);
            }
            tag.addAttribute(o.toByteArray());
        }
        tagStack.push(tag);
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        if (tagStack.isEmpty()) {
            return;
        }
        final Tag tag = tagStack.peek();
        final String text = new String(ch, start, length);
        if (text.trim().length() == 0 && !tag.getElementInfo().isPreserveSpace()) {
            return;
        }
        final StringBuilder run = new StringBuilder();
        for (final char c : text.toCharArray()) {
            if (charset.canEncode(c)) {
                run.append(c);
            } else {
                if (run.length() > 0) {
                    tag.addStrContent(run.toString().getBytes(StandardCharsets.ISO_8859_1));
                    run.setLength(0);
                }
                tag.addEntityContent(c);
            }
        }
        if (run.length() > 0) {
            tag.addStrContent(run.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
