/*
 * SSL socket factory for the cz.msebera HTTP client that adds public-key pinning to normal
 * certificate validation. Its trust manager first rejects null or empty chains and auth types
 * other than RSA or ECDHE_RSA. It then runs each platform default trust manager over the chain,
 * and finally requires the hex form of the leaf certificate's encoded public key to appear in
 * publicKeyHashes. Both createSocket overrides take their sockets from the SSLContext initialised
 * with this trust manager.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

public class PinnedSocketFactory extends SSLSocketFactory {

    SSLContext sslContext = SSLContext.getInstance("TLS");

    public PinnedSocketFactory(KeyStore keyStore, final Set<String> publicKeyHashes) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);

        X509TrustManager tm = new X509TrustManager() {

            private Set<String> publicKeys = publicKeyHashes;

            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }


            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                if (chain == null) {
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
                }

                if (chain.length <= 0) {
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
                }

                // Only RSA and ECDHE_RSA pass, compared case-insensitively; the later cast of the
                // leaf key to RSAPublicKey relies on this.
                if (null == authType || (!authType.equalsIgnoreCase("RSA") && !authType.equalsIgnoreCase("ECDHE_RSA"))) {
                    throw new CertificateException("checkServerTrusted: AuthType is not RSA");
                }

                try {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
                    // Initialising with a null KeyStore loads the system's default trust anchors.
                    trustManagerFactory.init((KeyStore) null);

                    for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                        // From API 24, the X509TrustManagerExtensions variant is used, with an
                        // empty host name.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                            (new X509TrustManagerExtensions((X509TrustManager) trustManager)).checkServerTrusted(chain, authType, "");
                        else {
                            ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                        }

                    }


                } catch (Exception e) {
                    // Any failure, including a rejection by a default trust manager, is rethrown
                    // as a CertificateException.
                    throw new CertificateException(e);
                }

                RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();
                // Signum 1 reads the bytes as a positive number, and toString(16) gives lowercase
                // hex without leading zeros. The lookup below uppercases it, so publicKeys must
                // hold uppercase hex of the full encoded key; for example, bytes 0x0A 0xFF become
                // "aff" and then "AFF".
                String encoded = new BigInteger(1 /* positive */, pubkey.getEncoded()).toString(16);


                if (null != publicKeys) {
                    final boolean expected = publicKeys.contains(encoded.toUpperCase());

                    if (!expected) {
                        throw new CertificateException("checkServerTrusted: Expected public key: "
                                + publicKeys + ", got public key:" + encoded);
                    }
                } else {
                    LogEventsUtils.logError(PinnedSocketFactory.class.getSimpleName(), "Public key set as null, so public key checking is disabled!");
                }

            }

            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layered sockets over an existing connection come from the pinned context, not from the
        // superclass.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
