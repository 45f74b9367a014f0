package api;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** The body of an APK download and its connection; the caller closes it. */
public final class ApkStream implements Closeable {
    public final InputStream stream;
    public final HttpURLConnection connection;

    public ApkStream(InputStream stream, HttpURLConnection connection) {
        this.stream = stream;
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        try {
            stream.close();
        } finally {
            connection.disconnect();
        }
    }
}
