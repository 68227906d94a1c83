package com.google.gson.c;

import com.google.gson.stream.JsonReader;

import java.io.Reader;

/**
 * Stand-in for Gson's JSON reader: the real com.google.gson.stream.JsonReader.
 */
public class a_2 extends JsonReader {
    public a_2(Reader in) {
        super(in);
    }
}
