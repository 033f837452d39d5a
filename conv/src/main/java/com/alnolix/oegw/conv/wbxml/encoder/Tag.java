/*
 * Encodes one element as WBXML, buffering its attributes and content until it is written, since
 * its flag bits depend on whether either exists. Text goes into one inline string that is kept
 * open across consecutive addStrContent calls. Any entity, element content or the final write
 * terminates that string first. writeTo emits the flagged tag code, then the attribute bytes and
 * the content bytes, each followed by 0x01.
 */
package com.alnolix.oegw.conv.wbxml.encoder;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger;
import com.alnolix.oegw.conv.util.ByteStreamUtils;
import com.alnolix.oegw.conv.wbxml.ElementInfo;
import com.alnolix.util.exception.UnexpectedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A tag is buffered before being written, because whether it has attributes or content is only known once it is
 * complete.
 */

public class Tag {

    /**
     * True from the STR_I byte that addStrContent writes until closeStr writes its 0 terminator.
     */
    private boolean                 inStr = false;

    /**
     * Stays null until the first write; in writeTo, non-null alone sets the flag bit, even if the
     * stream is empty.
     */
    private ByteArrayOutputStream   attributes;
    private ByteArrayOutputStream   content;

    private ElementInfo             elementInfo;

    public Tag(final ElementInfo token) {
        elementInfo = token;
    }

    public void addEntityContent(final char c) {
        closeStr();
        // ENTITY
        getContentStream().write(2);
        try {
            // The character's numeric value follows the ENTITY byte.
            ByteStreamUtils.writeUIntVar(getContentStream(), c);
        } catch (final IOException e) {
            throw new UnexpectedException(e);
        }
    }

    /**
     * Being public and lazy, any call creates the stream and so sets the content bit in writeTo.
     */
    public ByteArrayOutputStream getContentStream() {
        if (content == null) {
            content = new ByteArrayOutputStream();
        }
        return content;
    }

    /**
     * The bytes are appended raw, so the caller passes already-encoded text without a terminator.
     */
    public void addStrContent(final byte[] bs) {
        if (!inStr) {
            // STR_I
            getContentStream().write(3);
            inStr = true;
        }
        try {
            getContentStream().write(bs);
        } catch (final IOException e) {
            throw new UnexpectedException(e);
        }
    }

    /**
     * Terminates a pending inline string.
     */
    private void closeStr() {
        if (inStr) {
            getContentStream().write(0);
            inStr = false;
        }
    }

    public void addAttribute(final byte[] attr) {
        if (attributes == null) {
            attributes = new ByteArrayOutputStream();
        }

        try {
            attributes.write(attr);
        } catch (final IOException e) {
            throw new UnexpectedException(e);
        }

    }

    /**
     * Closing the string first keeps a child tag or page switch from landing inside an open inline
     * string.
     */
    public void addElementContent(final byte[] contentBytes) {
        closeStr();
        try {
            getContentStream().write(contentBytes);
        } catch (final IOException e) {
            throw new UnexpectedException(e);
        }
    }

    public String getName() {
        return elementInfo.getName();
    }

    public int getPage() {
        return elementInfo.getPage();
    }

    /**
     * @param out
     * @return the number of bytes written
     */
    public int writeTo(final OutputStream out) {

        // Example: code 0x05 with 3 attribute bytes and 4 content bytes becomes 0xC5, and the
        // length is 1+3+1+4+1 = 10.
        int length = 0;

        int tagCode = elementInfo.getCode();
        if (attributes != null) {
            // attribute bit
            tagCode |= 0x80;
        }
        if (content != null) {
            // content bit
            tagCode |= 0x40;
        }

        try {
            out.write(tagCode);
            length++;
            if (attributes != null) {
                final byte[] attributeBytes = attributes.toByteArray();
                out.write(attributeBytes);
                length += attributeBytes.length;
                out.write(0x01);
                length++;
            }
            if (content != null) {
                // The terminator is written into the content stream here, so it is part of the
                // bytes copied out.
                closeStr();
                final byte[] contentBytes = content.toByteArray();
                out.write(contentBytes);
                length += contentBytes.length;
                out.write(0x01);
                length++;
            }

        } catch (final IOException e) {
            // The IOException is logged, not rethrown, so the returned length counts only the
            // bytes written before it.
            if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.WARNING)) {
                ActivityLogHelper.log(ActivityLogger.EventSeverity.WARNING, ActivityLogger.EventStatus.Failed,
                        "[Converter]", "writeTo", e.getMessage());
            }
        }

        return length;

    }

    public ElementInfo getElementInfo() {
        return elementInfo;
    }
}
