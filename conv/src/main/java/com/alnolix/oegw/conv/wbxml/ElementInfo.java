package com.alnolix.oegw.conv.wbxml;

/**
 * An element token; text in an element that preserves space keeps its whitespace.
 */
public class ElementInfo extends TokenInfo
{
    private final boolean preserveSpace;

    public ElementInfo(int code, String name, int page)
    {
        this(code, name, page, false);
    }

    public ElementInfo(int code, String name, int page, boolean preserveSpace)
    {
        super(code, name, page);
        this.preserveSpace = preserveSpace;
    }

    public boolean isPreserveSpace()
    {
        return preserveSpace;
    }
}
