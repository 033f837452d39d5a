/*
 * Exception for header values that can't be encoded, such as an unparsable date or a content
 * length too large for two bytes.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.util.exception.IngenicoException;

public class HeaderFormatException extends IngenicoException {

	public HeaderFormatException() {
		super();
	}

	public HeaderFormatException(String message) {
		super(message);
	}

	public HeaderFormatException(Throwable cause) {
		super(cause);
	}

	public HeaderFormatException(String message, Throwable cause) {
		super(message, cause);
	}

}
