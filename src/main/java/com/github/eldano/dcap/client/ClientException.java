package com.github.eldano.dcap.client;

/**
 * Unchecked, like RouterException, so a client's failure needs no throws clause.
 */
public class ClientException extends RuntimeException {
    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Exception e) {
        super(message, e);
    }
}
