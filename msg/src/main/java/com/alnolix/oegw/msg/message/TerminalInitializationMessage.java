/*
 * Builds a TerminalInitializationMessage event with the login name as user and the terminal's
 * TerminalHandler description as body.
 */
package com.alnolix.oegw.msg.message;

import com.alnolix.oegw.msg.data.TerminalHandler;

public class TerminalInitializationMessage extends EventMessage {
    public TerminalInitializationMessage(String loginName, TerminalHandler terminal) {
        super("TerminalInitializationMessage");
        fillUserRelatedHeaderValues(loginName);
        setBody(TerminalHandler.getDescription(terminal));
    }
}
