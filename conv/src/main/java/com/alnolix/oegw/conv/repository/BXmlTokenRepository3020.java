package com.alnolix.oegw.conv.repository;

/**
 * The text/xml table of release 3.0.2.
 */
public class BXmlTokenRepository3020 extends BXmlTokenRepository {
}
