package com.alnolix.util.password;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads a password at a prompt.
 */
public class PasswordField {

    /**
     * Prints the prompt and reads a line, without echo when a console exists, else from standard
     * input.
     *
     * @return the line read
     * @throws EOFException at the end of the input
     */
    public static String readPassword(String prompt) throws IOException {
        final Console console = System.console();
        if (console != null) {
            final char[] password = console.readPassword("%s", prompt);
            if (password == null) {
                throw new EOFException();
            }
            return new String(password);
        }
        System.out.print(prompt);
        System.out.flush();
        // Read byte by byte, so nothing past this line is taken from standard input.
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = System.in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b < 0 && line.size() == 0) {
            throw new EOFException();
        }
        return line.toString();
    }
}
