/*
 * An attribute name token; it adds nothing to TokenInfo.
 */
package com.alnolix.oegw.conv.wbxml;

/**
 * An attribute start token.
 */
public class AttributeInfo extends TokenInfo
{
    public AttributeInfo(int code, String name, int page)
    {
        super(code, name, page);
    }
}
