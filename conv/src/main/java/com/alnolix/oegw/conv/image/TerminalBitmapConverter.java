package com.alnolix.oegw.conv.image;

import java.awt.Color;
import java.awt.Graphics;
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
     * An image the BMP layout can not hold as it is (an alpha channel, 16-bit grey) is drawn onto
     * an opaque RGB image first, its transparent parts white.
     * @return the number of bytes written
     */
    public static int convert(BufferedImage image, OutputStream os)
    throws IOException
    {
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "bmp", bmp)) {
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = rgb.createGraphics();
            try {
                g.drawImage(image, 0, 0, Color.WHITE, null);
            } finally {
                g.dispose();
            }
            ImageIO.write(rgb, "bmp", bmp);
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
