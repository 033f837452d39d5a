/*
 * Adds page-1 tags under codes 0x09 to 0x0E, where run, in and out stay registered under their own
 * names, plus disp_ctrl and three unbound values.
 */
package com.alnolix.oegw.conv.repository;

public class TmlTokenRepository3110 extends TmlTokenRepository3100 {

	public TmlTokenRepository3110() {
		putTag(0x09, "call", 1);
		putTag(0x0A, "interface", 1);
		putTag(0x0B, "retval", 1);
		putTag(0x0D, "param", 1);
		putTag(0x0E, "arg", 1);
	
		putAttribute(0x44, "disp_ctrl", 0);
		
		putAttributeValue(0xB6, "func", 0); // override
		putAttributeValue(0xBC, "plugin", 0);
		putAttributeValue(0xBD, "browser", 0);
	}
}
