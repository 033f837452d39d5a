/*
 * Decodes a request PDU from a stream into an HTTPRequest. It reads the type byte (GET or POST
 * only), the URI and header-block lengths, the URI, and then the header block. The header block is
 * read whole into memory and parsed from a byte array, so header decoding cannot run past its
 * declared length. A POST block begins with a bare content-type value; each later header is a name
 * byte with its top bit set, followed by a value. The stream and the request sit in fields for the
 * length of one parse call, so an instance serves one parse at a time.
 */
package com.alnolix.oegw.conv.http.binary;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger;
import com.alnolix.oegw.conv.http.binary.header.ContentLengthHeader;
import com.alnolix.oegw.conv.http.binary.header.ContentTypeHeader;
import com.alnolix.oegw.conv.http.binary.header.Header;
import com.alnolix.oegw.conv.http.binary.header.UserAgentHeader;
import com.alnolix.oegw.conv.util.ByteStreamUtils;
import com.alnolix.util.configuration.TerminalCapabilities;
import com.alnolix.util.configuration.UnknownMigrationVersionException;
import com.alnolix.util.http.HTTPRequest;
import com.alnolix.util.http.HTTPRequestParser;
import com.alnolix.util.http.ParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class RequestPDUParser implements HTTPRequestParser
{
    /**
     * This is static, so a single decoder instance is shared by all parsers.
     */
    private static Header contentTypeHeader = new ContentTypeHeader();

    private InputStream in;
    private HTTPRequest request;

    @Override
    public HTTPRequest parse(InputStream in) throws ParseException, IOException
    {
        String method;
        if(ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.DEBUG))
            ActivityLogHelper.log(ActivityLogger.EventSeverity.DEBUG, ActivityLogger.EventStatus.Success,
                    "[Converter]", "parse", "parse start");
        // Each call starts a new HTTPRequest, so no headers carry over from an earlier parse.
        resetState(in);

        int pduType = ByteStreamUtils.readUInt8(this.in);
        switch(pduType)
        {
            case Constants.PDU_TYPE_GET:
                method = "GET";
                break;
            case Constants.PDU_TYPE_POST:
                method = "POST";
                break;
            default:
                throw new ParseException("Wrong request PDU type: " + pduType);
        }
        request.setMethod(method);

        int uriLength = ByteStreamUtils.readUIntVar(this.in);
        int headersLength = ByteStreamUtils.readUIntVar(this.in);
        // Negative lengths are refused before readBlock sizes any buffer from them.
        if(uriLength < 0 || headersLength < 0)
        {
            throw new ParseException("Invalid length in request PDU");
        }
        try
        {
            request.setURI(parseURI(uriLength));
        }
        catch(EOFException e)
        {
            // Only a short URI turns into a ParseException; a short header block later escapes as
            // an EOFException, which callers see as an IOException.
            throw new ParseException("Can not read URI in request because of:\n"
                    + e.getMessage());
        }
        // Only a POST carries the leading content type, which matches RequestPDUBuilder.
        boolean ctFirst = pduType == Constants.PDU_TYPE_POST;
        parseRequestHeaders(headersLength, ctFirst);
        if(ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.DEBUG))
            ActivityLogHelper.log(ActivityLogger.EventSeverity.DEBUG, ActivityLogger.EventStatus.Success,
                    "[Converter]", "parse", "parse end");
        return request;
    }

    private void parseRequestHeaders(int length, boolean ctFirst)
            throws IOException, ParseException
    {
        byte[] headers = readBlock(in, length);
        InputStream hin = new ByteArrayInputStream(headers);
        if(ctFirst)
        {
            String contentType = contentTypeHeader.readValue(hin);
            request.setHeader(contentTypeHeader.getName(), contentType);
        }
        // This starts false and turns true only after a User-Agent header names converter version
        // v4 or later, so a Content-Length that comes before User-Agent is still read in short
        // form.
        boolean clLongValue = false;
        while(true)
        {
            int headerCode = hin.read();
            if(headerCode < 0)
            {
                break;
            }
            // A name byte must have its top bit set: 0x91 passes and masks to 0x11, the value of
            // FIELDNAME_Content_Type, while a bare 0x11 is rejected.
            if(headerCode <= 127)
            {
                throw new ParseException("Expecting Short-Integer for header name, got "
                        + headerCode);
            }
            String value;
            // remove most significant bit
            headerCode &= 0x7f;

            // An unknown code aborts the whole parse instead of skipping just that header.
            Header header = Header.getInstance(headerCode);
            if(null == header)
            {
                throw new ParseException("Unrecognized request header code "
                        + headerCode);
            }
            if(header instanceof ContentLengthHeader && clLongValue)
            {
                value = ((ContentLengthHeader) header).readLongValue(hin);
            }
            else if(header instanceof UserAgentHeader)
            {
                value = header.readValue(hin);
                try
                {
                    // The User-Agent value is stored either way; a version the lookup does not
                    // recognise leaves the flag unchanged.
                    TerminalCapabilities.ConverterVersion v = TerminalCapabilities
                            .getUserAgentProtocol(value);
                    if(v.greaterEquals(TerminalCapabilities.ConverterVersion.v4))
                        clLongValue = true;
                }
                catch(UnknownMigrationVersionException e)
                {
                    // unknown version: Content-Length stays in short form
                }
            }
            else
            {
                value = header.readValue(hin);
            }
            request.addHeader(header.getName(), value);
        }
    }

    /**
     * ISO-8859-1 maps each byte to one char, so the URI string has exactly uriLength chars, just
     * as RequestPDUBuilder encoded it.
     */
    private String parseURI(int uriLength) throws IOException
    {
        byte[] uriBytes = readBlock(in, uriLength);

        return new String(uriBytes, "ISO-8859-1");
    }

    private static byte[] readBlock(InputStream in, int length) throws IOException
    {
        // The chunk is capped at 8192 bytes and the output grows only as data arrives, so a large
        // declared length costs memory only as its bytes are actually read. A length of 0 returns
        // an empty array without reading anything.
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while(remaining > 0)
        {
            // read may return fewer bytes than asked for, so the loop repeats until remaining
            // reaches 0 or the stream ends.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if(n < 0)
            {
                throw new EOFException();
            }
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    private void resetState(InputStream in)
    {
        this.in = in;
        request = new HTTPRequest();
    }
}
