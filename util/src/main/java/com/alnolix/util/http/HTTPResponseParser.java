package com.alnolix.util.http;

import com.alnolix.util.configuration.TerminalCapabilities;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an HTTP response from a stream written for a converter version.
 */
public interface HTTPResponseParser {

    HTTPResponse parse(InputStream in, TerminalCapabilities.ConverterVersion v) throws ParseException, IOException;
}
