/*
 * Registers the Date header, which uses the date encoding of BaseDateHeader.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.conv.http.binary.Constants;

public class DateHeader extends BaseDateHeader {
	public DateHeader() {
		super(Constants.FIELDNAME_Date, "Date");
	}
}
