/*
 * Holds the shared encoding for the date headers, so subclasses only supply a code and a name.
 * ByteStreamUtils converts the date text in both directions.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.util.ByteStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

public class BaseDateHeader extends Header {
	public BaseDateHeader(int code, String name) {
		super(code, name);
	}

	public int writeValue(OutputStream out, String value, boolean writeCode) throws IOException, HeaderFormatException {
		try {
			if (writeCode) {
				out.write(code | 0x80);
			}
			return ByteStreamUtils.encodeDate(out, value);
		} catch (ParseException e) {
			throw new HeaderFormatException("Wrong date format", e);
		}
	}

	public String readValue(InputStream in) throws IOException {
		return ByteStreamUtils.decodeDate(in);
	}
}
