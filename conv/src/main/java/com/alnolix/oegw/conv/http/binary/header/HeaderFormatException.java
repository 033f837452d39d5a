package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.util.exception.IngenicoException;

/**
 * Raised when a header value cannot be encoded, for example an unparsable date or an oversize
 * content length.
 */
public class HeaderFormatException extends IngenicoException {

	public HeaderFormatException() {
		super();
	}

	public HeaderFormatException(String arg0) {
		super(arg0);
	}

	public HeaderFormatException(Throwable arg0) {
		super(arg0);
	}

	public HeaderFormatException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
