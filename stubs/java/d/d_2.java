package d;

/**
 * Stand-in for the REST client's callback, called on the main thread.
 */
public interface d_2<T> {
    void a(b_2<T> call, l<T> response);

    void a(b_2<T> call, Throwable t);
}
