package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PragmaHeader extends Header {
	public final static int NO_CACHE = 0x80;

	public PragmaHeader() {
		super(Constants.FIELDNAME_Pragma, "Pragma");
	}

	public int writeValue(OutputStream out, String value, boolean writeCode) throws IOException {
		if (writeCode) {
			out.write(code | 0x80);
		}
		if ("no-cache".equalsIgnoreCase(value)) {
			out.write(NO_CACHE);
		} else {
			// Other values, null included, still write one byte, so the count is always 1.
			// readValue turns this 0 into null, not back into the original text.
			out.write(0);
		}
		return 1;
	}

	public String readValue(InputStream in) throws IOException {
		int i = in.read();
		if (i == NO_CACHE) {
			return "no-cache";
		}
		return null;
	}
}
