/*
 * Maps the Content-Type header to its binary code and carries its value as a string through
 * ByteStreamUtils, written with writeCString and read back with readCString. Header's shared table
 * finds it by code or by name.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;
import com.alnolix.oegw.conv.util.ByteStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentTypeHeader extends Header {
	public ContentTypeHeader() {
		super(Constants.FIELDNAME_Content_Type, "Content-Type");
	}

	/**
	 * Written with writeCString. The header code byte is not counted in the result.
	 */
	public int writeValue(OutputStream out, String value, boolean writeCode) throws IOException {
		if (writeCode) {
			out.write(code | 0x80);
		}
		return ByteStreamUtils.writeCString(out, value);
	}

	public String readValue(InputStream in) throws IOException {
		return ByteStreamUtils.readCString(in);
	}
}
