/*
 * Answers JAAS callbacks from standard input. For each callback in array order it prints the
 * prompt, reads one line and stores it as the name or as the password characters.
 */
package com.alnolix.oegw.ldap;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the login name and password callbacks with lines read from standard input, printing
 * their prompts.
 */
public class ReaderCallbackHandler implements CallbackHandler {

    /**
     * One reader serves the handler for its whole life, so lines it has buffered ahead of time
     * remain available to later handle calls.
     */
    private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

    private String readLine(String prompt) throws IOException {
        System.out.print(prompt);
        System.out.flush();
        final String line = reader.readLine();
        if (line == null) {
            // End of input raises EOFException instead of storing a null name or password.
            throw new EOFException("No input for " + prompt.trim());
        }
        return line;
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                final NameCallback name = (NameCallback) callback;
                name.setName(readLine(name.getPrompt()));
            } else if (callback instanceof PasswordCallback) {
                final PasswordCallback password = (PasswordCallback) callback;
                password.setPassword(readLine(password.getPrompt()).toCharArray());
            } else {
                // Any other callback type ends handling. Callbacks earlier in the array have
                // already been filled by then.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
