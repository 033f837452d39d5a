package com.alnolix.oegw.conv.http.binary.header;

public class IfModifiedSinceHeader extends BaseDateHeader {
	public IfModifiedSinceHeader() {
		// Uses the shared BaseDateHeader encoding. Only the code and name differ.
		super(0x17, "If-Modified-Since");
	}
}
