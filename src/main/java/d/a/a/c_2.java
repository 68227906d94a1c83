package d.a.a;

import b.ad;

import com.google.gson.t;

import d.e;

import java.io.IOException;

/**
 * Reads a response body as JSON with the given Gson type adapter.
 */
final class c_2<T> implements e<ad, T> {

    /**
     * The Gson instance creates the reader; the adapter does the parsing.
     */
    private final com.google.gson.e a;
    private final t<T> b;

    c_2(com.google.gson.e gson, t<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public T a(ad value) throws IOException {
        com.google.gson.c.a_2 jsonReader = a.a(value.e());
        // The finally block closes the body whether parsing returns or throws.
        try {
            return this.b.b(jsonReader);
        } finally {
            value.close();
        }
    }
}
