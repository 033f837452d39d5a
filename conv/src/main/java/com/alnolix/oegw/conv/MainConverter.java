package com.alnolix.oegw.conv;

import com.alnolix.oegw.conv.image.ImageLibCreator;

/**
 * The converter's banner.
 */
public class MainConverter
{
    public static final String APPLICATION_NAME = "Incendo Online Converter.";

    public static String getStartMessage()
    {
        // The banner has three lines and no newline after the last one.
        return APPLICATION_NAME + " v." + ImageLibCreator.VERSION + "\n"
                + ImageLibCreator.COPYRIGHT_MESSAGE + "\n" + ImageLibCreator.UNDERSCORE;
    }
}
