package d;

/**
 * Stand-in for the REST client's response: a() is the converted body, or null when the server
 * answered with an error status.
 */
public class l<T> {
    private final T body;

    l(T body) {
        this.body = body;
    }

    public T a() {
        return body;
    }
}
