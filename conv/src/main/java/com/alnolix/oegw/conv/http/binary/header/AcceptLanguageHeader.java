/*
 * Encodes Accept-Language as a fixed two-byte value, a length byte of 1 and one language code with
 * its top bit set, whatever value is passed. Reading skips those two bytes and always returns the
 * one language name.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AcceptLanguageHeader extends Header {
	private static final String LANGUAGE_STRING = "en";
	private static final int LANGUAGE_CODE = 25;

	public AcceptLanguageHeader() {
		super(Constants.FIELDNAME_Accept_Language, "Accept-Language");
	}

	public int writeValue(OutputStream out, String value, boolean writeCode) throws IOException {
		if (writeCode) {
			out.write(code | 0x80);
		}
		out.write(1); // Length: 1 byte
		out.write(0x80 | LANGUAGE_CODE);
		// Counts only the length and code bytes, because Header.writeTo adds one for the header
		// code.
		return 2;
	}

	public String readValue(InputStream in) throws IOException {
		in.read(); // Length
		in.read();
		return LANGUAGE_STRING;
	}
}
