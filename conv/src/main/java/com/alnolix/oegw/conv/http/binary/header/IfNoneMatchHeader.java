/*
 * Encodes If-None-Match, reachable through Header's table by code or by case-insensitive name,
 * with its value carried as a string through writeCString.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;
import com.alnolix.oegw.conv.util.ByteStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IfNoneMatchHeader extends Header {
	public IfNoneMatchHeader() {
		super(Constants.FIELDNAME_If_None_Match, "If-None-Match");
	}

	/**
	 * Written with writeCString and read with readCString. The returned count excludes the code
	 * byte.
	 */
	public int writeValue(OutputStream out, String value, boolean writeCode) throws IOException {
		if (writeCode) {
			// Header.writeTo passes true here, then adds one to the returned count for this byte.
			out.write(code | 0x80);
		}
		return ByteStreamUtils.writeCString(out, value);
	}

	public String readValue(InputStream in) throws IOException {
		return ByteStreamUtils.readCString(in);
	}
}
