package com.alnolix.util.configuration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a terminal can handle: its image palette and the converter release it speaks.
 */
public class TerminalCapabilities {

    /**
     * Image palettes: 256 colours, black and white, colour.
     */
    public enum Palette {
        tel, uc32bw, uc32color
    }

    /**
     * Converter releases, oldest first: v1 = 3.0.0.x, v2 = 3.0.1.x, v3 = 3.0.2.x, v4 = 3.1.0.x,
     * v5 = 3.1.1.x to 3.1.4.x, v6 = 3.1.5.x and later.
     */
    public enum ConverterVersion {
        v1, v2, v3, v4, v5, v6;

        public boolean greaterEquals(ConverterVersion v) {
            return compareTo(v) >= 0;
        }
    }

    /** The first dotted release number, e.g. 3.1.5 in "Terminal/3.1.5.2 (ICT250)". */
    private static final Pattern RELEASE = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");

    /**
     * Finds the converter release of a terminal from its User-Agent.
     *
     * @param userAgent the User-Agent header value
     * @return the converter version
     * @throws UnknownMigrationVersionException if the User-Agent carries no known release
     */
    public static ConverterVersion getUserAgentProtocol(String userAgent)
            throws UnknownMigrationVersionException {
        final Matcher m = RELEASE.matcher(userAgent == null ? "" : userAgent);
        if (m.find()) {
            final int major = Integer.parseInt(m.group(1));
            final int minor = Integer.parseInt(m.group(2));
            final int patch = Integer.parseInt(m.group(3));
            if (major == 3 && minor == 0 && patch <= 2) {
                return ConverterVersion.values()[patch];
            }
            if (major == 3 && minor == 1) {
                return patch == 0 ? ConverterVersion.v4 : patch < 5 ? ConverterVersion.v5 : ConverterVersion.v6;
            }
            if (major > 3 || (major == 3 && minor > 1)) {
                return ConverterVersion.v6;
            }
        }
        throw new UnknownMigrationVersionException("Unknown converter release in User-Agent: " + userAgent);
    }
}
