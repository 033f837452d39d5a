package com.alnolix.util.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an HTTP request from a stream.
 */
public interface HTTPRequestParser {

    HTTPRequest parse(InputStream in) throws ParseException, IOException;
}
