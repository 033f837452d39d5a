/*
 * Adds page-1 tags run, in and out, a password attribute and five values bound to the type
 * attribute to the inherited TML tables.
 */
package com.alnolix.oegw.conv.repository;

public class TmlTokenRepository3010 extends TmlTokenRepository {
	public TmlTokenRepository3010() {
		putTag(0x09, "run", 1);
		putTag(0x0A, "in", 1);
		putTag(0x0B, "out", 1);
		
		putAttribute(0x42, "password", 0);
		
		putAttributeValue(0xB6, "dll", 0, "type");
		putAttributeValue(0xB7, "app", 0, "type");
		putAttributeValue(0xB8, "vas", 0, "type");
		putAttributeValue(0xB9, "dukptlight", 0, "type");
		putAttributeValue(0xBA, "dukptl3des", 0, "type");
	}
}
