/*
 * Provides the base for the binary header codecs: a fixed registry holding one instance per header
 * is searched by numeric code or by name. Each subclass turns a text value into bytes and back.
 * writeTo writes the code byte and the value for one or many values, and relies on each writeValue
 * count leaving out the code byte.
 */
package com.alnolix.oegw.conv.http.binary.header;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public abstract class Header {
	/**
	 * These instances are shared by all lookups. Each lookup returns the first match in this
	 * order.
	 */
	private static final Header[] HEADERS = new Header[] { new AcceptCharsetHeader(), new AcceptLanguageHeader(), new AgeHeader(), new CacheControlHeader(),
			new ContentLanguageHeader(), new ContentLengthHeader(), new ContentTypeHeader(), new DateHeader(), new ETagHeader(), new ExpiresHeader(),
			new IfModifiedSinceHeader(), new IfNoneMatchHeader(), new LocationHeader(), new LastModifiedHeader(), new PragmaHeader(), new UserAgentHeader(),
			new NoAnswerHeader(), new ServiceNameHeader(), new ItidHeader(), new TransactionHeader(), new MerchantHeader() };

	/**
	 * Compares against the stored code, without the 0x80 bit that writers add to the code byte.
	 * Returns null when no header matches.
	 */
	public static Header getInstance(int headerCode) throws IOException {
		for (int i = 0; i < HEADERS.length; i++) {
			if (HEADERS[i].code == headerCode) {
				return HEADERS[i];
			}
		}
		return null;
	}

	/**
	 * The match ignores case, so "content-length" finds the Content-Length entry. Returns null
	 * when no header matches.
	 */
	public static Header getInstance(String name) {
		for (int i = 0; i < HEADERS.length; i++) {
			if (HEADERS[i].name.equalsIgnoreCase(name)) {
				return HEADERS[i];
			}
		}
		return null;
	}

	protected int code;
	private String name;

	protected Header(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public abstract int writeValue(OutputStream out, String value, boolean writeCode) throws HeaderFormatException, IOException;

	public abstract String readValue(InputStream in) throws IOException;

	/**
	 * Every list element must be a String. An empty list writes nothing and returns 0.
	 */
	public int writeTo(OutputStream out, List values) throws HeaderFormatException, IOException {
		Iterator it = values.iterator();
		int length = 0;
		while (it.hasNext()) {
			String nextValue = (String) it.next();
			length += writeTo(out, nextValue);
		}
		return length;
	}

	/**
	 * A value the header skips writes nothing, not even the code, and counts 0.
	 */
	public int writeTo(OutputStream out, String value) throws HeaderFormatException, IOException {
		int length = writeValue(out, value, true);
		return length == 0 ? 0 : length + 1; // value + header code
	}
}
