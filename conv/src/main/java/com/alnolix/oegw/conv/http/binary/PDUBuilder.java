/*
 * Collects the encoded header bytes for a request or reply PDU before a subclass writes the whole
 * unit. Headers go into headersOut in call order, each through the Header encoder found by its
 * name. The content type is kept apart in contentTypeOut because the subclasses place it ahead of
 * the other headers. The two Header objects are static, so every builder shares them, while each
 * instance owns its own output buffers.
 */
package com.alnolix.oegw.conv.http.binary;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger;
import com.alnolix.oegw.conv.http.binary.header.ContentLengthHeader;
import com.alnolix.oegw.conv.http.binary.header.Header;
import com.alnolix.oegw.conv.http.binary.header.HeaderFormatException;
import com.alnolix.util.exception.UnexpectedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PDUBuilder
{
    protected static final Header contentTypeHeader = Header
            .getInstance("Content-Type");
    protected static final ContentLengthHeader contentLengthHeader = (ContentLengthHeader) Header
            .getInstance("Content-Length");
    /**
     * This stays empty until setContentType writes into it; the subclasses check its size to
     * decide whether to emit END_OF_STRING instead.
     */
    protected ByteArrayOutputStream contentTypeOut = new ByteArrayOutputStream();
    protected ByteArrayOutputStream headersOut = new ByteArrayOutputStream();
    /**
     * A subclass sets this, through the reply constructor or RequestPDUBuilder.setMethod, and
     * writes it as the first byte of the PDU.
     */
    protected int pduType;

    public void addHeader(String name, String value)
    {
        Header header = Header.getInstance(name);
        // A name with no Header encoder is dropped with an INFO log instead of failing, so an
        // unsupported header never reaches the PDU.
        if(null != header)
        {
            try
            {
                header.writeTo(headersOut, value);
            }
            catch(IOException e)
            {
                throw new UnexpectedException(e);
            }
            catch(HeaderFormatException e)
            {
                // A format error becomes an unchecked exception that carries only the message, so
                // one bad value aborts the whole build.
                throw new UnexpectedException("Wrong value format: "
                        + e.getMessage());
            }
        }
        else
        {
            if(ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.INFO))
                ActivityLogHelper.log(ActivityLogger.EventSeverity.INFO, ActivityLogger.EventStatus.Success,
                    "[Converter]", "addHeader", "Skipping header '" + name
                            + "'");
        }
    }

    public void setContentType(String contentType)
    {
        try
        {
            // Starting a fresh buffer makes the last call win, rather than writing two content
            // types one after the other.
            if(contentTypeOut.size() != 0)
            {
                contentTypeOut = new ByteArrayOutputStream();
            }
            contentTypeHeader.writeValue(contentTypeOut, contentType, false);
        }
        catch(IOException e)
        {
            throw new UnexpectedException(e);
        }
        catch(HeaderFormatException e)
        {
            // Unlike in addHeader, a bad content type is only logged here; if the buffer is still
            // empty, the subclass writes END_OF_STRING in its place.
            if(ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.INFO))
                ActivityLogHelper.log(ActivityLogger.EventSeverity.INFO, ActivityLogger.EventStatus.Failed,
                    "[Converter]", "setContentType",
                    "Could not write the content type '" + contentType
                            + "': " + e.getMessage());
        }
    }

    public void addCLHeader(String value, boolean writeLongValue)
    {
        try
        {
            // The caller chooses the long or short form. The parsers read the long form only when
            // they take the peer to be at converter version v4 or later, so the two sides must
            // agree.
            if(writeLongValue)
                contentLengthHeader.writeLongValue(headersOut, value, true);
            else
                contentLengthHeader.writeShortValue(headersOut, value, true);
        }
        catch(IOException e)
        {
            throw new UnexpectedException(e);
        }
        catch(HeaderFormatException e)
        {
            throw new UnexpectedException("Wrong value format: "
                    + e.getMessage());
        }
    }
}
