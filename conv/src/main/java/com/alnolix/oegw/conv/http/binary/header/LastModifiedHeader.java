package com.alnolix.oegw.conv.http.binary.header;

public class LastModifiedHeader extends BaseDateHeader {
	/**
	 * Uses the shared BaseDateHeader encoding. Only the code and name differ.
	 */
	public LastModifiedHeader() {
		super(0x1D, "Last-Modified");
	}
}
