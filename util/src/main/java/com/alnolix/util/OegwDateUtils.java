package com.alnolix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers shared by the gateway modules.
 */
public class OegwDateUtils {

    /**
     * A date whose text reads in GMT, whatever the default time zone is.
     */
    private static class GmtDate extends Date {

        private static final long serialVersionUID = 1L;

        GmtDate(long time) {
            super(time);
        }

        @Override
        public String toString() {
            final SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.format(this);
        }
    }

    /**
     * Returns the current time.
     *
     * @return the current time, its text in GMT
     */
    public static Date getCurrentTimeGMT() {
        return new GmtDate(System.currentTimeMillis());
    }
}
