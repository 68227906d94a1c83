package d;

import b.ad;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Stand-in for the REST client's converter, from F to T.
 */
public interface e<F, T> {
    T a(F value) throws IOException;

    /** Makes the body converter for a method's return type. */
    abstract class a_2 {
        public abstract e<ad, ?> a(Type type);
    }
}
