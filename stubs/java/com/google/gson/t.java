package com.google.gson;

import java.io.IOException;

/**
 * Stand-in for Gson's type adapter; it hands on to the real Gson's TypeAdapter.
 */
public class t<T> {
    private final TypeAdapter<T> adapter;

    t(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /** Reads one value. */
    public T b(com.google.gson.c.a_2 in) throws IOException {
        return adapter.read(in);
    }
}
