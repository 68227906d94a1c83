package app.net.gson;

/**
 * Stand-in for the Gson converter factory's entry: a() gives the factory with a default Gson.
 */
public final class a_2 {
    public static d.e.a_2 a() {
        return new d.a.a.a_2(new com.google.gson.e());
    }
}
