/*
 * Adds a method and a URI, unchecked and null until set, to the ordered header map that
 * HTTPMessage keeps.
 */
package com.alnolix.util.http;

/**
 * An HTTP request: method, URI and headers.
 */
public class HTTPRequest extends HTTPMessage {

    private String method;
    private String uri;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }
}
