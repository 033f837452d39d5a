package com.alnolix.oegw.conv.wbxml.encoder;

import com.alnolix.oegw.conv.repository.TokenRepository;
import com.alnolix.oegw.conv.util.ByteStreamUtils;
import com.alnolix.oegw.conv.wbxml.AttributeInfo;
import com.alnolix.oegw.conv.wbxml.ElementInfo;
import com.alnolix.oegw.conv.wbxml.TokenInfo;
import com.alnolix.util.exception.UnexpectedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

    /** The text since the last tag, which the parser may hand over in several pieces. */
    private final StringBuilder text = new StringBuilder();

    Handler(final TokenRepository repository) {
        this.repository = repository;
    }

    private static String nameOf(final String localName, final String qName) {
        return localName == null || localName.length() == 0 ? qName : localName;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
            throws SAXException {
        addText();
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
                o.writeBytes(inline(value));
            }
            tag.addAttribute(o.toByteArray());
        }
        tagStack.push(tag);
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        addText();
    }

    /**
     * Adds the text since the last tag to the open tag; text that is only whitespace is dropped
     * unless the tag preserves space.
     */
    private void addText() {
        if (!tagStack.isEmpty() && (text.toString().trim().length() > 0
                || text.length() > 0 && tagStack.peek().getElementInfo().isPreserveSpace())) {
            tagStack.peek().addElementContent(inline(text.toString()));
        }
        text.setLength(0);
    }

    /**
     * The text as inline strings: each run the charset holds as STR_I, its bytes and a terminator,
     * and each other character as an ENTITY of its code point.
     */
    private byte[] inline(final String value) {
        final ByteArrayOutputStream o = new ByteArrayOutputStream();
        int i = 0;
        while (i < value.length()) {
            int end = i;
            while (end < value.length() && charset.canEncode(value.charAt(end))) {
                end++;
            }
            if (end > i) {
                o.write(3);
                o.writeBytes(value.substring(i, end).getBytes(StandardCharsets.ISO_8859_1));
                o.write(0);
                i = end;
            } else {
                final int c = value.codePointAt(i);
                o.write(2);
                try {
                    ByteStreamUtils.writeUIntVar(o, c);
                } catch (final IOException e) {
                    throw new UnexpectedException(e);
                }
                i += Character.charCount(c);
            }
        }
        return o.toByteArray();
    }
}
