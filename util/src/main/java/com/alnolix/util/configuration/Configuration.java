package com.alnolix.util.configuration;

/**
 * Read access to the gateway settings.
 */
public interface Configuration {

    /**
     * @param key the setting name
     * @param defaultValue returned when the setting is missing
     * @return the setting as a boolean
     */
    boolean getBoolean(String key, boolean defaultValue);
}
