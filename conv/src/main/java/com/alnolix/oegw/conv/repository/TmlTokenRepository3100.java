/*
 * Adds the condition tag, the beep attribute and a pinentry type value, then removes the charset
 * and rel attributes.
 */
package com.alnolix.oegw.conv.repository;

public class TmlTokenRepository3100 extends TmlTokenRepository3010 {

	public TmlTokenRepository3100() {
		putTag(0x0C, "condition", 1);
		putAttribute(0x43, "beep", 0);
		putAttributeValue(0xBB, "pinentry", 0, "type");
		
		removeAttribute("charset");
		removeAttribute("rel");
	}
}
