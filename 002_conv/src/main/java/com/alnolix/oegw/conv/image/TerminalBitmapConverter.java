package com.alnolix.oegw.conv.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes images as terminal bitmaps, in the BMP layout.
 */
public class TerminalBitmapConverter 
{
    /**
     * @return the number of bytes written
     * @throws ImageFormatException if the image has no BMP form (e.g. it has an alpha channel)
     */
    public static int convert(BufferedImage image, OutputStream os)
    throws IOException
    {
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "bmp", bmp)) {
            throw new ImageFormatException("Image can not be written as a terminal bitmap");
        }
        bmp.writeTo(os);
        return bmp.size();
    }

    /**
     * Passes a BMP stream through unchanged.
     * @return the number of bytes written
     * @throws ImageFormatException if the stream is not a BMP
     */
    public static int convertDirect(InputStream is, OutputStream os)
    throws IOException
    {
        byte[] bmp = is.readAllBytes();
        if (bmp.length < 2 || bmp[0] != 'B' || bmp[1] != 'M') {
            throw new ImageFormatException("Not a BMP image");
        }
        os.write(bmp);
        return bmp.length;
    }
}
