package com.alnolix.oegw.activitylog;

import com.alnolix.util.OegwDateUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The PatternFormat class is a helper class to be used to create a formatted
 * output of the log record entries.
 *
 */
public class PatternFormat {

    /**
     * The char used to identify a format entry
     */
    private static final char REPLACE_CHAR = '%';

    /**
     * Each entry string is built from its char constant, so the parser and format stay in step
     * when a letter changes.
     */
    private static final String REPLACE_STR = String.valueOf(REPLACE_CHAR);

    /**
     * The char identifying the date entry
     */
    private static final char DATE_CHAR = 'd';

    private static final String DATE_STR = String.valueOf(DATE_CHAR);

    /**
     * The string identifier of the date
     */
    public static final String DATE_ENTRY = PatternFormat.REPLACE_STR + PatternFormat.DATE_STR;

    /**
     * The char identifying the originator entry
     */
    private static final char ORIGINATOR_CHAR = 'o';

    private static final String ORIGINATOR_STR = String.valueOf(ORIGINATOR_CHAR);

    /**
     * The string identifier of the originator
     */
    public static final String ORIGINATOR_ENTRY = PatternFormat.REPLACE_STR + PatternFormat.ORIGINATOR_STR;

    /**
     * The char identifying the IP address entry
     */
    private static final char IP_CHAR = 'i';

    private static final String IP_STR = String.valueOf(IP_CHAR);

    /**
     * The string identifier of the IP address
     */
    public static final String IP_ENTRY = PatternFormat.REPLACE_STR + PatternFormat.IP_STR;

    /**
     * The char identifying the session entry
     */
    private static final char SESSION_CHAR = 's';

    private static final String SESSION_STR = String.valueOf(SESSION_CHAR);

    /**
     * The string identifier of the Session
     */
    public static final String SESSION_ENTRY = PatternFormat.REPLACE_STR + PatternFormat.SESSION_STR;

    /**
     * The char identifying the severity entry
     */
    private static final char SEVERITY_CHAR = 'v';

    private static final String SEVERITY_STR = String.valueOf(SEVERITY_CHAR);

    /**
     * The string identifier of the severity
     */
    public static final String SEVERITY_ENTRY = PatternFormat.REPLACE_STR + PatternFormat.SEVERITY_STR;

    /**
     * The char identifying the status entry
     */
    private static final char STATUS_CHAR = 't';

    private static final String STATUS_STR = String.valueOf(STATUS_CHAR);

    /**
     * The string identifier of the status
     */
    public static final String STATUS_ENTRY = PatternFormat.REPLACE_STR + PatternFormat.STATUS_STR;

    /**
     * The char identifying the component entry
     */
    private static final char COMPONENT_CHAR = 'c';

    private static final String COMPONENT_STR = String.valueOf(COMPONENT_CHAR);

    /**
     * The string identifier of a component
     */
    public static final String COMPONENT_ENTRY = PatternFormat.REPLACE_STR + PatternFormat.COMPONENT_STR;

    /**
     * The char identifying the activity entry
     */
    private static final char ACTIVITY_CHAR = 'a';

    private static final String ACTIVITY_STR = String.valueOf(ACTIVITY_CHAR);

    /**
     * The string identifier of an activity
     */
    public static final String ACTIVITY_ENTRY = PatternFormat.REPLACE_STR + PatternFormat.ACTIVITY_STR;

    /**
     * The char identifying the message entry
     */
    private static final char MESSAGE_CHAR = 'm';

    private static final String MESSAGE_STR = String.valueOf(MESSAGE_CHAR);

    /**
     * The string identifier of a message
     */
    public static final String MESSAGE_ENTRY = PatternFormat.REPLACE_STR + PatternFormat.MESSAGE_STR;

    /**
     * The char identifying the new line entry
     */
    private static final char NEWLINE_CHAR = 'n';

    private static final String NEWLINE_STR = String.valueOf(NEWLINE_CHAR);

    /**
     * The string identifier of a new line
     */
    public static final String NEWLINE_ENTRY = PatternFormat.REPLACE_STR + PatternFormat.NEWLINE_STR;

    /**
     * Holder of the parsed pattern keys, i.e.
     * <code>%a</code> will have a value of "%" + ACTIVITY_STR
     */
    private final List<String> parsedPatternKeys;

    /**
     * Holder of the parsed pattern values
     */
    private final List<String> parsedPatternValues;

    /**
     * Create a PatternFormat by using the given pattern format string
     *
     * @param pattern The format of the string representing the record entry
     *                fields. The format is similar to printf pattern
     *                <p/>
     *                The pattern can contain tokens prefixed by % character
     *                resolved as:
     *                <ul>
     *                <li>%d - DATE</li>
     *                <li>%o - ORIGINATOR</li>
     *                <li>%i - IP</li>
     *                <li>%s - SESSION</li>
     *                <li>%v - SEVERITY</li>
     *                <li>%t - STATUS</li>
     *                <li>%c - COMPONENT</li>
     *                <li>%a - ACTIVITY</li>
     *                <li>%m - MESSAGE</li>
     *                <li>%n - new line</li>
     *                <li>%% - %</li>
     *                <li>a trailing % - nothing, it is omitted</li>
     *                </ul>
     *                Any other letter used in combination with '%' will
     *                result in an Exception
     * @throws IllegalArgumentException if the pattern is not valid
     */
    public PatternFormat(String pattern) throws IllegalArgumentException {
        if (pattern == null) throw new
                IllegalArgumentException("Pattern is not defined");
        // Keys and values are parallel lists. A literal text is stored as the same String instance
        // in both; a token is stored with a null value. format depends on this identity.
        List<String> parsedPatternKeys = new LinkedList<String>();
        List<String> parsedPatternValues = new LinkedList<String>();
        // True right after an unpaired '%', meaning the next char is a directive.
        boolean wasReplaceChar = false;
        StringBuffer regularText = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == REPLACE_CHAR) {
                // "%%" puts a literal '%' into the pending text and ends the directive.
                if (wasReplaceChar) {
                    regularText.append(REPLACE_CHAR);
                    wasReplaceChar = false;
                    continue;
                } else {
                    wasReplaceChar = true;
                    continue;
                }
            } else
            if (wasReplaceChar) {
                // Pending literal text is stored before the token so that output order follows the
                // pattern. For example, "%d [%v] %m%n" gives the keys "%d", " [", "%v", "] ",
                // "%m", "%n".
                if ((c == DATE_CHAR || c == ORIGINATOR_CHAR || c == IP_CHAR ||
                        c == SESSION_CHAR || c == STATUS_CHAR || c == SEVERITY_CHAR ||
                        c == COMPONENT_CHAR || c == ACTIVITY_CHAR ||
                        c == MESSAGE_CHAR || c == NEWLINE_CHAR) && (regularText.length() > 0)
                        ) {
                    String s = regularText.toString();
                    parsedPatternKeys.add(s);
                    parsedPatternValues.add(s);
                    regularText.setLength(0);
                }
                switch (c) {
                    case DATE_CHAR:
                        parsedPatternKeys.add(DATE_ENTRY);
                        parsedPatternValues.add(null);
                        wasReplaceChar = false;
                        break;
                    case ORIGINATOR_CHAR:
                        parsedPatternKeys.add(ORIGINATOR_ENTRY);
                        parsedPatternValues.add(null);
                        wasReplaceChar = false;
                        break;
                    case IP_CHAR:
                        parsedPatternKeys.add(IP_ENTRY);
                        parsedPatternValues.add(null);
                        wasReplaceChar = false;
                        break;
                    case SESSION_CHAR:
                        parsedPatternKeys.add(SESSION_ENTRY);
                        parsedPatternValues.add(null);
                        wasReplaceChar = false;
                        break;
                    case STATUS_CHAR:
                        parsedPatternKeys.add(STATUS_ENTRY);
                        parsedPatternValues.add(null);
                        wasReplaceChar = false;
                        break;
                    case SEVERITY_CHAR:
                        parsedPatternKeys.add(SEVERITY_ENTRY);
                        parsedPatternValues.add(null);
                        wasReplaceChar = false;
                        break;
                    case COMPONENT_CHAR:
                        parsedPatternKeys.add(COMPONENT_ENTRY);
                        parsedPatternValues.add(null);
                        wasReplaceChar = false;
                        break;
                    case ACTIVITY_CHAR:
                        parsedPatternKeys.add(ACTIVITY_ENTRY);
                        parsedPatternValues.add(null);
                        wasReplaceChar = false;
                        break;
                    case MESSAGE_CHAR:
                        parsedPatternKeys.add(MESSAGE_ENTRY);
                        parsedPatternValues.add(null);
                        wasReplaceChar = false;
                        break;
                    case NEWLINE_CHAR:
                        parsedPatternKeys.add(NEWLINE_ENTRY);
                        parsedPatternValues.add(null);
                        wasReplaceChar = false;
                        break;
                    // Any other char after '%' is rejected, including upper-case forms of valid
                    // letters.
                    default:
                        throw new IllegalArgumentException("Invalid entry" +
                                " - " + REPLACE_CHAR + c);
                }
            } else {
                regularText.append(c);
            }
        }
        // Stores the text left after the last token. A trailing lone '%' leaves wasReplaceChar set
        // and is dropped silently. An empty pattern gives empty lists, and format then returns "".
        if (regularText.length() > 0) {
            String s = regularText.toString();
            parsedPatternKeys.add(s);
            parsedPatternValues.add(s);
            regularText.setLength(0);
        }
        // The lists cannot be modified after construction, and format only reads them.
        this.parsedPatternKeys = Collections.unmodifiableList(parsedPatternKeys);
        this.parsedPatternValues = Collections.unmodifiableList(parsedPatternValues);
    }

    /**
     * Format the given pattern using the provided arguments
     *
     * @param originator the originator of the action
     * @param ip         the originator network address
     * @param session    the session with which the action is associated
     * @param status     the status of the action
     * @param severity   the severity of the action
     * @param component  the component associated with the action
     * @param activity   the activity carried out
     * @param message    the message associated with the action
     * @return the String describing the action according to the provided
     *         pattern
     */
    public String format(Object originator, Object ip, Object session, Object status,
                         Object severity, Object component, Object activity, Object message) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parsedPatternKeys.size(); i++) {
            String k = parsedPatternKeys.get(i);
            // A null value always marks a token, never literal text.
            String v = parsedPatternValues.get(i);
            // plain text entries hold the same instance as key and value
            if (k == v) {
                // Identity is used here, not equals. The pattern "%%d" yields the literal text
                // "%d", which equals DATE_ENTRY; only the identity test keeps it literal.
                sb.append(v);
                continue;
            } else if (k.equals(DATE_ENTRY)) {
                // The date is taken from the clock when format runs, not passed in by the caller.
                sb.append(OegwDateUtils.getCurrentTimeGMT());
                continue;
            } else if (k.equals(ORIGINATOR_ENTRY)) {
                // A null argument is appended as the text "null", as StringBuffer.append(Object)
                // does.
                sb.append(originator);
                continue;
            } else if (k.equals(IP_ENTRY)) {
                sb.append(ip);
                continue;
            } else if (k.equals(SESSION_ENTRY)) {
                sb.append(session);
                continue;
            } else if (k.equals(STATUS_ENTRY)) {
                sb.append(status);
                continue;
            } else if (k.equals(SEVERITY_ENTRY)) {
                sb.append(severity);
                continue;
            } else if (k.equals(COMPONENT_ENTRY)) {
                sb.append(component);
                continue;
            } else if (k.equals(ACTIVITY_ENTRY)) {
                sb.append(activity);
                continue;
            } else if (k.equals(MESSAGE_ENTRY)) {
                sb.append(message);
                continue;
            } else if (k.equals(NEWLINE_ENTRY)) {
                // The separator of the running platform is read on every call.
                sb.append(System.getProperty("line.separator"));
                continue;
            }
        }
        return sb.toString();
    }
}
