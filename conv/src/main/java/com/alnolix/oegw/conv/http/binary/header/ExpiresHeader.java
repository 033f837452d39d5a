package com.alnolix.oegw.conv.http.binary.header;

/**
 * Uses the shared BaseDateHeader encoding. Only the code and name differ.
 */
public class ExpiresHeader extends BaseDateHeader {
	public ExpiresHeader() {
		super(0x14, "Expires");
	}
}
