/*
 * Maps three Cache-Control forms to one directive byte each, and for max-age an integer from
 * ByteStreamUtils follows that byte. readValue turns the same bytes back into text, so the
 * directive constants here must match on both sides. The header code is written only once a value
 * is known to be encodable.
 */
package com.alnolix.oegw.conv.http.binary.header;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger;
import com.alnolix.oegw.conv.http.binary.Constants;
import com.alnolix.oegw.conv.util.ByteStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheControlHeader extends Header {
	public final static int NO_CACHE = 0x80;
	public final static int MAX_AGE = 0x82;
	public final static int MUST_REVALIDATE = 0x89;

	public CacheControlHeader() {
		super(Constants.FIELDNAME_Cache_Control, "Cache-Control");
	}

	/**
	 * Only no-cache, must-revalidate and max-age=N are encoded. Any other value, such as a list of
	 * directives, is logged and writes nothing, not even the header code, and returns 0.
	 */
	public int writeValue(OutputStream out, String value, boolean writeCode) throws IOException, HeaderFormatException {
		int length = 0;
		if ("no-cache".equals(value)) {
			if (writeCode) {
				out.write(code | 0x80);
			}
			out.write(NO_CACHE);
			length++;
		} else if ("must-revalidate".equals(value)) {
			if (writeCode) {
				out.write(code | 0x80);
			}
			out.write(MUST_REVALIDATE);
			length++;
		} else if (value.matches("max-age=[0-9]{1,18}")) {
			if (writeCode) {
				out.write(code | 0x80);
			}
			out.write(MAX_AGE);
			length++;
			// Skips the eight characters of "max-age=". For "max-age=300" this writes 0x82 and
			// then 300, and the count is 1 plus the integer's byte count.
			long delta = Long.parseLong(value.substring(8));
			length += ByteStreamUtils.writeInteger(out, delta);
		} else {
			if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.DEBUG)) {
				ActivityLogHelper.log(ActivityLogger.EventSeverity.DEBUG, ActivityLogger.EventStatus.Success, "[Converter]", "writeValue", "Skipping header 'Cache-Control' with value '" + value + "'");
			}
		}
		return length;
	}

	public String readValue(InputStream in) throws IOException {
		// A byte other than the three directives, or -1 at end of stream, gives null, and no
		// further bytes are read.
		int value = in.read();
		String strValue;
		switch (value) {
		case NO_CACHE:
			strValue = "no-cache";
			break;
		case MAX_AGE:
			strValue = "max-age=";
			long delta = ByteStreamUtils.readInteger(in);
			strValue += delta;
			break;
		case MUST_REVALIDATE:
			strValue = "must-revalidate";
			break;
		default:
			strValue = null;
		}
		return strValue;
	}
}
