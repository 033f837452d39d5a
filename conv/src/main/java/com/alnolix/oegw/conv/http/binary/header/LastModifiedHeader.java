/*
 * Date header for Last-Modified, encoded and decoded by BaseDateHeader.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;

public class LastModifiedHeader extends BaseDateHeader {
	public LastModifiedHeader() {
		super(Constants.FIELDNAME_Last_Modified, "Last-Modified");
	}
}
