package d.a.a;

import b.ad;

import java.lang.reflect.Type;

/**
 * Stand-in for the REST client's Gson converter factory: makes the c_2 body reader for a type.
 */
public final class a_2 extends d.e.a_2 {
    private final com.google.gson.e gson;

    public a_2(com.google.gson.e gson) {
        this.gson = gson;
    }

    @Override
    public d.e<ad, ?> a(Type type) {
        return new c_2<>(gson, gson.a(type));
    }
}
