/*
 * Writes an HTTP reply as a PDU: the fixed reply type byte, one status byte, a uintvar
 * header-block length, then the content type followed by the other headers. setResponseCode folds
 * the HTTP status into the status bytes defined in Constants, collapsing many codes onto a handful
 * of generic ones. Unlike a request, a reply always carries the content-type slot, which matches
 * ResponsePDUParser because that parser always reads it first.
 */
package com.alnolix.oegw.conv.http.binary;

import com.alnolix.oegw.conv.util.ByteStreamUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ResponsePDUBuilder extends PDUBuilder
{
    /**
     * This is the status byte as written, and it stays 0 until setResponseCode runs.
     */
    private int status;

    public ResponsePDUBuilder()
    {
        this.pduType = Constants.PDU_TYPE_REPLY;
    }

    /**
     * Every code gets a byte: any code outside the cases, including all 1xx codes, falls through
     * to the 500 byte.
     */
    public void setResponseCode(int code)
    {
        switch(code)
        {
            // The 2xx codes from 200 to 206 map one to one, so 204, for example, becomes 0x24.
            case 200:
                this.status = Constants.HTTP_STAT_200;
                break;
            case 201:
                this.status = Constants.HTTP_STAT_201;
                break;
            case 202:
                this.status = Constants.HTTP_STAT_202;
                break;
            case 203:
                this.status = Constants.HTTP_STAT_203;
                break;
            case 204:
                this.status = Constants.HTTP_STAT_204;
                break;// 204 = OK 0 Bytes;
            case 205:
                this.status = Constants.HTTP_STAT_205;
                break;
            case 206:
                this.status = Constants.HTTP_STAT_206;
                break;
            // Codes 300 and 301 go out as the 404 byte, so the receiver sees Not Found rather than
            // a redirect.
            case 300:
                this.status = Constants.HTTP_STAT_404;
                break;
            case 301:
                this.status = Constants.HTTP_STAT_404;
                break;
            // A 302 is sent as the 303 byte, and ResponsePDUParser turns that back into 303, not
            // 302.
            case 302:
                this.status = Constants.HTTP_STAT_303;
                break;// 302 = Found
            case 303:
                this.status = Constants.HTTP_STAT_303;
                break;// 303 = See other
            // Code 304 keeps its own byte, 0x34, which the parser maps back to 304.
            case 304:
                this.status = Constants.HTTP_STAT_304;
                break;// 304 = Not modified
            // Codes 305 to 307 are sent as the 404 byte, the same as 300 and 301.
            case 305:
                this.status = Constants.HTTP_STAT_404;
                break; // 305 = Use
                       // proxy
            case 306:
                this.status = Constants.HTTP_STAT_404;
                break; // 306 = (reserved for later use)
            case 307:
                this.status = Constants.HTTP_STAT_404;
                break; // 307 =
                       // temporary
                       // redirect
            case 400:
                this.status = Constants.HTTP_STAT_400;
                break;
            case 401:
                this.status = Constants.HTTP_STAT_401;
                break;
            case 402:
                this.status = Constants.HTTP_STAT_400;
                break;// 402 = Payment required > no
                         // response > bad request
            case 403:
                this.status = Constants.HTTP_STAT_400;
                break;// 403 = forbidden > no response > bad
                        // request
            case 404:
                this.status = Constants.HTTP_STAT_404;
                break;// 404 = Not found
            case 405:
                this.status = Constants.HTTP_STAT_400;
                break;// 405 = Method not allowed
                    // > no response > bad request
            case 406:
                this.status = Constants.HTTP_STAT_400;
                break;// 406 = Not acceptable > no
                    // response > bad request
            case 407:
                this.status = Constants.HTTP_STAT_400;
                break;// 407 = Proxy Authentication required
                     // > no response > bad request
            case 408:
                this.status = Constants.HTTP_STAT_400;
                break;// 408 = Request timeout
            case 409:
                this.status = Constants.HTTP_STAT_400;
                break;// 409 = Conflict > no response > bad
                           // request
            case 410:
                this.status = Constants.HTTP_STAT_400;
                break;// 410 = Gone > no response > bad
                     // request
            case 411:
                this.status = Constants.HTTP_STAT_400;
                break;// 411 = Length required > no
                                       // response > bad request
            case 412:
                this.status = Constants.HTTP_STAT_400;
                break;// 412 = Precondition failed
            case 413:
                this.status = Constants.HTTP_STAT_400;
                break;// 413 = Request Entity Too Large >
                                                    // no response > bad request
            case 414:
                this.status = Constants.HTTP_STAT_400;
                break;// 414 = Request URI Too Long >
                                             // no response > bad request
            case 415:
                this.status = Constants.HTTP_STAT_400;
                break;// 415 = Unsupported Media Type > no
                                                            // response > bad request
            case 416:
                this.status = Constants.HTTP_STAT_400;
                break;// 416 = Requested range not
                                // satisfiable > no response > bad
                                // request
            case 417:
                this.status = Constants.HTTP_STAT_400;
                break;// 417 = Expectation failed > no
                             // response > bad request
            case 500:
                this.status = Constants.HTTP_STAT_500;
                break;
            case 501:
                this.status = Constants.HTTP_STAT_501;
                break;
            case 502:
                this.status = Constants.HTTP_STAT_502;
                break;
            case 503:
                this.status = Constants.HTTP_STAT_503;
                break;
            case 504:
                this.status = Constants.HTTP_STAT_504;
                break;
            case 505:
                this.status = Constants.HTTP_STAT_505;
                break;
            // This covers 1xx, any 4xx above 417, and every other unlisted code, so both 100 and
            // 599 become 0x60.
            default:
                this.status = Constants.HTTP_STAT_500;
                break; // 50?= Unknown server error
        }
    }

    /**
     * The returned total is 2 for the type and status bytes, plus what writeUIntVar reports for
     * the length, plus headersLength. For example, an empty content type (1 byte) with 4 header
     * bytes gives 7 plus the uintvar size.
     */
    public int writeTo(OutputStream out) throws IOException
    {
        int length = 0;
        out.write(pduType);
        length += 1;

        out.write(status);
        length += 1;

        // With no content type set, a single END_OF_STRING byte fills the slot that the parser
        // always reads first. This byte stays in the buffer for any later writeTo call.
        if(contentTypeOut.size() == 0)
        {
            contentTypeOut.write(Constants.END_OF_STRING);
        }
        int headersLength = contentTypeOut.size() + headersOut.size();
        length += ByteStreamUtils.writeUIntVar(out, headersLength);
        // The content type must come before the other headers because the parser reads it without
        // a name byte.
        contentTypeOut.writeTo(out);
        headersOut.writeTo(out);
        length += headersLength;
        return length;
    }
}
