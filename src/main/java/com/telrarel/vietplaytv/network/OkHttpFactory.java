/*
 * Builds OkHttp clients whose TLS layer uses the default platform trust store and which carry a
 * BASIC-level logging interceptor. A single shared instance exposes the builder method, and a
 * static helper returns true for any hostname and session. Building a client is self-contained:
 * any exception during trust-manager lookup or SSL setup yields a plain OkHttpClient instead.
 */
package com.telrarel.vietplaytv.network;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpFactory {
    public static final OkHttpFactory INSTANCE = new OkHttpFactory();

    private OkHttpFactory() {
    }

    /** Accepts every hostname. */
    public static boolean acceptAnyHostname(String hostname, SSLSession session) {
        return true;
    }

    /** Builds a client that uses the platform's certificate and hostname checks; falls back to a default client on failure. */
    public final OkHttpClient createUnsafeClient() {
        try {
            // The logger drops every message it receives, so nothing this interceptor logs at the
            // BASIC level set below is written anywhere.
            final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                }
            });
            httpLoggingInterceptor.level(HttpLoggingInterceptor.Level.BASIC);
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // The first X509TrustManager found is used, because OkHttp's sslSocketFactory overload
            // needs the same manager that the socket factory was built from.
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // No key managers are passed (null), so the client has no certificate of its own to
            // present; the context trusts exactly the manager picked above.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            return builder.sslSocketFactory(sslSocketFactory, trustManager).addInterceptor(httpLoggingInterceptor).build();
        } catch (Exception e) {
            // Any failure ends here, whether an unknown algorithm, an init error or the
            // missing-manager exception thrown above, and the default client returned has no
            // logging interceptor.
            return new OkHttpClient();
        }
    }
}
