package com.alnolix.util.http;

/**
 * An HTTP response: status code and headers.
 */
public class HTTPResponse extends HTTPMessage {

    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
