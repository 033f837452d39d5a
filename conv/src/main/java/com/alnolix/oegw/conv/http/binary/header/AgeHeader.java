/*
 * Writes the Age header's delta as an integer through ByteStreamUtils and reads it back as decimal
 * text.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;
import com.alnolix.oegw.conv.util.ByteStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AgeHeader extends Header {
	public AgeHeader() {
		super(Constants.FIELDNAME_Age, "Age");
	}

	public int writeValue(OutputStream out, String value, boolean writeCode) throws IOException {
		if (writeCode) {
			out.write(code | 0x80);
		}
		// If the value is not numeric, parseLong throws NumberFormatException after the code byte
		// has already been written.
		long delta = Long.parseLong(value);
		return ByteStreamUtils.writeInteger(out, delta);
	}

	public String readValue(InputStream in) throws IOException {
		long delta = ByteStreamUtils.readInteger(in);
		return Long.toString(delta);
	}
}
