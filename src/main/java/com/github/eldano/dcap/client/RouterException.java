/*
 * Unchecked error that Router throws when a client call fails or waiting is interrupted.
 */
package com.github.eldano.dcap.client;

public class RouterException extends RuntimeException {
    public RouterException(String message) {
        super(message);
    }

    public RouterException(String message, Exception e) {
        super(message, e);
    }
}
