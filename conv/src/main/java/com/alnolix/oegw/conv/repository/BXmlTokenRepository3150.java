package com.alnolix.oegw.conv.repository;

/**
 * The text/xml table of release 3.1.5.
 */
public class BXmlTokenRepository3150 extends BXmlTokenRepository3020 {
}
