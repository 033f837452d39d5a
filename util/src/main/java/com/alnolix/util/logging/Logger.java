package com.alnolix.util.logging;

import java.util.logging.Level;

/**
 * A named logger writing through java.util.logging.
 */
public class Logger {

    /** The java.util.logging logger of the same name. */
    private final java.util.logging.Logger logger;

    private Logger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    /**
     * Obtains a logger.
     *
     * @param name the logger name, e.g. a class name or "systemOut"
     * @return the logger
     */
    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    /** Logs with the logger's name as the source, rather than this class. */
    private void log(Level level, String message) {
        logger.logp(level, logger.getName(), null, message);
    }

    public void fine(String message) {
        log(Level.FINE, message);
    }

    public void info(String message) {
        log(Level.INFO, message);
    }

    public void warning(String message) {
        log(Level.WARNING, message);
    }

    public void severe(String message) {
        log(Level.SEVERE, message);
    }
}
