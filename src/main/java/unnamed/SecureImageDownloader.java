/*
 * Image downloader that behaves like BaseImageDownloader but installs a custom SSL socket factory
 * on HTTPS connections. One SecureSocketFactory is built at construction and reused for every
 * connection.
 */
package unnamed;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Similar to {@link BaseImageDownloader} but will also handle secure connections.
 * Specifically, within {@link #createConnection(String, Object)}, we will set a
 * {@link SSLSocketFactory} if the connection is SSL.
 */
public class SecureImageDownloader extends BaseImageDownloader {

    private final SSLSocketFactory sslSocketFactory;

    public SecureImageDownloader(Context context) {
        super(context);
        sslSocketFactory = createSslSocketFactory();
    }

    /**
     * If construction throws, the error is logged and null is returned. HTTPS connections then
     * keep whatever socket factory the base class gave them.
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            return new SecureSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            LogFacade.error("Error while initializing SSLSocketFactory for SecureImageDownloader (" + e.getMessage() + ")");
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected HttpURLConnection createConnection(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(imageUri, extra);

        // Plain HTTP connections, and every connection when the factory is null, are returned
        // exactly as the base class built them.
        if (conn instanceof HttpsURLConnection && sslSocketFactory != null) {
            HttpsURLConnection sslConnection = (HttpsURLConnection) conn;
            sslConnection.setSSLSocketFactory(sslSocketFactory);
        }

        return conn;
    }
}
