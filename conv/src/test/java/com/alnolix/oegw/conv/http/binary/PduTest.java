/*
 * Exercises the binary request and response PDU codecs by building PDUs, checking chosen bytes and
 * parsing them back into HTTP request and response objects. Request tests write through
 * RequestPDUBuilder into memory with the bytes helper and read back with RequestPDUParser. This
 * checks the builder's encoding and the parser's decoding against each other and against fixed
 * byte layouts. The request layout pinned here is a method byte, a URI length, a header block
 * length, the ISO-8859-1 URI and then the coded headers. The last test covers the uintvar,
 * integer, string and date codings in ByteStreamUtils that these PDUs rely on.
 */
package com.alnolix.oegw.conv.http.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alnolix.oegw.conv.http.binary.header.Header;
import com.alnolix.oegw.conv.util.ByteStreamUtils;
import com.alnolix.util.configuration.TerminalCapabilities.ConverterVersion;
import com.alnolix.util.http.HTTPRequest;
import com.alnolix.util.http.HTTPResponse;
import com.alnolix.util.http.ParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class PduTest {

    /**
     * Writes the builder into a fresh buffer and checks that the count writeTo returns equals what
     * actually reached the stream, so every request test also checks that count.
     */
    private static byte[] bytes(RequestPDUBuilder builder) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(builder.writeTo(out), out.size());
        return out.toByteArray();
    }

    private static HTTPRequest parse(byte[] pdu) throws Exception {
        return new RequestPDUParser().parse(new ByteArrayInputStream(pdu));
    }

    @Test
    public void requestRoundTrip() throws Exception {
        final RequestPDUBuilder builder = new RequestPDUBuilder();
        builder.setMethod("POST");
        builder.setURI("http://gw/app/pay.tml?x=1");
        builder.setContentType("text/tml");
        builder.addHeader("User-Agent", "ICT250/3.1.5.2");
        builder.addHeader("Accept-Charset", "utf-8");
        builder.addHeader("If-Modified-Since", "Tue, 15 Nov 1994 08:12:31 GMT");
        builder.addHeader("Cache-Control", "max-age=300");
        builder.addHeader("X-Unknown", "skipped");
        // With true the value 70000 round-trips. With false, as the next test shows, the builder
        // uses a two-byte short form that cannot hold it, since 70000 > 65535.
        builder.addCLHeader("70000", true);

        final byte[] posted = bytes(builder);
        // The first byte carries the method: 0x60 for POST here, and 0x40 for GET in the byte
        // layout further down.
        assertEquals(0x60, posted[0]);
        final HTTPRequest request = parse(posted);
        assertEquals("POST", request.getMethod());
        assertEquals("http://gw/app/pay.tml?x=1", request.getURI());
        // The parser is expected to keep the order headers were added, with Content-Type first and
        // Content-Length last, and to leave X-Unknown out entirely.
        assertEquals(Arrays.asList("Content-Type", "User-Agent", "Accept-Charset", "If-Modified-Since",
                "Cache-Control", "Content-Length"), Arrays.asList(request.getHeaders().keySet().toArray()));
        assertEquals(Collections.singletonList("text/tml"), request.getHeaders().get("Content-Type"));
        // The utf-8 Accept-Charset that was sent reads back as iso-8859-1, so the expected value
        // differs from the one added.
        assertEquals("iso-8859-1", request.getHeaders().get("Accept-Charset").get(0));
        assertEquals("Tue, 15 Nov 1994 08:12:31 GMT", request.getHeaders().get("If-Modified-Since").get(0));
        assertEquals("max-age=300", request.getHeaders().get("Cache-Control").get(0));
        assertEquals("70000", request.getHeaders().get("Content-Length").get(0));

        final RequestPDUBuilder get = new RequestPDUBuilder();
        get.setMethod("GET");
        get.setURI("/");
        get.addHeader("Cache-Control", "no-cache");
        // Of these four Cache-Control values only the plain directives no-cache and
        // must-revalidate come back. The comma-joined list is not read back, although max-age=300
        // alone survived above, and neither is the bare max-age without a number.
        get.addHeader("Cache-Control", "max-age=300, must-revalidate");
        get.addHeader("Cache-Control", "max-age");
        get.addHeader("Cache-Control", "must-revalidate");
        // writeTo reports 0 bytes for no-store, so the Cache-Control coding writes nothing for
        // that directive.
        assertEquals(0, Header.getInstance("Cache-Control").writeTo(new ByteArrayOutputStream(), "no-store"));
        final HTTPRequest getRequest = parse(bytes(get));
        assertEquals("GET", getRequest.getMethod());
        assertEquals(Arrays.asList("no-cache", "must-revalidate"), getRequest.getHeaders().get("Cache-Control"));

        // A GET leaves its content type out, its URI is ISO-8859-1, and NoAnswer is 0x82 on the wire.
        final RequestPDUBuilder plain = new RequestPDUBuilder();
        plain.setMethod("GET");
        plain.setURI("/caf\u00e9");
        plain.setContentType("text/tml");
        plain.addHeader("NoAnswer", "1");
        final byte[] pdu = bytes(plain);
        // Length bytes traced: 0x05 counts the five URI bytes, with é as the single byte 0xE9, and
        // 0x03 counts the header block 0x82, '1', 0x00.
        assertArrayEquals(new byte[] {0x40, 0x05, 0x03, '/', 'c', 'a', 'f', (byte) 0xE9, (byte) 0x82, '1', 0x00}, pdu);
        assertEquals("/caf\u00e9", parse(pdu).getURI());
        assertEquals(Collections.singletonList("1"), parse(pdu).getHeaders().get("NoAnswer"));
    }

    @Test
    public void contentLengthFormFollowsTheUserAgentRelease() throws Exception {
        final RequestPDUBuilder old = new RequestPDUBuilder();
        old.setMethod("GET");
        old.setURI("/");
        old.addHeader("User-Agent", "ICT250/3.0.2.1");
        old.addCLHeader("300", false);
        final byte[] pdu = bytes(old);
        assertEquals("300", parse(pdu).getHeaders().get("Content-Length").get(0));
        // The short form ends the PDU with a code byte and the big-endian value 0x01, 0x2C, that
        // is 1 * 256 + 44 = 300.
        assertArrayEquals(new byte[] {(byte) 0x8D, 0x01, 0x2C}, Arrays.copyOfRange(pdu, pdu.length - 3, pdu.length));

        // Read in the long form, the two bytes of a short value run past the end of the block.
        final RequestPDUBuilder misread = new RequestPDUBuilder();
        misread.setMethod("GET");
        misread.setURI("/");
        misread.addHeader("User-Agent", "ICT250/3.1.0.0");
        misread.addCLHeader("300", false);
        // The expected misread value is 16777216 + 2883584 - 256 - 1 = 19660543. It is pinned
        // exactly so that any change in how the long form consumes bytes is caught.
        assertEquals(Integer.toString((1 << 24) + (0x2C << 16) - 0x100 - 1),
                parse(bytes(misread)).getHeaders().get("Content-Length").get(0));

        // The builder must throw for 70000 in the short form, whose two bytes hold at most 65535.
        try {
            old.addCLHeader("70000", false);
            fail("short form took 70000");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void requestParserErrors() throws Exception {
        // Each malformed PDU must raise ParseException rather than return a partial request. In
        // each, the second byte is the URI length and the third the header block length.
        final byte[][] bad = {
            {0x41, 0x01, 0x00, '/'},                       // OPTIONS is not accepted
            {0x40, 0x01, 0x02, '/', 0x0D, 0x00},           // header code without its high bit
            {0x40, 0x01, 0x02, '/', (byte) 0xFF, 0x00},    // unknown header code
            {0x40, 0x05, 0x00, '/'},                       // URI shorter than declared
        };
        for (byte[] pdu : bad) {
            try {
                parse(pdu);
                fail("parsed " + Arrays.toString(pdu));
            } catch (ParseException expected) {
            }
        }
        // A header block that declares five bytes but holds only 0x8D ends the stream early, which
        // surfaces as EOFException instead of ParseException.
        try {
            parse(new byte[] {0x40, 0x01, 0x05, '/', (byte) 0x8D});
            fail("parsed a truncated header block");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void responseRoundTripAndStatusMapping() throws Exception {
        // One response carries every header kind the parser must return: content type, a quoted
        // ETag, a numeric Age, Content-Length and NoAnswer.
        final ResponsePDUBuilder builder = new ResponsePDUBuilder();
        builder.setResponseCode(404);
        builder.setContentType("text/tml");
        builder.addHeader("ETag", "\"v1\"");
        builder.addHeader("Age", "1000");
        builder.addCLHeader("12", true);
        builder.addHeader("NoAnswer", "1");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        builder.writeTo(out);
        final HTTPResponse response = new ResponsePDUParser().parse(
                new ByteArrayInputStream(out.toByteArray()), ConverterVersion.v6);
        assertEquals(404, response.getStatusCode());
        assertEquals("text/tml", response.getHeaders().get("Content-Type").get(0));
        assertEquals("\"v1\"", response.getHeaders().get("ETag").get(0));
        assertEquals("1000", response.getHeaders().get("Age").get(0));
        assertEquals("12", response.getHeaders().get("Content-Length").get(0));
        assertEquals("1", response.getHeaders().get("NoAnswer").get(0));

        // Pairs of the status code that was set and the code expected after parsing with
        // ConverterVersion.v1. 200, 204, 304 and 503 survive unchanged, while the others are
        // mapped: 302 reads as 303, 301 as 404, 403 as 400, and 401, 500 and 102 all read as 504.
        final int[][] sentAndRead = {{200, 200}, {204, 204}, {302, 303}, {301, 404}, {304, 304},
            {401, 504}, {403, 400}, {500, 504}, {503, 503}, {102, 504}};
        for (int[] c : sentAndRead) {
            final ResponsePDUBuilder b = new ResponsePDUBuilder();
            b.setResponseCode(c[0]);
            final ByteArrayOutputStream o = new ByteArrayOutputStream();
            b.writeTo(o);
            assertEquals("status " + c[0], c[1], new ResponsePDUParser().parse(
                    new ByteArrayInputStream(o.toByteArray()), ConverterVersion.v1).getStatusCode());
        }
        try {
            // 0x40 is the GET request type byte from the request tests, so the response parser
            // must refuse it.
            new ResponsePDUParser().parse(new ByteArrayInputStream(new byte[] {0x40, 0x20, 0x00}), ConverterVersion.v6);
            fail("parsed a request type as a response");
        } catch (ParseException expected) {
        }
    }

    /**
     * Asserts that the byte count a ByteStreamUtils writer returns equals what reached the buffer,
     * then hands back those bytes for comparison.
     */
    private static byte[] written(int length, ByteArrayOutputStream out) {
        assertEquals(length, out.size());
        return out.toByteArray();
    }

    @Test
    public void valueCodings() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A uintvar holds 7 bits per byte, with the high bit set on every byte but the last. So
        // 127 fits one byte, and 300 = 2 * 128 + 44 gives 0x82 (0x80 | 2) then 0x2C (44).
        assertArrayEquals(new byte[] {0x7F}, written(ByteStreamUtils.writeUIntVar(out, 127), out));
        out = new ByteArrayOutputStream();
        assertArrayEquals(new byte[] {(byte) 0x82, 0x2C}, written(ByteStreamUtils.writeUIntVar(out, 300), out));
        out = new ByteArrayOutputStream();
        ByteStreamUtils.writeUIntVar(out, Integer.MAX_VALUE);
        // Integer.MAX_VALUE needs 31 bits, which is five 7-bit groups, and must round-trip.
        assertEquals(Integer.MAX_VALUE, ByteStreamUtils.readUIntVar(new ByteArrayInputStream(out.toByteArray())));
        try {
            // Five 0xFF continuation bytes before the closing 0 make six bytes, more than
            // readUIntVar accepts, so it must throw IOException.
            ByteStreamUtils.readUIntVar(new ByteArrayInputStream(new byte[] {-1, -1, -1, -1, -1, 0}));
            fail("read a six-byte uintvar");
        } catch (IOException expected) {
        }

        out = new ByteArrayOutputStream();
        // A small value takes one byte, 0x80 | 5 = 0x85. The value 300 takes a length byte 2
        // followed by the big-endian bytes 0x01, 0x2C.
        assertArrayEquals(new byte[] {(byte) 0x85}, written(ByteStreamUtils.writeInteger(out, 5), out));
        out = new ByteArrayOutputStream();
        assertArrayEquals(new byte[] {0x02, 0x01, 0x2C}, written(ByteStreamUtils.writeInteger(out, 300), out));
        assertEquals(300, ByteStreamUtils.readInteger(new ByteArrayInputStream(out.toByteArray())));

        out = new ByteArrayOutputStream();
        // é is written as the single ISO-8859-1 byte 0xE9 after a leading 0x7F, and the string
        // ends with 0. readCString turns both back into the original text.
        assertArrayEquals(new byte[] {0x7F, (byte) 0xE9, 't', 0x00},
                written(ByteStreamUtils.writeCString(out, "\u00e9t"), out));
        assertEquals("\u00e9t", ByteStreamUtils.readCString(new ByteArrayInputStream(out.toByteArray())));

        out = new ByteArrayOutputStream();
        // 00:05:00 on 1 Jan 1970 is 300 seconds after the epoch, so the date is written exactly
        // like writeInteger(300): 0x02, 0x01, 0x2C, the three bytes the call returns.
        assertEquals(3, ByteStreamUtils.encodeDate(out, "Thu, 01 Jan 1970 00:05:00 GMT"));
        assertArrayEquals(new byte[] {0x02, 0x01, 0x2C}, Arrays.copyOfRange(out.toByteArray(), 0, 3));
        assertEquals("Thu, 01 Jan 1970 00:05:00 GMT",
                ByteStreamUtils.decodeDate(new ByteArrayInputStream(out.toByteArray())));
        try {
            // Text that is no HTTP date makes encodeDate throw java.text.ParseException, not the
            // HTTP ParseException used by the PDU parsers.
            ByteStreamUtils.encodeDate(out, "yesterday");
            fail("encoded a date that is no HTTP date");
        } catch (java.text.ParseException expected) {
        }
    }
}
