/*
 * Tests the palette conversion of images and the two command-line image tools against small
 * images, generated into a temporary folder once per class. Palette handling is checked in-process
 * through ImageConverter.format. ImageConverter and ImageLibCreator run as main programs in child
 * JVMs started by run, with the images folder as their working directory, so relative names and
 * masks resolve there. The tests check exit codes, printed messages and the converted images read
 * back with ImageIO. They also check the layout of the library file: a descriptor of each image's
 * name and size, followed by the images themselves.
 */
package com.alnolix.oegw.conv.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnolix.oegw.conv.util.ByteStreamUtils;
import com.alnolix.util.configuration.TerminalCapabilities.Palette;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageToolsTest {

    /**
     * The class rule creates the temporary folder before images runs and deletes it after the last
     * test. dir is its images subfolder, shared by all tests, including the output files they
     * write.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static File dir;

    private static File image(String name, int type, String format) throws IOException {
        // Each 8 x 6 image gets a gradient so that no two columns match. Red rises by 30 and blue
        // falls by 20 per column, and green rises by 40 per row, keeping every channel within
        // 0..210. The binary and indexed types reduce these colours to their own default colour
        // models.
        final BufferedImage img = new BufferedImage(8, 6, type);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) {
                img.setRGB(x, y, new Color(x * 30, y * 40, 200 - x * 20).getRGB());
            }
        }
        final File file = new File(dir, name);
        // ImageIO.write returns false when no writer fits the format and image type, so the
        // assertion stops setup instead of leaving a file missing.
        assertTrue(ImageIO.write(img, format, file));
        return file;
    }

    @BeforeClass
    public static void images() throws IOException {
        dir = folder.newFolder("images");
        image("colour.bmp", BufferedImage.TYPE_INT_RGB, "bmp");
        image("bw.bmp", BufferedImage.TYPE_BYTE_BINARY, "bmp");
        image("indexed.gif", BufferedImage.TYPE_BYTE_INDEXED, "gif");
        image("photo.jpeg", BufferedImage.TYPE_INT_RGB, "jpeg");
        image("colour.png", BufferedImage.TYPE_INT_RGB, "png");
        // notes.txt is a non-image inside the folder. fake.gif is text with an image extension one
        // level up, which a later test reaches as ../fake.gif.
        Files.write(new File(dir, "notes.txt").toPath(), "no image".getBytes());
        Files.write(new File(folder.getRoot(), "fake.gif").toPath(), "no image".getBytes());
    }

    /**
     * Opens the named image from the folder and closes the stream whether format returns or
     * throws.
     */
    private static BufferedImage format(String name, Palette palette) throws IOException {
        try (InputStream in = new FileInputStream(new File(dir, name))) {
            return ImageConverter.format(in, palette);
        }
    }

    @Test
    public void eachPaletteBranch() throws IOException {
        // Under tel, an 8-bit indexed GIF keeps its own colour model, while a true-colour BMP is
        // mapped onto the shared Ingenico palette. assertSame therefore checks the palette
        // instance, not equal colours.
        assertEquals(8, format("indexed.gif", Palette.tel).getColorModel().getPixelSize());
        assertNotSame(PaletteFactory.getIngenicoPalette(), format("indexed.gif", Palette.tel).getColorModel());
        assertSame(PaletteFactory.getIngenicoPalette(), format("colour.bmp", Palette.tel).getColorModel());

        // uc32bw keeps a 1-bit image at one bit and refuses a colour image with
        // ImageFormatException.
        assertEquals(1, format("bw.bmp", Palette.uc32bw).getColorModel().getPixelSize());
        try {
            format("colour.png", Palette.uc32bw);
            fail("colour image accepted for black and white");
        } catch (ImageFormatException expected) {
        }

        // uc32color leaves a 1-bit image at one bit and maps a photo onto the Ingenico palette.
        assertEquals(1, format("bw.bmp", Palette.uc32color).getColorModel().getPixelSize());
        assertSame(PaletteFactory.getIngenicoPalette(), format("photo.jpeg", Palette.uc32color).getColorModel());
        try {
            format("notes.txt", Palette.tel);
            fail("text accepted as an image");
        } catch (ImageFormatException expected) {
        }
        // The first and last palette entries must differ, so the palette is not filled with a
        // single colour.
        assertFalse(PaletteFactory.getIngenicoPalette().getRGB(0) == PaletteFactory.getIngenicoPalette().getRGB(255));
    }

    /**
     * Runs a tool's main in its own JVM, since it ends with System.exit; JVM options may stand
     * before the tool's name, each followed by a blank.
     */
    private static int run(StringBuilder output, String tool, String... args) throws Exception {
        final List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(tool.split(" ")));
        command.addAll(Arrays.asList(args));
        // Stderr is merged into stdout so one stream holds all output. That stream is read to its
        // end before waitFor, because a child blocked on a full pipe would never exit.
        final Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        output.append(new String(process.getInputStream().readAllBytes()));
        return process.waitFor();
    }

    @Test
    public void imageConverterExitCodes() throws Exception {
        final String tool = ImageConverter.class.getName();
        final StringBuilder out = new StringBuilder();
        // The arguments are input file, output file, MIME type and palette name. A JPEG under
        // uc32color becomes an 8-bit image of the same 8-pixel width.
        assertEquals(0, run(out, tool, "photo.jpeg", "photo.ibmp", "image/jpg", "uc32color"));
        final BufferedImage converted = ImageIO.read(new File(dir, "photo.ibmp"));
        assertEquals(8, converted.getColorModel().getPixelSize());
        assertEquals(8, converted.getWidth());
        // A BMP under tel is expected to be copied byte for byte rather than re-encoded.
        assertEquals(0, run(out, tool, "colour.bmp", "direct.ibmp", "image/bmp", "tel"));
        assertArrayEquals(Files.readAllBytes(new File(dir, "colour.bmp").toPath()),
                Files.readAllBytes(new File(dir, "direct.ibmp").toPath()));
        // out keeps growing across runs, so this finds the banner printed by either of the
        // converter runs above.
        assertTrue(out.toString().contains("Incendo Online Converter."));

        // Exit code 10 marks bad arguments: a missing MIME type and palette, or an unknown palette
        // name. Exit code 1 marks input that cannot be converted, such as text named as GIF or
        // BMP, or a colour PNG for the black-and-white palette.
        assertEquals(10, run(out, tool, "photo.jpeg", "x.ibmp"));
        assertEquals(10, run(out, tool, "photo.jpeg", "x.ibmp", "image/jpg", "vga"));
        assertEquals(1, run(out, tool, "notes.txt", "x.ibmp", "image/gif", "tel"));
        assertEquals(1, run(out, tool, "notes.txt", "x.ibmp", "image/bmp", "tel"));
        assertEquals(1, run(out, tool, "colour.png", "x.ibmp", "image/png", "uc32bw"));

        final StringBuilder logged = new StringBuilder();
        // The -D options before the class name make the child's activity log print ERROR records
        // to stdout in the %v:%m pattern, which the expected text shows as ERROR:message.
        assertEquals(10, run(logged, "-Doegw.activitylog.level=ERROR -Doegw.activitylog.targets=STDOUT"
                + " -Doegw.activitylog.pattern=%v:%m " + tool, "photo.jpeg", "x.ibmp", "image/jpg", "vga"));
        assertTrue(logged.toString(), logged.toString().contains("ERROR:Can't parse image palette parameter: 'vga'"));
    }

    @Test
    public void transparentImageIsWrittenOnWhite() throws Exception {
        // A fully transparent 4 x 3 ARGB image with one opaque red pixel in its last corner. After
        // conversion the transparent pixels must read as white and the red pixel must stay red.
        final BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(3, 2, Color.RED.getRGB());
        assertTrue(ImageIO.write(img, "png", new File(dir, "alpha.png")));
        assertEquals(0, run(new StringBuilder(), ImageConverter.class.getName(), "alpha.png", "alpha.ibmp", "image/png", "tel"));
        final BufferedImage converted = ImageIO.read(new File(dir, "alpha.ibmp"));
        assertEquals(8, converted.getColorModel().getPixelSize());
        assertEquals(4, converted.getWidth());
        assertEquals(3, converted.getHeight());
        assertEquals(Color.WHITE.getRGB(), converted.getRGB(0, 0));
        assertEquals(Color.RED.getRGB(), converted.getRGB(3, 2));
    }

    @Test
    public void imageLibCreatorWritesDescriptorThenImages() throws Exception {
        final String tool = ImageLibCreator.class.getName();
        final StringBuilder out = new StringBuilder();
        // The arguments are palette, output file and a folder. The library starts with the same
        // four header bytes the WBXML token tests expect, then 0x45.
        assertEquals(0, run(out, tool, "tel", "lib.out", dir.getPath()));
        final Map<String, Integer> sizes = new HashMap<String, Integer>();
        final byte[] lib = Files.readAllBytes(new File(dir, "lib.out").toPath());
        final InputStream in = new ByteArrayInputStream(lib);
        assertArrayEquals(new byte[] {3, 1, 4, 0, 0x45}, in.readNBytes(5));
        final List<String> names = new ArrayList<String>();
        int tag;
        // Each entry starts with 0x86, then 5, 3 and a C string holding the file name, then 6, 3
        // and a C string holding the size in decimal, then 0x01. The loop stops at the first byte
        // that is not 0x86, which must be the closing 0x01.
        while ((tag = in.read()) == 0x86) {
            assertArrayEquals(new byte[] {5, 3}, in.readNBytes(2));
            names.add(ByteStreamUtils.readCString(in));
            assertArrayEquals(new byte[] {6, 3}, in.readNBytes(2));
            sizes.put(names.get(names.size() - 1), Integer.parseInt(ByteStreamUtils.readCString(in)));
            assertEquals(1, in.read());
        }
        assertEquals(1, tag);
        // bmp, gif and jpeg are taken from a directory; png and txt are not.
        assertEquals(Arrays.asList("bw.bmp", "colour.bmp", "indexed.gif", "photo.jpeg"),
                new ArrayList<String>(new java.util.TreeSet<String>(names)));
        // The size listed for a BMP under tel equals its file size, in line with the byte-for-byte
        // copy the converter test expects.
        assertEquals(Files.size(new File(dir, "colour.bmp").toPath()), (long) sizes.get("colour.bmp"));
        // Each image follows in the descriptor's order, as a BMP whose own size field is its size.
        final byte[] payload = in.readAllBytes();
        int start = 0;
        for (String name : names) {
            assertEquals(name, 'B', payload[start]);
            assertEquals(name, 'M', payload[start + 1]);
            // The BMP size field is little-endian at offset 2, and its low three bytes are enough
            // for images this small.
            assertEquals(name, (int) sizes.get(name), (payload[start + 2] & 0xFF) | (payload[start + 3] & 0xFF) << 8
                    | (payload[start + 4] & 0xFF) << 16);
            // Advancing by each listed size must land exactly on the next BM header and finally on
            // the end of the payload, so sizes and order agree.
            start += sizes.get(name);
        }
        assertEquals(payload.length, start);
    }

    @Test
    public void imageLibCreatorMasksHelpAndNothingFound() throws Exception {
        final String tool = ImageLibCreator.class.getName();
        final StringBuilder out = new StringBuilder();
        // Both masks match indexed.gif, yet its name must appear only once in the library, so a
        // file matched by several masks is not repeated.
        assertEquals(0, run(out, tool, "uc32color", "gifs.out", "*.gif", "indexed.gi?"));
        final byte[] lib = Files.readAllBytes(new File(dir, "gifs.out").toPath());
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts every occurrence of the name.
        assertEquals(1, new String(lib, "ISO-8859-1").split("indexed.gif", -1).length - 1);
        // The folder by its absolute path and a mask relative to the working folder name the same files.
        assertEquals(0, run(out, tool, "uc32color", "folder.out", dir.getPath(), "*.gif"));
        final String folder = new String(Files.readAllBytes(new File(dir, "folder.out").toPath()), "ISO-8859-1");
        assertEquals(1, folder.split("indexed.gif", -1).length - 1);

        assertEquals(0, run(out, tool, "--help"));
        assertTrue(out.toString().contains("Usage: imagelib"));

        // When no file matches the mask, the tool reports it, still exits with 0 and writes no
        // library file.
        assertEquals(0, run(out, tool, "none.out", "*.tiff"));
        assertTrue(out.toString().contains("Can't find any file with mask: *.tiff"));
        assertTrue(out.toString().contains("No images to process"));
        assertFalse(new File(dir, "none.out").exists());

        // ../fake.gif is text with a GIF name outside the folder, and taking it into a library
        // fails with exit code 1.
        assertEquals(1, run(out, tool, "tel", "bad.out", "../fake.gif"));
    }
}
