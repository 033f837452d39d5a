package com.alnolix.oegw.conv.http.binary.header;

/**
 * Uses the shared BaseDateHeader encoding. Only the code and name differ.
 */
public class DateHeader extends BaseDateHeader {
	public DateHeader() {
		super(0x12, "Date");
	}
}
