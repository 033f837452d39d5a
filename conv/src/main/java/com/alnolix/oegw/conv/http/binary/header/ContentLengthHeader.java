/*
 * Writes Content-Length as a fixed-width big-endian number: four bytes through writeLongValue or
 * two through writeShortValue, read back by readLongValue and readValue. The generic writeValue
 * and writeTo paths throw, so callers must pick a width explicitly.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentLengthHeader extends Header {
	public ContentLengthHeader() {
		super(Constants.FIELDNAME_Content_Length, "Content-Length");
	}

	public int writeValue(OutputStream out, String value, boolean writeCode) throws IOException, HeaderFormatException {
		throw new UnsupportedOperationException("writeValue() should not be called for Content-Length header");
	}

	/**
	 * Unlike the other writers, the count returned here includes the code byte when writeCode is
	 * set.
	 */
	public int writeLongValue(OutputStream out, String value, boolean writeCode) throws IOException, HeaderFormatException {
		int contentLength = Integer.parseInt(value);
		if (writeCode) {
			out.write(code | 0x80);
		}
		// OutputStream.write keeps only the low 8 bits, so each shift emits one byte, most
		// significant first.
		out.write(contentLength >> 24);
		out.write(contentLength >> 16);
		out.write(contentLength >> 8);
		out.write(contentLength);
		return writeCode ? 5 : 4;
	}

	public String readLongValue(InputStream in) throws IOException {
		return Integer.toString((in.read() << 24) + (in.read() << 16) + (in.read() << 8) + in.read());
	}

	public String readValue(InputStream in) throws IOException {
		// For example, the bytes 0x03 0xE8 read as 3*256 + 232 = 1000.
		return Integer.toString((in.read() << 8) + in.read());
	}

	public int writeTo(OutputStream out, String value) throws HeaderFormatException, IOException {
		throw new UnsupportedOperationException("writeTo() should not be called for Content-length header");
	}

	public int writeShortValue(OutputStream out, String value, boolean writeCode) throws HeaderFormatException, IOException {
		int contentLength = Integer.parseInt(value);
		if (writeCode) {
			out.write(code | 0x80);
		}
		// Any value above 65535, and any negative value, has upper bits set and is rejected. If
		// writeCode is set, the code byte has already been written by then.
		if ((contentLength & 0xFFFF0000) != 0) {
			throw new HeaderFormatException("ContentLength=" + contentLength + ". Terminal requires it to be less than 65535");
		}
		out.write(contentLength >> 8);
		out.write(contentLength);
		return writeCode ? 3 : 2;
	}
}
