/*
 * Carries the ServiceName header as a string through the C-string routines of ByteStreamUtils,
 * under the literal code 0x3F.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.util.ByteStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceNameHeader extends Header {
	public ServiceNameHeader() {
		super(0x3F, "ServiceName");
	}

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
