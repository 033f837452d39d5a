package com.alnolix.oegw.conv.util;

import com.alnolix.oegw.conv.http.binary.Constants;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes the basic values of the binary HTTP form. Every write returns the number of
 * bytes written.
 */
public class ByteStreamUtils
{
    private static final String CHARSET = "ISO-8859-1";

    /**
     * Reads one unsigned byte.
     * @throws EOFException at the end of the stream
     */
    public static int readUInt8(InputStream in) throws IOException
    {
        int b = in.read();
        if(b < 0)
        {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Writes 7 bits a byte, most significant first; the high bit marks that more bytes follow.
     * For example, 300 gives 0x82 0x2C.
     */
    public static int writeUIntVar(OutputStream out, int value) throws IOException
    {
        int length = 1;
        while(length < Constants.MAX_UINTVAR_LENGTH && (value >>> (7 * length)) != 0)
        {
            length++;
        }
        for(int i = length - 1; i > 0; i--)
        {
            out.write(((value >>> (7 * i)) & 0x7f) | 0x80);
        }
        out.write(value & 0x7f);
        return length;
    }

    /**
     * @throws IOException if the value runs over Constants.MAX_UINTVAR_LENGTH bytes
     */
    public static int readUIntVar(InputStream in) throws IOException
    {
        int value = 0;
        for(int i = 0; i < Constants.MAX_UINTVAR_LENGTH; i++)
        {
            int b = readUInt8(in);
            value = (value << 7) | (b & 0x7f);
            if((b & 0x80) == 0)
            {
                return value;
            }
        }
        throw new IOException("Uintvar longer than " + Constants.MAX_UINTVAR_LENGTH + " bytes");
    }

    /**
     * Writes a value below 128 as one byte with the high bit set, any other as a length byte
     * followed by its big-endian bytes.
     */
    public static int writeInteger(OutputStream out, long value) throws IOException
    {
        if(value >= 0 && value < 128)
        {
            out.write((int) value | 0x80);
            return 1;
        }
        int length = 1;
        while(length < 8 && (value >>> (8 * length)) != 0)
        {
            length++;
        }
        out.write(length);
        for(int i = length - 1; i >= 0; i--)
        {
            out.write((int) (value >>> (8 * i)));
        }
        return length + 1;
    }

    public static long readInteger(InputStream in) throws IOException
    {
        int first = readUInt8(in);
        if((first & 0x80) != 0)
        {
            return first & 0x7f;
        }
        long value = 0;
        for(int i = 0; i < first; i++)
        {
            value = (value << 8) | readUInt8(in);
        }
        return value;
    }

    /**
     * Writes the text's bytes and Constants.END_OF_STRING. A text whose first byte is 128 or more
     * gets Constants.QUOTE before it.
     */
    public static int writeCString(OutputStream out, String value) throws IOException
    {
        byte[] bytes = value.getBytes(CHARSET);
        int length = bytes.length + 1;
        if(bytes.length > 0 && (bytes[0] & 0x80) != 0)
        {
            out.write(Constants.QUOTE);
            length++;
        }
        out.write(bytes);
        out.write(Constants.END_OF_STRING);
        return length;
    }

    /**
     * Reads up to Constants.END_OF_STRING, dropping a leading Constants.QUOTE.
     */
    public static String readCString(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b = readUInt8(in);
        if(b == Constants.QUOTE)
        {
            b = readUInt8(in);
        }
        while(b != Constants.END_OF_STRING)
        {
            buf.write(b);
            b = readUInt8(in);
        }
        return buf.toString(CHARSET);
    }

    /**
     * Writes an HTTP date (RFC 1123) as its seconds since 1970, coded as writeInteger does.
     */
    public static int encodeDate(OutputStream out, String httpDate) throws ParseException, IOException
    {
        Date date = httpDateFormat().parse(httpDate);
        return writeInteger(out, date.getTime() / 1000);
    }

    /**
     * @return the HTTP date (RFC 1123, GMT) of a date written by encodeDate
     */
    public static String decodeDate(InputStream in) throws IOException
    {
        return httpDateFormat().format(new Date(readInteger(in) * 1000));
    }

    private static SimpleDateFormat httpDateFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
