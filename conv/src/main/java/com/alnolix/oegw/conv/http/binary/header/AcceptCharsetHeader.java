/*
 * Encodes Accept-Charset as a fixed two-byte value, a length byte of 1 and one charset code with
 * its top bit set, whatever value is passed. Reading skips those two bytes and always returns the
 * one charset name.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AcceptCharsetHeader extends Header {
	private static final String CHARSET_STRING = "iso-8859-1";
	private static final int CHARSET_CODE = 0x04;

	public AcceptCharsetHeader() {
		super(Constants.FIELDNAME_Accept_Charset, "Accept-Charset");
	}

	public int writeValue(OutputStream out, String value, boolean writeCode) throws IOException {
		if (writeCode) {
			out.write(code | 0x80);
		}
		out.write(1); // Length: 1 byte
		out.write(CHARSET_CODE | 0x80);
		// Counts only the length and charset bytes, because Header.writeTo adds one for the code
		// byte.
		return 2;
	}

	public String readValue(InputStream in) throws IOException {
		in.read(); // Length
		in.read();
		return CHARSET_STRING;
	}
}
