package com.alnolix.oegw.conv.repository;

import com.alnolix.oegw.conv.wbxml.AttributeInfo;
import com.alnolix.oegw.conv.wbxml.ElementInfo;
import com.alnolix.oegw.conv.wbxml.TokenInfo;

import java.util.HashMap;

/**
 * Token tables for text/xml. No text/xml tokens are defined, so the tables are empty.
 */
public class BXmlTokenRepository extends TokenRepository {

	BXmlTokenRepository() {
		setTags(new HashMap<String,ElementInfo>());
		setAttributeNames(new HashMap<String,AttributeInfo>());
		setAttributeValues(new HashMap<String,TokenInfo>());
	}

	@Override
	public String getSchema(byte[] bytexml) {
		return null;
	}
}
