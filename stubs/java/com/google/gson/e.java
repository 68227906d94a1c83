package com.google.gson;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Stand-in for Gson; it hands on to the real Gson.
 */
public class e {
    private final Gson gson = new Gson();

    /** The adapter for a type. */
    @SuppressWarnings("unchecked")
    public <T> t<T> a(Type type) {
        return new t<>((TypeAdapter<T>) gson.getAdapter(TypeToken.get(type)));
    }

    /** A JSON reader over the given characters. */
    public com.google.gson.c.a_2 a(Reader reader) {
        return new com.google.gson.c.a_2(reader);
    }
}
