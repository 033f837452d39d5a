package com.alnolix.oegw.conv.wbxml;

import java.util.Collections;
import java.util.List;

/**
 * A WBXML token: its code on a code page, and the name it stands for.
 */
public class TokenInfo
{
    private final int code;
    private final String name;
    private final int page;
    /** The attributes an attribute value is allowed under, or null for any. */
    private final List<AttributeInfo> attrs;

    public TokenInfo(int code, String name, int page)
    {
        this(code, name, page, (List<AttributeInfo>) null);
    }

    public TokenInfo(int code, String name, int page, AttributeInfo attr)
    {
        this(code, name, page, Collections.singletonList(attr));
    }

    public TokenInfo(int code, String name, int page, List<AttributeInfo> attrs)
    {
        this.code = code;
        this.name = name;
        this.page = page;
        this.attrs = attrs;
    }

    public int getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }

    public int getPage()
    {
        return page;
    }

    public List<AttributeInfo> getAttrs()
    {
        return attrs;
    }
}
