/*
 * Loads a 256-entry RGB palette from a classpath resource once and caches it as an 8-bit
 * IndexColorModel.
 */
package com.alnolix.oegw.conv.image;

import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;

public class PaletteFactory 
{
    private static final String INGENICO_PALETTE_FILE = "Ingenico.act";
    
    private static IndexColorModel icm = null;
    
    public static IndexColorModel getIngenicoPalette() 
    throws IOException
    {
        if (icm == null) {
            InputStream is = ClassLoader.getSystemResourceAsStream(INGENICO_PALETTE_FILE);
            byte red[] = new byte[256];
            byte green[] = new byte[256];
            byte blue[] = new byte[256];
            // The resource is read as 256 consecutive red, green, blue byte triples, 768 bytes in
            // all.
            for (int i = 0; i < 256; i++){
                red[i] = (byte) is.read();
                green[i] = (byte) is.read();
                blue[i] = (byte) is.read();
            }
            is.close();
            
            icm = new IndexColorModel(8, 256, red, green, blue); // 8 bits per pixel
        }
        return icm;
    }

}
