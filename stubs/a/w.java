// Stand-in for OkHttp's client under its obfuscated name (a.w = OkHttpClient, a.w.a_2 = Builder).
// It only carries the timeouts; the Glide stand-in fetches through HttpURLConnection with them.
package a;

import java.util.concurrent.TimeUnit;

public class w {
    public final int connectTimeoutMillis;
    public final int readTimeoutMillis;

    w(a_2 builder) {
        connectTimeoutMillis = builder.connectTimeoutMillis;
        readTimeoutMillis = builder.readTimeoutMillis;
    }

    public static class a_2 {
        int connectTimeoutMillis = 10000;
        int readTimeoutMillis = 10000;

        /** Connect timeout. */
        public a_2 a(long timeout, TimeUnit unit) {
            connectTimeoutMillis = (int) unit.toMillis(timeout);
            return this;
        }

        /** Write timeout; requests here send no body. */
        public a_2 b(long timeout, TimeUnit unit) {
            return this;
        }

        /** Read timeout. */
        public a_2 c(long timeout, TimeUnit unit) {
            readTimeoutMillis = (int) unit.toMillis(timeout);
            return this;
        }

        /** Builds the client. */
        public w a() {
            return new w(this);
        }
    }
}
