/*
 * Carries the ETag header as a string through the C-string routines of ByteStreamUtils, in both
 * directions.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;
import com.alnolix.oegw.conv.util.ByteStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ETagHeader extends Header {
	public ETagHeader() {
		super(Constants.FIELDNAME_Etag, "ETag");
	}

	public int writeValue(OutputStream out, String value, boolean writeCode) throws IOException {
		if (writeCode) {
			out.write(code | 0x80);
		}
		// The count is whatever writeCString reports and leaves out the code byte.
		return ByteStreamUtils.writeCString(out, value);
	}

	public String readValue(InputStream in) throws IOException {
		return ByteStreamUtils.readCString(in);
	}
}
