/*
 * Expires header carrying a date; BaseDateHeader does all the encoding.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;

public class ExpiresHeader extends BaseDateHeader {
	public ExpiresHeader() {
		super(Constants.FIELDNAME_Expires, "Expires");
	}
}
