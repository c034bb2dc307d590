/*
 * Swaps one HTTPS connection's socket factory for a TLS one whose trust manager accepts any chain,
 * and separately sets that connection's host name verifier to the process-wide default.
 */
package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Used by HttpRequestTask when R.bool.ignoreSSL is set: every certificate is accepted on its connection; its host name is still checked.
 */
public final class SslUtils {
    public static void allowAllCertificates(HttpsURLConnection connection) {
        TrustManager[] trustAll = {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }};
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and random source leave those to the provider's defaults; only the
            // trust managers are replaced.
            context.init(null, trustAll, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            // On failure the connection keeps the socket factory it already had, and the error is
            // only logged, not rethrown.
            SdkLog.logError("SSL setup failed");
        }
    }

    public static void allowAllHostnames(HttpsURLConnection connection) {
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
}
