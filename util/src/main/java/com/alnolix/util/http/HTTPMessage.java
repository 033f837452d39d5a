package com.alnolix.util.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The headers of a request or a response, in the order they were added.
 */
public abstract class HTTPMessage {

    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

    /**
     * Sets a header, replacing its earlier values.
     */
    public void setHeader(String name, String value) {
        headers.remove(name);
        addHeader(name, value);
    }

    /**
     * Adds a value to a header.
     */
    public void addHeader(String name, String value) {
        headers.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
    }

    /**
     * @return each header name with its values
     */
    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
