/*
 * Date header for If-Modified-Since, encoded and decoded by BaseDateHeader.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;

public class IfModifiedSinceHeader extends BaseDateHeader {
	public IfModifiedSinceHeader() {
		super(Constants.FIELDNAME_If_Modified_Since, "If-Modified-Since");
	}
}
