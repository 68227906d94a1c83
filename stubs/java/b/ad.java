package b;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the HTTP client's response body: its content as a reader.
 */
public class ad implements Closeable {
    private final InputStream stream;

    public ad(InputStream stream) {
        this.stream = stream;
    }

    /** The body's reader. */
    public Reader e() {
        return new InputStreamReader(stream, StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
