/*
 * Writes an HTTP request as a PDU: a type byte, uintvar lengths for the URI and for the header
 * block, the URI in ISO-8859-1, then, for POST only, the content type ahead of the other headers.
 * setMethod and setURI must both run before writeTo.
 */
package com.alnolix.oegw.conv.http.binary;

import com.alnolix.oegw.conv.util.ByteStreamUtils;
import com.alnolix.util.exception.NotSupportedException;

import java.io.IOException;
import java.io.OutputStream;

public class RequestPDUBuilder extends PDUBuilder
{
    private String uri;

    public void setURI(String uri)
    {
        this.uri = uri;
    }

    /**
     * Only GET and POST map to a PDU type; any other method throws.
     */
    public void setMethod(String method)
    {
        if("GET".equals(method))
        {
            this.pduType = Constants.PDU_TYPE_GET;
        }
        else if("POST".equals(method))
        {
            this.pduType = Constants.PDU_TYPE_POST;
        }
        else
        {
            throw new NotSupportedException("Method " + method
                    + " is not supported");
        }
    }

    public int writeTo(OutputStream out) throws IOException
    {
        int length = 0;
        byte[] uriBytes;

        out.write(pduType);
        length += 1;

        uriBytes = uri.getBytes("ISO-8859-1");
        length += ByteStreamUtils.writeUIntVar(out, uriBytes.length);

        // This write changes the builder's state, so a later writeTo finds one byte of content
        // type already in the buffer.
        if(pduType == Constants.PDU_TYPE_POST && contentTypeOut.size() == 0)
        {
            contentTypeOut.write(Constants.END_OF_STRING);
        }
        // Only a POST carries the content type, so only then does it count.
        int headersLength = headersOut.size();
        if(pduType == Constants.PDU_TYPE_POST)
        {
            headersLength += contentTypeOut.size();
        }
        length += ByteStreamUtils.writeUIntVar(out, headersLength);

        out.write(uriBytes);
        length += uriBytes.length;
        if(pduType == Constants.PDU_TYPE_POST)
        {
            contentTypeOut.writeTo(out);
        }
        headersOut.writeTo(out);
        // The returned total is 1 for the type byte, plus whatever the two writeUIntVar calls
        // report, plus the URI bytes and headersLength. For example, a GET with a 2-byte URI and 3
        // header bytes gives 6 plus the two uintvar sizes.
        length += headersLength;

        return length;
    }
}
