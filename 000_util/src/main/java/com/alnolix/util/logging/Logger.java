package com.alnolix.util.logging;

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

    public void fine(String message) {
        logger.fine(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warning(String message) {
        logger.warning(message);
    }

    public void severe(String message) {
        logger.severe(message);
    }
}
