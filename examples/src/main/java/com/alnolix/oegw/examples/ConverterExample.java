/*
 * Each PDU passes through an in-memory buffer: the builder writes into a ByteArrayOutputStream and
 * the parser reads those bytes back. The printed method, URI, status and headers therefore show
 * what survives the binary form. The WBXML result is printed as hex byte pairs separated by
 * spaces.
 */
package com.alnolix.oegw.examples;

import com.alnolix.oegw.conv.http.binary.RequestPDUBuilder;
import com.alnolix.oegw.conv.http.binary.RequestPDUParser;
import com.alnolix.oegw.conv.http.binary.ResponsePDUBuilder;
import com.alnolix.oegw.conv.http.binary.ResponsePDUParser;
import com.alnolix.oegw.conv.repository.TokenRepository;
import com.alnolix.oegw.conv.wbxml.encoder.Encoder;
import com.alnolix.util.configuration.SystemPropertiesConfiguration;
import com.alnolix.util.configuration.TerminalCapabilities.ConverterVersion;
import com.alnolix.util.http.HTTPRequest;
import com.alnolix.util.http.HTTPResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Builds and parses a request and a response PDU, then encodes a small TML page into WBXML.
 */
public class ConverterExample {

    public static void main(String[] args) throws Exception {
        final RequestPDUBuilder request = new RequestPDUBuilder();
        request.setMethod("POST");
        request.setURI("http://gateway/app/payment.tml");
        request.setContentType("text/tml");
        request.addHeader("User-Agent", "ICT250/3.1.5.0");
        // iso-8859-1 is what the parser returns for Accept-Charset anyway, since the tests show it
        // replacing utf-8.
        request.addHeader("Accept-Charset", "iso-8859-1");
        request.addHeader("Cache-Control", "no-cache");
        // true selects the form that the tests read back correctly with a 3.1.5 User-Agent, as
        // opposed to the two-byte short form that false gives.
        request.addCLHeader("120", true);
        final ByteArrayOutputStream requestPdu = new ByteArrayOutputStream();
        request.writeTo(requestPdu);

        final HTTPRequest parsed = new RequestPDUParser().parse(new ByteArrayInputStream(requestPdu.toByteArray()));
        System.out.println(parsed.getMethod() + " " + parsed.getURI());
        System.out.println(parsed.getHeaders());

        final ResponsePDUBuilder response = new ResponsePDUBuilder();
        response.setResponseCode(200);
        response.setContentType("text/tml");
        response.addHeader("Last-Modified", "Tue, 15 Nov 1994 08:12:31 GMT");
        final ByteArrayOutputStream responsePdu = new ByteArrayOutputStream();
        response.writeTo(responsePdu);
        // Unlike the request parser, the response parser needs the converter version as well as
        // the stream.
        final HTTPResponse parsedResponse = new ResponsePDUParser().parse(
                new ByteArrayInputStream(responsePdu.toByteArray()), ConverterVersion.v6);
        System.out.println(parsedResponse.getStatusCode() + " " + parsedResponse.getHeaders());

        final String tml = "<tml xmlns=\"http://www.alnolix.com/tml\"><screen id=\"s1\">"
                + "<p align=\"center\">Hello</p><txnnew/></screen></tml>";
        final ByteArrayOutputStream wbxml = new ByteArrayOutputStream();
        new Encoder(SystemPropertiesConfiguration.getConfiguration()).encode(tml.getBytes("UTF-8"), wbxml,
                TokenRepository.getInstance("text/tml", ConverterVersion.v6), ConverterVersion.v6);
        // %02X on a Byte prints its low eight bits as two upper-case digits, so negative bytes
        // appear as 80 to FF. The trim below removes the final space.
        final StringBuilder hex = new StringBuilder();
        for (byte b : wbxml.toByteArray()) {
            hex.append(String.format("%02X ", b));
        }
        System.out.println(hex.toString().trim());
    }
}
