package com.alnolix.oegw.conv;

/**
 * A conversion failure, with the key of its kind (e.g. com.alnolix.oegw.conv.BadContent).
 */
public class ConverterException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ConverterException(String key, String message)
    {
        super(key + ": " + message);
    }
}
