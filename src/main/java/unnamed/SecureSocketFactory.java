/*
 * SSLSocketFactory wrapper that makes each socket it creates offer TLS 1.2 and TLS 1.3 when the
 * platform supports them but has not enabled them by default. Socket creation is delegated to the
 * platform's default TLS context, and only the enabled-protocol list is changed afterwards.
 * install plugs the factory into an OkHttp client builder and pairs it with the system X509 trust
 * manager when exactly one is present.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class SecureSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    public SecureSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make init use the platform defaults,
        // so certificate checks follow the system trust store.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suite choices pass through from the delegate unchanged. Only protocol versions
        // are adjusted.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // Every createSocket variant goes through the delegate and then through enableModernTls.
        // The unconnected socket made here is adjusted before it is connected.
        return enableModernTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableModernTls(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableModernTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableModernTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableModernTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableModernTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Protocols that are already enabled stay enabled, and only missing supported versions are
     * appended. Non-SSL sockets come back untouched. Example: enabled [TLSv1, TLSv1.1] with
     * TLSv1.2 supported becomes [TLSv1, TLSv1.1, TLSv1.2].
     */
    private Socket enableModernTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> supportedProtocols = Arrays.asList(sslSocket.getSupportedProtocols());
            // Copied into a growable list because the list from Arrays.asList is fixed-size and
            // add would throw.
            List<String> enabledProtocols = new Vector<>(Arrays.asList(sslSocket.getEnabledProtocols()));

            addProtocolIfSupported(enabledProtocols, supportedProtocols, TlsVersion.TLS_1_2);
            addProtocolIfSupported(enabledProtocols, supportedProtocols, TlsVersion.TLS_1_3);

            sslSocket.setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
        }
        return socket;
    }

    /**
     * javaName is the protocol string the socket API expects, such as "TLSv1.2". A version missing
     * from the supported list is skipped, because setEnabledProtocols rejects unsupported names.
     */
    private void addProtocolIfSupported(List<String> enabledProtocols, List<String> supportedProtocols, TlsVersion version) {
        if (version != null
                && enabledProtocols != null
                && supportedProtocols != null
                && !enabledProtocols.contains(version.javaName())
                && supportedProtocols.contains(version.javaName())) {
            enabledProtocols.add(version.javaName());
        }
    }

    public static OkHttpClient.Builder install(OkHttpClient.Builder builder) {
        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's two-argument sslSocketFactory takes the trust manager explicitly. When the
            // platform returns anything other than a single X509 manager, the one-argument form is
            // used and OkHttp finds the trust manager on its own.
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                return builder.sslSocketFactory(new SecureSocketFactory(), trustManager);
            } else {
                LogFacade.error("Unexpected default trust managers: " + Arrays.toString(trustManagers) + "(falling back to deprecated default method)");
                return builder.sslSocketFactory(new SecureSocketFactory());
            }
        } catch (NoSuchAlgorithmException e) {
            // Each of the three setup errors is logged and printed the same way, and then control
            // falls through to return the builder unchanged.
            LogFacade.error("Error while setting SSLSocketFactory for OkHttpClient.Builder (" + e.getMessage() + ")");
            e.printStackTrace();
        } catch (KeyManagementException e) {
            LogFacade.error("Error while setting SSLSocketFactory for OkHttpClient.Builder (" + e.getMessage() + ")");
            e.printStackTrace();
        } catch (KeyStoreException e) {
            LogFacade.error("Error while setting SSLSocketFactory for OkHttpClient.Builder (" + e.getMessage() + ")");
            e.printStackTrace();
        }
        // If an exception occurred, return the unchanged builder
        return builder;
    }
}
