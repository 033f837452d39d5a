/*
 * Decodes a reply PDU into an HTTPResponse. It checks the reply type byte, turns the status byte
 * back into an HTTP code, reads the header-block length and parses that block from memory. The
 * block always starts with a bare content-type value, followed by pairs of name byte and value.
 * The caller's converter version decides once, up front, whether Content-Length is read in long
 * form; v4 or later selects it. The stream and the response live in fields during one call, so an
 * instance serves one parse at a time.
 */
package com.alnolix.oegw.conv.http.binary;

import com.alnolix.oegw.conv.http.binary.header.ContentLengthHeader;
import com.alnolix.oegw.conv.http.binary.header.ContentTypeHeader;
import com.alnolix.oegw.conv.http.binary.header.Header;
import com.alnolix.oegw.conv.util.ByteStreamUtils;
import com.alnolix.util.configuration.TerminalCapabilities;
import com.alnolix.util.http.HTTPResponse;
import com.alnolix.util.http.HTTPResponseParser;
import com.alnolix.util.http.ParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ResponsePDUParser implements HTTPResponseParser
{
    private static Header contentTypeHeader = new ContentTypeHeader();

    private InputStream in;
    private HTTPResponse response;

    @Override
    public HTTPResponse parse(InputStream in, TerminalCapabilities.ConverterVersion v)
            throws ParseException, IOException
    {
        // A new HTTPResponse on each call keeps headers from an earlier parse out.
        resetState(in);
        int pduType = ByteStreamUtils.readUInt8(this.in);
        if(pduType != Constants.PDU_TYPE_REPLY)
            throw new ParseException("Response PDU type must be 0x04, got: "
                    + pduType);
        // Any byte from 0 to 255 is accepted here; a byte with no mapping becomes 504 instead of
        // failing the parse.
        int statusCode = ByteStreamUtils.readUInt8(this.in);
        response.setStatusCode(convertStatusCode(statusCode));
        int headersLength = ByteStreamUtils.readUIntVar(this.in);
        // A negative length is rejected before readBlock would size a buffer from it.
        if(headersLength < 0)
            throw new ParseException("Invalid headers length in response PDU: "
                    + headersLength);
        // ctFirst is always true for replies, which matches ResponsePDUBuilder because it always
        // writes the content-type slot.
        parseResponseHeaders(headersLength, true, v.greaterEquals(TerminalCapabilities.ConverterVersion.v4));

        return response;
    }

    private void parseResponseHeaders(int length, boolean ctFirst,
            boolean clLongValue) throws ParseException, IOException
    {
        // A block shorter than declared makes readBlock throw an EOFException, which reaches the
        // caller as an IOException rather than a ParseException.
        byte[] headers = readBlock(in, length);
        InputStream hin = new ByteArrayInputStream(headers);
        if(ctFirst)
        {
            String contentType = contentTypeHeader.readValue(hin);
            response.setHeader(contentTypeHeader.getName(), contentType);
        }
        while(true)
        {
            int headerCode = hin.read();
            if(headerCode < 0)
                return;
            // Name bytes must have the top bit set: 0x8D masks to 0x0D, the value of
            // FIELDNAME_Content_Length, while a bare 0x0D is rejected.
            if(headerCode <= 127)
                throw new ParseException(
                        "Expecting Short-Integer for header name, got "
                                + headerCode);
            String value;
            // remove most significant bit
            headerCode &= 0x7f;

            Header header = Header.getInstance(headerCode);
            if(null == header)
            {
                throw new ParseException("Unrecognized request header code "
                        + headerCode);
            }
            // Unlike in the request parser, the long form here depends only on the version passed
            // to parse, not on any header inside the block.
            if(header instanceof ContentLengthHeader && clLongValue)
            {
                value = ((ContentLengthHeader) header).readLongValue(hin);
            }
            else
            {
                value = header.readValue(hin);
            }
            response.addHeader(header.getName(), value);
        }
    }

    private void resetState(InputStream in)
    {
        this.in = in;
        this.response = new HTTPResponse();
    }

    private static byte[] readBlock(InputStream in, int length) throws IOException
    {
        // The chunk is at most 8192 bytes, so memory follows the bytes actually read rather than
        // the declared length; a length of 0 yields an empty array.
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while(remaining > 0)
        {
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

    /**
     * This is public and static, so it needs no parser state.
     */
    public static int convertStatusCode(int statusCode)
    {
        // Only the bytes for 200 to 206, 303, 304, 400, 404 and 503 have a case below; any other
        // byte, such as 0x37 or 0x60, leaves this at 504.
        int httpStatusCode = 504; // 504 = Gateway timout

        // if the converter can handle the status code, we set is, otherwise it
        // stays at 504
        switch(statusCode)
        {
            case Constants.HTTP_STAT_200:
                httpStatusCode = 200;
                break;
            case Constants.HTTP_STAT_201:
                httpStatusCode = 201;
                break;
            case Constants.HTTP_STAT_202:
                httpStatusCode = 202;
                break;
            case Constants.HTTP_STAT_203:
                httpStatusCode = 203;
                break;
            case Constants.HTTP_STAT_204:
                httpStatusCode = 204;
                break; // 204 = OK 0 Bytes
            case Constants.HTTP_STAT_205:
                httpStatusCode = 205;
                break;
            case Constants.HTTP_STAT_206:
                httpStatusCode = 206;
                break;
            // The builder also sends this byte for a 302, so a 302 reads back here as 303.
            case Constants.HTTP_STAT_303:
                httpStatusCode = 303;
                break; // 303 = See other
            case Constants.HTTP_STAT_304:
                httpStatusCode = 304;
                break; // 304 = Not modified

            case Constants.HTTP_STAT_400:
                httpStatusCode = 400;
                break;
            case Constants.HTTP_STAT_404:
                httpStatusCode = 404;
                break; // 404 = Not found
            case Constants.HTTP_STAT_503:
                httpStatusCode = 503;
                break; // 503 = Server unavailable
        }
        return httpStatusCode;
    }
}
