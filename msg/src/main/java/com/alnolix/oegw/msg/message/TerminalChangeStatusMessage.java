/*
 * Builds a TerminalChangeStatusMessage event with the login name as user and the terminal's
 * TerminalHandler description as body.
 */
package com.alnolix.oegw.msg.message;

import com.alnolix.oegw.msg.data.TerminalHandler;

public class TerminalChangeStatusMessage extends EventMessage {    
    public TerminalChangeStatusMessage(String loginName, TerminalHandler terminal) {
        super("TerminalChangeStatusMessage");
        fillUserRelatedHeaderValues(loginName);
        setBody(TerminalHandler.getDescription(terminal));
    }
}
