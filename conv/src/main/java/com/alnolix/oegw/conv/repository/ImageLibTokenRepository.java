/*
 * Token tables for the image library descriptor: two tags and two attribute names, each coded on
 * page 0, and no attribute value tokens.
 */
package com.alnolix.oegw.conv.repository;

import com.alnolix.oegw.conv.wbxml.AttributeInfo;
import com.alnolix.oegw.conv.wbxml.ElementInfo;
import com.alnolix.oegw.conv.wbxml.TokenInfo;

import java.util.HashMap;

/**
 * Tokens of the image library descriptor: {@code <table><img name=".." size=".."/></table>}.
 */
public class ImageLibTokenRepository extends TokenRepository {

	ImageLibTokenRepository() {
		HashMap<String,ElementInfo> tags = new HashMap<String,ElementInfo>();
		// Tags and attribute names share codes 0x05 and 0x06; the two tables are kept apart.
		tags.put("table", new ElementInfo(0x05, "table", 0));
		tags.put("img", new ElementInfo(0x06, "img", 0));
		HashMap<String,AttributeInfo> attributeNames = new HashMap<String,AttributeInfo>();
		attributeNames.put("name", new AttributeInfo(0x05, "name", 0));
		attributeNames.put("size", new AttributeInfo(0x06, "size", 0));

		setTags(tags);
		setAttributeNames(attributeNames);
		setAttributeValues(new HashMap<String,TokenInfo>());
	}

	/**
	 * The descriptor has no schema.
	 */
	@Override
	public String getSchema(byte[] bytexml) {
		// A null schema means the descriptor has none.
		return null;
	}
}
