/*
 * Converts an encoded image into the terminal bitmap format for one of three palettes, either from
 * streams or, through main, from files named on the command line. convertToIBMP is the entry point
 * other code calls. BMP content with the tel palette is streamed straight to
 * TerminalBitmapConverter.convertDirect. Anything else is decoded by format, which checks or
 * lowers the colour depth for the palette before TerminalBitmapConverter.convert writes the
 * result. formatTo8bit redraws an image onto the shared 256-entry palette from PaletteFactory, and
 * undecodable or unsupported images surface as ImageFormatException.
 */
package com.alnolix.oegw.conv.image;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger;
import com.alnolix.oegw.activitylog.UserDetailsHolder;
import com.alnolix.oegw.conv.Converter;
import com.alnolix.oegw.conv.MainConverter;
import com.alnolix.util.configuration.TerminalCapabilities;
import com.alnolix.util.logging.Logger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImageConverter 
{
    private static Logger sysOut = Logger.getLogger("systemOut");
    

    /**
     * Returns null without reading anything when either argument is null. Otherwise the stream is
     * decoded and the image is kept, reduced or rejected according to the palette, so a non-null
     * result is always displayable for that palette.
     */
    public static BufferedImage format(InputStream is,
            TerminalCapabilities.Palette palette) 
    throws IOException
    {
        BufferedImage image = null;
        if (is != null && palette != null) 
        {
            // ImageIO.read yields null when no registered reader recognises the bytes, which the
            // next check turns into an exception.
            image = ImageIO.read(is);
            if (image == null) {
                throw new ImageFormatException("Unsupported image type or incorrect image format");
            }
            
            switch (palette) {
                case tel:
                    // For tel, only images deeper than 8 bits are redrawn onto the fixed
                    // 256-colour palette. Images of 8 bits or fewer are returned as decoded.
                    if (image.getColorModel().getPixelSize() > 8) {
                        image = formatTo8bit(image);
                    }
                    break;
                case uc32bw:
                    // No reduction is attempted for uc32bw: a 24-bit JPEG (pixel size 24) is
                    // rejected rather than converted.
                    if (image.getColorModel().getPixelSize() != 1) {
                        throw new ImageFormatException("Black&white terminal is unable to display images with pixel size > 1 bit");
                    }
                    break;
                case uc32color:
                    // For uc32color a 1-bit image is kept as it is, while any other depth is
                    // redrawn, e.g. a 4-bit GIF (4 != 1) goes through formatTo8bit.
                    if (image.getColorModel().getPixelSize() != 1) {
                        image = formatTo8bit(image);
                    } 
                    break;
            }
        }
        return image;
    }
    
    /**
     * Drawing onto a TYPE_BYTE_BINARY image uses its default two-colour black and white model, so
     * every source colour ends up as one of the two.
     */
    public static BufferedImage format24bitTo1bit(BufferedImage orig)
    throws IOException
    {
        BufferedImage img = new BufferedImage(orig.getWidth(), orig.getHeight(), 
            BufferedImage.TYPE_BYTE_BINARY);
        Graphics g = img.createGraphics();
        try {
            g.drawImage(orig, 0, 0, null);
        } finally {
            // Disposing in finally releases the graphics context even when drawing throws.
            g.dispose();
        }
        return img;
    }
    
    
    /**
     * Drawing into an indexed image maps each source colour onto an entry of the fixed 256-colour
     * palette; transparent areas come out white, as in the BMP layout. Loading that palette is the
     * only source of the IOException.
     */
    public static BufferedImage formatTo8bit(BufferedImage orig) 
    throws IOException
    {
        BufferedImage img = new BufferedImage(orig.getWidth(), orig.getHeight(), 
            BufferedImage.TYPE_BYTE_INDEXED, PaletteFactory.getIngenicoPalette());
        Graphics g = img.createGraphics();
        try {
            g.drawImage(orig, 0, 0, Color.WHITE, null);
        } finally {
            g.dispose();
        }
        return img;
    }
    

    /**
     * The int returned comes from TerminalBitmapConverter and is what ImageLibCreator records as
     * an image's size. contentType is compared only with "image/bmp", so any other value takes the
     * decoding path and the decoder detects the format from the bytes.
     */
    public static int convertToIBMP(InputStream is, OutputStream os,
            String contentType, TerminalCapabilities.Palette palette)
            throws IOException
    {
        // BMP input for the 256-colour palette is converted without decoding
        if ("image/bmp".equals(contentType) && 
                TerminalCapabilities.Palette.tel == palette) 
        { 
            return TerminalBitmapConverter.convertDirect(is, os);
        }
        
        // A null here can only come from a null stream or palette, since format throws on data it
        // cannot decode.
        BufferedImage bi = ImageConverter.format(is, palette);
        if (bi != null) {
            return TerminalBitmapConverter.convert(bi, os);
        } else {
            throw new ImageFormatException("Incorrect image format.");
        }
    }
    
    
    /**
     * Expects input path, output path, content type and palette name in that order. Fewer than
     * four arguments pass code 10 to Converter.terminate, any failure during conversion or closing
     * gives 1, and success gives 0.
     */
    public static void main(String[] args) 
    {
        UserDetailsHolder.initStandaloneLaunch();
        ActivityLogHelper.registerIUtilLogger();
        ActivityLogHelper.registerJdbcLogger();

        int exit_code = 0;

        sysOut.info(MainConverter.getStartMessage());

        if (args.length < 4){
            Converter.terminate(10);
        }
        
        InputStream in = null;
        OutputStream out = null;

        try 
        {
            String inputFile = args[0];
            String outputFile = args[1];

            if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.INFO)) {
                ActivityLogHelper.log(ActivityLogger.EventSeverity.INFO, ActivityLogger.EventStatus.Success, 
                    "[Converter]", "main",
                    "Converting image resource '" + inputFile + "' to IBMP '" + outputFile + "'...");
            }

            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outputFile);
            
            String contentType = args[2];
            
            TerminalCapabilities.Palette palette = null;
            try {
                // valueOf needs the exact, case-sensitive constant name: "tel" parses, "TEL" does
                // not.
                palette = TerminalCapabilities.Palette.valueOf(args[3]);
            } catch (Exception e){
                if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.ERROR)) {
                    ActivityLogHelper.log(ActivityLogger.EventSeverity.ERROR, ActivityLogger.EventStatus.Failed, 
                        "[Converter]", "main",
                        "Can't parse image palette parameter: '" + args[3] +"'");
                }
                Converter.terminate(10);
            }

            convertToIBMP(in, out, contentType, palette);
            // Flushing before close makes buffered output reach the file before success is logged.
            out.flush();

            if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.INFO)) {
                ActivityLogHelper.log(ActivityLogger.EventSeverity.INFO, ActivityLogger.EventStatus.Success, 
                    "[Converter]", "main", "Done");
            }

        } catch (Exception e) {
            if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.ERROR)) {
                ActivityLogHelper.log(ActivityLogger.EventSeverity.ERROR, ActivityLogger.EventStatus.Failed, 
                    "[Converter]", "main", e.getMessage());
            }
            // Any exception, including ImageFormatException, is reported only by its message.
            exit_code = 1;
        } finally 
        {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                // A failure to close either stream also turns the run into exit code 1.
                exit_code = 1;
            }
        }

        Converter.terminate(exit_code);
    }
    

}
