/*
 * Tests the token tables that map TML element, attribute and attribute-value names to WBXML codes,
 * per content type and converter version. It also tests the Encoder that uses these tables to turn
 * TML text into WBXML. Lookups go through TokenRepository.getInstance. encode runs the Encoder
 * over UTF-8 bytes with the version 6 TML table, and its output is compared with whole byte arrays
 * built by the wbxml helper. The expected bodies follow standard WBXML: a tag code carries 0x40
 * for content and 0x80 for attributes, 0x03 starts a 0-terminated inline string, 0x02 starts an
 * entity, 0x00 0x01 switches to page 1, and 0x01 ends an element or attribute list.
 */
package com.alnolix.oegw.conv.wbxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnolix.oegw.conv.repository.TokenRepository;
import com.alnolix.oegw.conv.wbxml.encoder.Encoder;
import com.alnolix.util.configuration.SystemPropertiesConfiguration;
import com.alnolix.util.configuration.TerminalCapabilities.ConverterVersion;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.xml.sax.SAXException;

public class TokenEncodingTest {

    private static TokenRepository tml(ConverterVersion v) {
        return TokenRepository.getInstance("text/tml", v);
    }

    @Test
    public void tablesByTypeAndVersion() {
        // Versions that share a table get the same instance, so assertSame checks identity.
        // image/gif has no table at all, and the text/xml table has no tml tag.
        assertSame(tml(ConverterVersion.v2), tml(ConverterVersion.v3));
        assertSame(TokenRepository.getInstance("text/xml", ConverterVersion.v1),
                TokenRepository.getInstance("text/xml", ConverterVersion.v2));
        assertNotNull(TokenRepository.getInstance("imagelib", ConverterVersion.v1));
        assertNull(TokenRepository.getInstance("image/gif", ConverterVersion.v6));
        assertNull(TokenRepository.getInstance("text/xml", ConverterVersion.v6).getTagByName("tml"));

        // run appears only from v2 on, with code 0x09.
        assertNull(tml(ConverterVersion.v1).getTagByName("run"));
        assertEquals(0x09, tml(ConverterVersion.v2).getTagByName("run").getCode());
        for (ConverterVersion v : ConverterVersion.values()) {
            // A lookup by code also takes a code page: code 0x05 is a on page 0 and txnnew on page
            // 1, and 0x2D likewise names two tags. A lookup by name ignores case, since SCREEN
            // finds 0x2B in every version.
            assertEquals("a", tml(v).getTagByCode(0x05, 0).getName());
            assertEquals("txnnew", tml(v).getTagByCode(0x05, 1).getName());
            assertEquals("span", tml(v).getTagByCode(0x2D, 0).getName());
            assertEquals("dynamic", tml(v).getTagByCode(0x2D, 1).getName());
            assertEquals(0x2B, tml(v).getTagByName("SCREEN").getCode());
            assertEquals("align", tml(v).getAttributeByCode(0x05, 0).getName());
        }
        // 0x83 is center in the attribute-value table, while the code 0x36 has no value there.
        assertEquals("center", tml(ConverterVersion.v6).getAttributeValueByCode(0x83, 0).getName());
        assertNull(tml(ConverterVersion.v6).getAttributeValueByCode(0x36, 0));
    }

    @Test
    public void attributeValuesAllowedUnderSomeAttributesOnly() {
        final TokenRepository r = tml(ConverterVersion.v6);
        // A value code applies only under the element and attribute pairs listed for it. no is
        // 0x89 for input volatile and select multiple but has no code under p align, and justify
        // has none there either.
        assertEquals(0x89, r.getAttributeValueByName("input", "volatile", "no").getCode());
        assertEquals(0x89, r.getAttributeValueByName("select", "multiple", "no").getCode());
        assertNull(r.getAttributeValueByName("p", "align", "no"));
        assertEquals(0xA3, r.getAttributeValueByName("link", "type", "text/tml").getCode());
        assertEquals(0xA3, r.getAttributeValueByName("link", "href", "text/tml").getCode());
        assertNull(r.getAttributeValueByName("p", "align", "justify"));
    }

    @Test
    public void schemaByNamespaceInOrder() {
        final TokenRepository r = tml(ConverterVersion.v6);
        // getSchema picks the schema from the namespaces in the document bytes. With a log wrapper
        // in the alnolix log_post namespace, the nested tml namespace decides, while the old
        // log_post namespace maps to its own schema.
        assertEquals("tml_post.xsd", r.getSchema("<tmlpost xmlns='http://www.alnolix.com/tml_post'/>".getBytes()));
        assertEquals("tml.xsd", r.getSchema("<tml xmlns='http://www.alnolix.com/tml'/>".getBytes()));
        assertEquals("tml_old.xsd", r.getSchema("<tml xmlns='http://www.ingenico.co.uk/tml'/>".getBytes()));
        assertEquals("tml.xsd", r.getSchema(
                "<log xmlns='http://www.alnolix.com/log_post'><tml xmlns='http://www.alnolix.com/tml'/></log>".getBytes()));
        assertEquals("log_post_old.xsd", r.getSchema("<log xmlns='http://www.ingenico.co.uk/log_post'/>".getBytes()));
        // A document with no known namespace, or null bytes, gives null rather than an exception.
        assertNull(r.getSchema("<html/>".getBytes()));
        assertNull(r.getSchema(null));
    }

    private static byte[] encode(String xml) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call builds a new Encoder from the system properties configuration and encodes with
        // the v6 TML table.
        new Encoder(SystemPropertiesConfiguration.getConfiguration())
                .encode(xml.getBytes("UTF-8"), out, tml(ConverterVersion.v6), ConverterVersion.v6);
        return out.toByteArray();
    }

    @Test
    public void encodesTmlWithTokensInlineStringsAndPageSwitch() throws Exception {
        // Worked trace: screen is 0xEB, that is 0x2B | 0x80 | 0x40, and its attribute 0x19 takes
        // the inline s1. p is 0xE5 with align 0x05 and value center 0x83. The newline and indent
        // before p vanish. The euro sign becomes entity 0x20AC = 8364, written as 0xC1 0x2C (65 *
        // 128 + 44).
        final byte[] wbxml = encode("<tml xmlns=\"http://www.alnolix.com/tml\"><screen id=\"s1\">\n"
                + "  <p align=\"center\">Hello \u20ac</p><txnnew/></screen></tml>");
        assertArrayEquals(new byte[] {
            0x03, 0x01, 0x04, 0x00,                                    // WBXML 1.3, ISO-8859-1
            0x77,                                                      // tml, content
            (byte) 0xEB, 0x19, 0x03, 's', '1', 0x00, 0x01,             // screen id="s1"
            (byte) 0xE5, 0x05, (byte) 0x83, 0x01,                      // p align=center
            0x03, 'H', 'e', 'l', 'l', 'o', ' ', 0x00, 0x02, (byte) 0xC1, 0x2C, 0x01,
            0x00, 0x01, 0x05,                                          // page 1, txnnew
            0x01, 0x01}, wbxml);
    }

    /** The WBXML header, then the body. */
    private static byte[] wbxml(int... body) {
        // Prepends the four header bytes to the body, narrowing each int to a byte so that values
        // above 0x7F can be given without casts.
        final byte[] bytes = {0x03, 0x01, 0x04, 0x00};
        final byte[] all = java.util.Arrays.copyOf(bytes, bytes.length + body.length);
        for (int i = 0; i < body.length; i++) {
            all[bytes.length + i] = (byte) body[i];
        }
        return all;
    }

    @Test
    public void inlineTextAroundPageSwitchesEntitiesAndAttributes() throws Exception {
        // The open string is terminated before the switch to page 1.
        assertArrayEquals(wbxml(0x65, 0x03, 'P', 'a', 'y', 0x00, 0x00, 0x01, 0x05, 0x03, 'n', 'o', 'w', 0x00, 0x01),
                encode("<p>Pay<txnnew/>now</p>"));
        // Blanks between references are text, also where whitespace-only text is dropped.
        assertArrayEquals(wbxml(0x6B, 0x03, 'a', ' ', '&', ' ', '<', ' ', 'b', 0x00, 0x01),
                encode("<screen>a &amp; &lt; b</screen>"));
        // Character references that fit ISO-8859-1, here 233 and 232, are written as the plain
        // bytes 0xE9 and 0xE8 inside the string rather than as entities.
        assertArrayEquals(wbxml(0x6B, 0x03, 0xE9, ' ', 0xE8, 0x00, 0x01), encode("<screen>&#233; &#232;</screen>"));
        // One entity of the code point for a character outside the BMP.
        assertArrayEquals(wbxml(0x65, 0x02, 0x87, 0xEC, 0x00, 0x01), encode("<p>\uD83D\uDE00</p>"));
        // class, then the entity of the euro sign and the rest as a string.
        assertArrayEquals(wbxml(0xA5, 0x0F, 0x02, 0xC1, 0x2C, 0x03, '5', 0x00, 0x01), encode("<p class=\"\u20ac5\"/>"));
    }

    @Test
    public void unknownElementAttributeOrNamespaceFails() throws Exception {
        // Each case pairs bad input with the text its SAXException message must contain: the
        // unknown element, attribute or namespace.
        final String[][] cases = {
            {"<tml><blink/></tml>", "blink"},
            {"<tml><p colour=\"red\"/></tml>", "colour"},
            {"<tml xmlns=\"http://example.com/other\"/>", "http://example.com/other"},
        };
        for (String[] c : cases) {
            try {
                encode(c[0]);
                fail("encoded " + c[0]);
            } catch (SAXException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(c[1]));
            }
        }
    }
}
