/*
 * Selects which client table a Router registration or lookup uses.
 */
package com.github.eldano.dcap.client;

public enum RouteDirection {
    IN,
    OUT,
    BOTH
}
