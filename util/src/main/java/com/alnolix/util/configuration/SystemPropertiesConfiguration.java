package com.alnolix.util.configuration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings held in the system properties, loaded there from a properties file.
 */
public class SystemPropertiesConfiguration implements Configuration {

    private static final SystemPropertiesConfiguration instance = new SystemPropertiesConfiguration();

    private SystemPropertiesConfiguration() {
    }

    /**
     * Reads a properties file into the system properties.
     *
     * @param file the properties file
     * @throws IOException if the file is missing or unreadable
     */
    public static void load(String file) throws IOException {
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        for (String key : properties.stringPropertyNames()) {
            System.setProperty(key, properties.getProperty(key));
        }
    }

    public static SystemPropertiesConfiguration getConfiguration() {
        return instance;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        final String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
