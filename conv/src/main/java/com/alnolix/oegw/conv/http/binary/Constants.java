/*
 * Holds the one-byte codes of a compact binary HTTP form used by the builders and parsers in this
 * package: header-name codes, request and reply PDU type bytes, and status bytes. The builders
 * write the PDU type and status values straight to the stream, and the parsers switch on the same
 * constants to turn them back into methods and HTTP status numbers. All header-name codes here sit
 * below 0x80; the parsers accept a header-name byte only above 127 and clear its top bit before
 * lookup. END_OF_STRING is the single byte both builders write when no content type was set.
 */
package com.alnolix.oegw.conv.http.binary;

public class Constants
{
    // Accept-Charset
    public static final byte FIELDNAME_Accept_Charset = 0x3b;
    // Accept-Language
    public static final byte FIELDNAME_Accept_Language = 0x03;
    // Age
    public static final byte FIELDNAME_Age = 0x05;
    // Cache-Control
    public static final byte FIELDNAME_Cache_Control = 0x47;
    // Content-Language
    public static final byte FIELDNAME_Content_Language = 0x0C;
    // Content-Length
    public static final byte FIELDNAME_Content_Length = 0x0D;
    // Content-Type
    public static final byte FIELDNAME_Content_Type = 0x11;
    // Date
    public static final byte FIELDNAME_Date = 0x12;
    // Etag
    public static final byte FIELDNAME_Etag = 0x13;
    // Expires
    public static final byte FIELDNAME_Expires = 0x14;
    // If-Modified-Since
    public static final byte FIELDNAME_If_Modified_Since = 0x17;
    // If-None-Match
    public static final byte FIELDNAME_If_None_Match = 0x19;
    // Location
    public static final byte FIELDNAME_Location = 0x1C;
    // Last-Modified
    public static final byte FIELDNAME_Last_Modified = 0x1D;
    // Pragma
    public static final byte FIELDNAME_Pragma = 0x1F;
    // HTTP Header not supported
    public static final int FIELDNAME_No_Answer = 130;

    // END_OF_STRING
    public static final int END_OF_STRING = 0;
    // QUOTE
    public static final int QUOTE = 127;

    // numerical values for method identifiers
    public static final byte PDU_TYPE_GET = 0x40;
    /**
     * These are request type bytes, but the request builder and request parser handle only GET
     * (0x40) and POST (0x60); none of the other types has a branch in either.
     */
    public static final byte PDU_TYPE_OPTIONS = 0x41;
    public static final byte PDU_TYPE_HEAD = 0x42;
    public static final byte PDU_TYPE_DELETE = 0x43;
    public static final byte PDU_TYPE_TRACE = 0x44;
    public static final byte PDU_TYPE_POST = 0x60;
    public static final byte PDU_TYPE_PUT = 0x61;
    /**
     * This is the only type byte for replies: ResponsePDUBuilder always writes it first, and
     * ResponsePDUParser rejects any other first byte.
     */
    public static final byte PDU_TYPE_REPLY = 0x04;

    public static final int MAX_UINTVAR_LENGTH = 5;

    // Status Codes
    // 1xx
    public static final int HTTP_STAT_100 = 0x10;
    /**
     * A status byte puts the HTTP class in the high nibble and the position within the class in
     * the low nibble, so 101 becomes 0x11 and 206 becomes 0x26.
     */
    public static final int HTTP_STAT_101 = 0x11;
    // 2xx
    public static final int HTTP_STAT_200 = 0x20;
    public static final int HTTP_STAT_201 = 0x21;
    public static final int HTTP_STAT_202 = 0x22;
    public static final int HTTP_STAT_203 = 0x23;
    public static final int HTTP_STAT_204 = 0x24;
    public static final int HTTP_STAT_205 = 0x25;
    public static final int HTTP_STAT_206 = 0x26;
    // 3xx
    public static final int HTTP_STAT_300 = 0x30;
    public static final int HTTP_STAT_301 = 0x31;
    public static final int HTTP_STAT_302 = 0x32;
    public static final int HTTP_STAT_303 = 0x33;
    public static final int HTTP_STAT_304 = 0x34;
    public static final int HTTP_STAT_305 = 0x35;
    public static final int HTTP_STAT_306 = 0x36;
    public static final int HTTP_STAT_307 = 0x37;
    // 4xx
    public static final int HTTP_STAT_400 = 0x40;
    /**
     * These values overlap the PDU type bytes (0x40 to 0x44); they never clash because a status
     * byte is only read from the second position of a reply. The 4xx run also crosses the nibble
     * boundary, so 416 and 417 land on 0x50 and 0x51.
     */
    public static final int HTTP_STAT_401 = 0x41;
    public static final int HTTP_STAT_402 = 0x42;
    public static final int HTTP_STAT_403 = 0x43;
    public static final int HTTP_STAT_404 = 0x44;
    public static final int HTTP_STAT_405 = 0x45;
    public static final int HTTP_STAT_406 = 0x46;
    public static final int HTTP_STAT_407 = 0x47;
    public static final int HTTP_STAT_408 = 0x48;
    public static final int HTTP_STAT_409 = 0x49;
    public static final int HTTP_STAT_410 = 0x4a;
    public static final int HTTP_STAT_411 = 0x4b;
    public static final int HTTP_STAT_412 = 0x4c;
    public static final int HTTP_STAT_413 = 0x4d;
    public static final int HTTP_STAT_414 = 0x4e;
    public static final int HTTP_STAT_415 = 0x4f;
    public static final int HTTP_STAT_416 = 0x50;
    public static final int HTTP_STAT_417 = 0x51;
    // 5xx
    public static final int HTTP_STAT_500 = 0x60;
    /**
     * Because the 4xx bytes reach 0x51, the 5xx class starts at 0x60, and 500 to 505 count up from
     * there.
     */
    public static final int HTTP_STAT_501 = 0x61;
    public static final int HTTP_STAT_502 = 0x62;
    public static final int HTTP_STAT_503 = 0x63;
    public static final int HTTP_STAT_504 = 0x64;
    public static final int HTTP_STAT_505 = 0x65;
}
