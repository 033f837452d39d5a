/*
 * Base for token tables that translate element names, attribute names and attribute values to
 * (code, page) pairs and back. Subclasses hand over their maps through the protected setters; name
 * lookups lowercase the name and hash into the map, while code lookups scan every entry for a
 * matching code and page. getInstance hands out one of nine shared instances created when this
 * class is initialized, chosen by content type and converter version. Each instance also keeps
 * namespace state: a prefix map, a default namespace and a list of extra accepted namespaces.
 */
package com.alnolix.oegw.conv.repository;

import com.alnolix.oegw.conv.wbxml.AttributeInfo;
import com.alnolix.oegw.conv.wbxml.ElementInfo;
import com.alnolix.oegw.conv.wbxml.TokenInfo;
import com.alnolix.util.configuration.TerminalCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class TokenRepository {
	public static final int DEFAULT_PAGE_INDEX = 0;
	
	private Map<String,AttributeInfo> attributeNamesMap;
	private Map<String,TokenInfo> attributeValuesMap;
	private Map<String, String> namespaceMap;
	private ArrayList<String> supportedNamespaces;
	private String defaultNamespace;
	private Map<String,ElementInfo> tagsMap;

	TokenRepository() {
	}

	
	/**
	 * Created once and shared by every caller, so namespace changes made through a returned
	 * instance are seen by all users of it.
	 */
	private static TokenRepository v1ttr = new TmlTokenRepository();
	private static TokenRepository v2ttr = new TmlTokenRepository3010();
	private static TokenRepository v4ttr = new TmlTokenRepository3100();
	private static TokenRepository v5ttr = new TmlTokenRepository3110();
	private static TokenRepository v6ttr = new TmlTokenRepository3150();
	
	private static TokenRepository v1xtr = new BXmlTokenRepository();
	private static TokenRepository v3xtr = new BXmlTokenRepository3020();
	private static TokenRepository v6xtr = new BXmlTokenRepository3150();
	
	private static TokenRepository itr = new ImageLibTokenRepository();
	
	/**
	 * Several versions share one table; for example "text/tml" with v3 returns the same instance
	 * as v2. An unknown type gives null, and an unlisted version falls back to the newest table
	 * for that type.
	 */
	public static TokenRepository getInstance(String type, TerminalCapabilities.ConverterVersion v) {
		if("text/tml".equals(type))
			switch(v) {
		    case v1: return v1ttr;
		    case v2: return v2ttr;
		    case v3: return v2ttr;
		    case v4: return v4ttr;
		    case v5: return v5ttr;
		    case v6: return v6ttr;
		    default: return v6ttr; // latest
		}
		else if("text/xml".equals(type)) 
			switch(v) {
		    case v1: return v1xtr;
		    case v2: return v1xtr;
		    case v3: return v3xtr;
		    case v4: 
		    case v5: 
		    case v6: return v6xtr;
		    default: return v6xtr; // latest
		}
		else if("imagelib".equals(type)) return itr;
		
		return null;
	}
	
	/**
	 * Linear scan over all entries, skipping null values; the first entry whose code and page both
	 * match is returned, otherwise null.
	 */
	private static <T extends TokenInfo> T getToken(int token, int page, Map<String,T> tokens) {
		for (Map.Entry<String,T> t : tokens.entrySet()) {
			T value = t.getValue();
			if(value != null && value.getCode() == token && value.getPage() == page)
				return value;
		}
		return null;
	}
	
	/**
	 * The name is lowercased before the lookup, which matches the lowercase keys registered in the
	 * shown tables; a null name throws NullPointerException.
	 */
	private static <T extends TokenInfo> T getToken(String name, Map<String,T> tokenMap) {
		return tokenMap.get(name.toLowerCase());
	}
	
	public AttributeInfo getAttributeByCode(int attrStart, int page) {
		return getToken(attrStart, page, attributeNamesMap);
	}
	
	public AttributeInfo getAttributeByName(String name) {
		return getToken(name, attributeNamesMap);
	}
	
	/**
	 * Codes up to 0x7F are rejected without a search, so for example 0x85 on page 0 finds
	 * "checked" while 0x45 returns null.
	 */
	public TokenInfo getAttributeValueByCode(int attrTag, int page) {
		if(attrTag > 0x7f)
			return getToken(attrTag, page, attributeValuesMap);
		else
			return null;
	}
	
	/**
	 * A value with no attribute list is accepted for any attribute; otherwise the attribute's
	 * entry must be in that list. For example "yes" with attr "volatile" is returned, but "yes"
	 * with "align" gives null. Both strings are lowercased first, so neither may be null.
	 */
	public TokenInfo getAttributeValueByName(String tag, String attr, String attrvalue) {
		TokenInfo value = attributeValuesMap.get(attrvalue.toLowerCase());
		AttributeInfo name = attributeNamesMap.get(attr.toLowerCase());
		if(value == null)
			return null;
		else if(value.getAttrs() == null)
			return value;
		else if(value.getAttrs().contains(name))
			return value;
		else 
			return null;
	}
	
	public ElementInfo getTagByCode(int tag, int page) {
		return getToken(tag, page, tagsMap);
	}
	
	public ElementInfo getTagByName(String name) {
		return getToken(name, tagsMap);
	}
	
	/**
	 * Unlike getAttributeByName, this uses the name exactly as given, without lowercasing.
	 */
	protected AttributeInfo getAttributeInfo(String attributeName) {
		return attributeNamesMap.get(attributeName);
	}
	
	protected void setAttributeNames(HashMap<String, AttributeInfo> attributeNames) {
		this.attributeNamesMap = attributeNames;
	}
	
	protected void setAttributeValues(HashMap<String, TokenInfo> attributeValues) {
		this.attributeValuesMap = attributeValues;
	}
	
	protected void setTags(HashMap<String, ElementInfo> tags) {
		this.tagsMap = tags;
	}
	
	public void setNamespace(String tagName, String namespace) {
		if(namespaceMap == null)
			namespaceMap = new HashMap<>();
		namespaceMap.put(tagName, namespace);
	}
	
	public void addSupportedNamespace(String namespace) {
		if(supportedNamespaces == null)
			supportedNamespaces = new ArrayList<>();
		supportedNamespaces.add(namespace);
	}
	
	public void setDefaultNamespace(String namespace) {
		defaultNamespace = namespace;
	}
	
	/**
	 * The default is returned only while no prefix has ever been set; once the map exists, an
	 * unmapped tag name yields null.
	 */
	public String getNamespace(String tagName) {
		if(namespaceMap == null)
			return defaultNamespace;
		else
			return namespaceMap.get(tagName);
	}
	
	public abstract String getSchema(byte[] bytexml);

	/**
	 * Accepts the default namespace or any added one; defaultNamespace must have been set, or this
	 * throws NullPointerException.
	 */
	public boolean supportsNamespace(String uri) {
		return defaultNamespace.equals(uri) || ((supportedNamespaces != null) && supportedNamespaces.contains(uri));
	}
	
}
