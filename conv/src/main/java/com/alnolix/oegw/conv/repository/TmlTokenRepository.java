/*
 * Builds the TML token tables: element tags on code pages 0 and 1, attribute names on page 0, and
 * attribute values, each held in a map keyed by lowercase name. The constructor fills the three
 * maps, hands the same map objects to the base class and registers namespace prefixes and accepted
 * namespace strings. Subclass constructors run after this one and call the protected put and
 * remove helpers, so their changes land in the maps the base class already holds. Attribute values
 * can be bound to attribute names, which must already be registered when the value is added.
 * getSchema chooses a schema file name by searching the raw document bytes for namespace strings.
 */
package com.alnolix.oegw.conv.repository;

import com.alnolix.oegw.conv.wbxml.AttributeInfo;
import com.alnolix.oegw.conv.wbxml.ElementInfo;
import com.alnolix.oegw.conv.wbxml.TokenInfo;
import com.alnolix.util.byte_utils.KMPMatch;

import java.util.ArrayList;
import java.util.HashMap;

public class TmlTokenRepository extends  TokenRepository {

	/**
	 * Keyed by name, so one code can appear under several names; entries on different pages are
	 * told apart only by their page, not by the key.
	 */
	private HashMap<String,ElementInfo> tags = new HashMap<String,ElementInfo>();
	private HashMap<String,AttributeInfo> attributeNames = new HashMap<String,AttributeInfo>();
	private HashMap<String,TokenInfo> attributeValues = new HashMap<String,TokenInfo>();

	/**
	 * Storing under an existing name replaces that entry, which is how subclass constructors can
	 * redefine a tag.
	 */
	protected void putTag(int token, String name, int codepage) {
		tags.put(name, new ElementInfo(token, name, codepage)); 
	}
	
	/**
	 * Same as the three-argument form but passes preserveSpace into the ElementInfo constructor;
	 * the tags registered with true in initTags are the ones that get this flag.
	 */
	protected void putTag(int token, String name, int codepage, boolean preserveSpace) {
		tags.put(name, new ElementInfo(token, name, codepage, preserveSpace)); 
	}
	
	protected void putAttribute(int token, String name, int codepage) {
		attributeNames.put(name, new AttributeInfo(token, name, codepage));
	}
	
	/**
	 * Removes only the attribute-name entry; attributeValues is not touched, and lookups of this
	 * name or its code then return null.
	 */
	protected void removeAttribute(String name) {
		attributeNames.remove(name);
	}
	
	protected void putAttributeValue(int token, String name, int codepage) {
		attributeValues.put(name, new TokenInfo(token, name, codepage));
	}
	
	/**
	 * The attribute is looked up at call time, so it must already be in attributeNames; an unknown
	 * name passes null to the TokenInfo.
	 */
	protected void putAttributeValue(int token, String name, int codepage,  String attributeName) {
		attributeValues.put(name, new TokenInfo(token, name, codepage, attributeNames.get(attributeName)));
	}	

	/**
	 * Builds one list entry per name in array order from the names already registered, e.g.
	 * {"volatile","multiple"} gives two AttributeInfo entries; an unregistered name adds null.
	 */
	protected void putAttributeValue(int token, String name, int codepage, String[] aNames) {
		attributeValues.put(name, new TokenInfo(token, name, codepage, new ArrayList<AttributeInfo>() {{
				for(String name : aNames)
					add(attributeNames.get(name));
			}}));
	}
	
	/**
	 * Page 0 uses codes 0x05 to 0x3F; page 1 reuses low codes, so 0x05 is "a" on page 0 but
	 * "txnnew" on page 1, and 0x2D is "span" on page 0 but "dynamic" on page 1.
	 */
	private void initTags() {
		putTag(0x05, "a", 0, true);
		putTag(0x06, "baddata", 0, true);
		putTag(0x07, "base", 0);
		putTag(0x08, "br", 0);
		putTag(0x09, "call_func", 0);
		putTag(0x0A, "card", 0);
		putTag(0x0B, "col", 0);
		putTag(0x0C, "colgroup", 0);
		putTag(0x0D, "dd", 0, true);
		putTag(0x0E, "defaults", 0);
		putTag(0x0F, "display", 0, true);
		putTag(0x10, "div", 0, true);
		putTag(0x11, "dl", 0);
		putTag(0x12, "dt", 0, true);
		putTag(0x13, "econn", 0);
		putTag(0x14, "error", 0);
		putTag(0x15, "form", 0, true);
		putTag(0x16, "getvar", 0);
		putTag(0x17, "h1", 0, true);
		putTag(0x18, "h2", 0, true);
		putTag(0x19, "h3", 0, true);
		putTag(0x1A, "logdcl", 0);
		putTag(0x1B, "logrec", 0);
		putTag(0x1C, "log", 0);
		putTag(0x1D, "head", 0);
		putTag(0x1E, "hr", 0);
		putTag(0x1F, "img", 0);
		putTag(0x20, "input", 0);
		putTag(0x21, "li", 0, true);
		putTag(0x22, "link", 0);
		putTag(0x23, "next", 0);
		putTag(0x24, "ol", 0);
		putTag(0x25, "p", 0, true);
		putTag(0x26, "pinentry", 0);
		putTag(0x27, "postvar", 0);
		putTag(0x28, "pre", 0, true);
		putTag(0x29, "print", 0, true);
		putTag(0x2A, "prompt", 0, true);
		putTag(0x2B, "screen", 0);
		putTag(0x2C, "setvar", 0);
		putTag(0x2D, "span", 0, true);
		putTag(0x2E, "submit", 0);
		putTag(0x2F, "table", 0);
		putTag(0x30, "tbody", 0);
		putTag(0x31, "td", 0, true);
		putTag(0x32, "textarea", 0);
		putTag(0x33, "tfoot", 0);
		putTag(0x34, "tform", 0);
		putTag(0x35, "th", 0, true);
		putTag(0x36, "thead", 0);
		putTag(0x37, "tml", 0);
		putTag(0x38, "tmlpost", 0);
		putTag(0x39, "tr", 0);
		putTag(0x3A, "ul", 0);
		putTag(0x3B, "vardcl", 0);
		putTag(0x3C, "variant", 0);
		putTag(0x3D, "layout", 0, true);
		putTag(0x3E, "strtemplate", 0);
		putTag(0x3F, "submit_log", 0);
		putTag(0x05, "txnnew", 1);
		putTag(0x06, "txnsubmit", 1);
		putTag(0x07, "txnconfirm", 1);
		putTag(0x08, "reconciliation", 1);
		putTag(0x2D, "dynamic", 1, true);
	}
	
	/**
	 * Codes run from 0x05 to 0x41, all on page 0, with 0x39 left free here.
	 */
	private void initAttributes() {
		putAttribute(0x05, "align", 0);
		putAttribute(0x06, "alt", 0);
		putAttribute(0x07, "econn", 0);
		putAttribute(0x08, "border", 0);
		putAttribute(0x09, "cache", 0);
		putAttribute(0x0A, "cancel", 0);
		putAttribute(0x0B, "cellpadding", 0);
		putAttribute(0x0C, "cellspacing", 0);
		putAttribute(0x0D, "charset", 0);
		putAttribute(0x0E, "checked", 0);
		putAttribute(0x0F, "class", 0);
		putAttribute(0x10, "cols", 0);
		putAttribute(0x11, "colspan", 0);
		putAttribute(0x12, "date", 0);
		putAttribute(0x13, "delay", 0);
		putAttribute(0x14, "key", 0);
		putAttribute(0x15, "param", 0); 
		putAttribute(0x16, "equal", 0); 
		putAttribute(0x17, "height", 0);
		putAttribute(0x18, "href", 0);
		putAttribute(0x19, "id", 0);
		putAttribute(0x1A, "itid", 0);
		putAttribute(0x1B, "length", 0);
		putAttribute(0x1C, "lo", 0);
		putAttribute(0x1D, "max", 0);
		putAttribute(0x1E, "menu", 0);
		putAttribute(0x1F, "min", 0);
		putAttribute(0x20, "name", 0);
		putAttribute(0x21, "next", 0);
		putAttribute(0x22, "not_equal", 0);
		putAttribute(0x23, "op", 0);
		putAttribute(0x24, "parser", 0);
		putAttribute(0x25, "parser_params", 0);
		putAttribute(0x26, "readonly", 0);
		putAttribute(0x27, "rel", 0);
		putAttribute(0x28, "rev", 0);
		putAttribute(0x29, "ro", 0);
		putAttribute(0x2A, "rows", 0);
		putAttribute(0x2B, "rowspan", 0);
		putAttribute(0x2C, "rules", 0);
		putAttribute(0x2D, "volatile", 0);
		putAttribute(0x2E, "size", 0);
		putAttribute(0x2F, "span", 0);
		putAttribute(0x30, "src", 0);
		putAttribute(0x31, "tgt", 0);
		putAttribute(0x32, "timeout", 0);
		putAttribute(0x33, "type", 0);
		putAttribute(0x34, "uri", 0);
		putAttribute(0x35, "valign", 0);
		putAttribute(0x36, "value", 0);
		putAttribute(0x37, "width", 0);
		putAttribute(0x38, "prompt", 0);
		putAttribute(0x3A, "post_id", 0);
		putAttribute(0x3B, "format", 0);
		putAttribute(0x3C, "perms", 0);
		putAttribute(0x3D, "css", 0);
		putAttribute(0x3E, "layout", 0);
		putAttribute(0x3F, "multiple", 0);
		putAttribute(0x40, "ansexp", 0);
		putAttribute(0x41, "status", 0);
	}
	
	/**
	 * Must run after initAttributes because the bindings look up attribute names. Every value code
	 * is 0x80 or higher, which getAttributeValueByCode requires. Values added without an attribute
	 * name, such as "stylesheet" and "text/tml", are accepted with any attribute.
	 */
	private void initAttributeValues() {
		putAttributeValue(0xA6, "3des", 0, "type");
		putAttributeValue(0x80, "all", 0, "rules");
		putAttributeValue(0x81, "allow", 0, "cache");
		putAttributeValue(0x82, "bottom", 0, "valign");
		putAttributeValue(0x83, "center", 0, "align");
		putAttributeValue(0x84, "checkbox", 0, "type");
		putAttributeValue(0x85, "checked", 0, "checked");
		putAttributeValue(0x86, "cols", 0, "rules");
		putAttributeValue(0xA7, "contains", 0, "op");
		putAttributeValue(0x87, "date", 0, "type");
		putAttributeValue(0x88, "deny", 0, "cache");
		putAttributeValue(0xA5, "dukpt", 0, "type");
		putAttributeValue(0x8A, "equal", 0, "op");
		// "no" and "yes" are each bound to two attributes, so either volatile or multiple accepts
		// them.
		putAttributeValue(0x89, "no", 0, new String[]{"volatile","multiple"});
		putAttributeValue(0x8B, "integer", 0, "type");
		putAttributeValue(0xA2, "icc", 0, "type");
		putAttributeValue(0xA9, "image/lib", 0);
		putAttributeValue(0xA8, "format", 0, "op");
		putAttributeValue(0x8C, "left", 0, "align");
		
		putAttributeValue(0x9D, "less", 0, "op");
		putAttributeValue(0x9E, "less_or_equal", 0, "op");
		
		putAttributeValue(0x8E, "middle", 0, "valign");
		putAttributeValue(0x8F, "minus", 0, "op");
		putAttributeValue(0x90, "none", 0, "rules");
		putAttributeValue(0x9F, "not_equal", 0, "op");
		putAttributeValue(0xA1, "number", 0, new String[]{"op","type"});
		putAttributeValue(0x91, "opaque", 0, "type");
		putAttributeValue(0x92, "password", 0, "type");
		putAttributeValue(0x93, "plus", 0, "op");
		putAttributeValue(0x94, "radio", 0, "type");
		putAttributeValue(0x95, "readonly", 0, "readonly");
		putAttributeValue(0x96, "reset", 0, "type");
		putAttributeValue(0x97, "right", 0, "align");
		putAttributeValue(0x98, "rows", 0, "rules");
		
        putAttributeValue(0xA4, "signature", 0, "type");
		putAttributeValue(0x99, "string", 0, "type");
		putAttributeValue(0xA0, "stylesheet", 0);
		putAttributeValue(0x9A, "submit", 0, "type");
		putAttributeValue(0x9B, "text", 0, "type");
		putAttributeValue(0xA3, "text/tml", 0);
		putAttributeValue(0x9C, "top", 0, "valign");
		putAttributeValue(0x8D, "yes", 0, new String[]{"volatile","multiple"});
        
		putAttributeValue(0xAA, "list", 0, "type");
		putAttributeValue(0xAB, "item", 0, "op");
        
		putAttributeValue(0xAC, "dukpt3des", 0, "type");
		putAttributeValue(0xAD, "txnvar", 0, "volatile");
		
	}
	

	/**
	 * The three init calls must keep this order so that value bindings find their attributes.
	 * After setNamespace has been called, getNamespace answers only for the prefixes tml, tmlpost
	 * and log and returns null for any other tag name instead of the default. The default plus six
	 * extra strings make up what supportsNamespace accepts.
	 */
	TmlTokenRepository() {
		initTags();
		initAttributes();
		initAttributeValues();
		
		setTags(tags);
		setAttributeNames(attributeNames);
		setAttributeValues(attributeValues);
		
		setNamespace("tml", "http://www.alnolix.com/tml");
		setNamespace("tmlpost", "http://www.alnolix.com/tml_post");
		setNamespace("log", "http://www.alnolix.com/log_post");
		
		setDefaultNamespace("http://www.alnolix.com/tml");
		addSupportedNamespace("http://www.ingenico.co.uk/tml");
		addSupportedNamespace("http://www.alnolix.com/tml_post");
		addSupportedNamespace("http://www.ingenico.co.uk/tml_post");
		addSupportedNamespace("http://www.alnolix.com/log_post");
		addSupportedNamespace("http://www.ingenico.co.uk/log_post");
	}

	@Override
	public String getSchema(byte[] bytexml) {
		// A null document yields no schema, the same result as a document with no known namespace.
		if(null == bytexml)
	        return null;
        // Order matters: the plain tml namespace string is a prefix of the tml_post one, so the
        // post checks come first; otherwise a tml_post document would match the plain tml test and
        // get tml.xsd. The first string found in this order decides, even if the document contains
        // several.
        if(KMPMatch.indexOf(bytexml, "http://www.alnolix.com/tml_post".getBytes()) != -1) {
        	return "tml_post.xsd";
        } else if(KMPMatch.indexOf(bytexml, "http://www.ingenico.co.uk/tml_post".getBytes()) != -1) {
        	return "tml_post_old.xsd";
        } else if(KMPMatch.indexOf(bytexml, "http://www.alnolix.com/tml".getBytes()) != -1) {
        	return "tml.xsd";
        } else if(KMPMatch.indexOf(bytexml, "http://www.ingenico.co.uk/tml".getBytes()) != -1) {
        	return "tml_old.xsd";
        } else if(KMPMatch.indexOf(bytexml, "http://www.alnolix.com/log_post".getBytes()) != -1) {
        	return "log_post.xsd";
        } else if(KMPMatch.indexOf(bytexml, "http://www.ingenico.co.uk/log_post".getBytes()) != -1) {
        	return "log_post_old.xsd";
        }
		return  null;
	}

}
