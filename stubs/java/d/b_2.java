package d;

import android.os.Handler;
import android.os.Looper;

import b.ad;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the REST client's call: a(callback) runs the GET off the main thread with the
 * platform's HttpURLConnection and calls back on the main thread.
 */
public class b_2<T> {
    private final URL url;
    private final e<ad, T> converter;

    b_2(URL url, e<ad, T> converter) {
        this.url = url;
        this.converter = converter;
    }

    public void a(final d_2<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final l<T> response = new l<>(execute());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(b_2.this, response);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(b_2.this, e);
                        }
                    });
                }
            }
        }).start();
    }

    private T execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            return converter.a(new ad(in));
        } finally {
            connection.disconnect();
        }
    }
}
