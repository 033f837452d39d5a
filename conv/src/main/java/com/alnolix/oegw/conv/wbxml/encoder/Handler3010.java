package com.alnolix.oegw.conv.wbxml.encoder;

import com.alnolix.oegw.conv.repository.TokenRepository;

import java.io.ByteArrayOutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Handler3010 extends Handler {

    Handler3010(final TokenRepository repository) {
        super(repository);
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // The finished tag is encoded only now, because its attribute and content bits depend on
        // what it collected.
        final Tag tag = tagStack.pop();

        // With a parent, the encoded tag becomes part of the parent's content, and any inline
        // string open there is terminated first.
        if (!tagStack.isEmpty()) {
            final Tag parent = tagStack.peek();
            final ByteArrayOutputStream o = new ByteArrayOutputStream();
            tag.writeTo(o);
            parent.addElementContent(o.toByteArray());
        } else {
            // The root has no parent, so it is put back and stays the only tag left on the stack.
            tagStack.push(tag);
        }
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        final Tag tag = tagStack.pop();

        // A page switch is emitted only when the page changes, into the parent's content so it
        // comes before this tag's code, after any inline string open there is terminated.
        if (tag.getPage() != tagPage) {
            tagPage = tag.getPage();
            final Tag parent = tagStack.peek();
            // SWITCH_PAGE followed by the new code page
            parent.addElementContent(new byte[] {0, (byte) tagPage});
        }

        tagStack.push(tag);
    }
}
