/*
 * Adds the desc attribute at the free code 0x39.
 */
package com.alnolix.oegw.conv.repository;

public class TmlTokenRepository3150 extends TmlTokenRepository3110 {

	public TmlTokenRepository3150() {
		putAttribute(0x39, "desc", 0);
	}	
}
