/*
 * Carries the merchant header as a string through the C-string routines of ByteStreamUtils, under
 * the literal code 0x3C.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.util.ByteStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MerchantHeader extends Header {
	/**
	 * The constructor is protected, yet Header can still build the registry instance because both
	 * classes share a package.
	 */
	protected MerchantHeader() {
		super(0x3C, "merchant");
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
