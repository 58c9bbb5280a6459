package com.github.eldano.dcap.store;

/**
 * A search for commits, sent as JSON by RemoteClient; it holds no criteria.
 */
public class Query {
}
