/*
 * Opens files by path through one process-wide instance created by init, which also creates the
 * StorageManager that resolves local paths. open2 downloads http/https URLs through a lazily built
 * OkHttp client that uses SecureSocketFactory's TLS setup. Any other path is resolved and tried in
 * this order: an AES-encrypted, an XOR-encoded and a plain file in app storage, then the same
 * three names in the package assets. Encrypted variants are read fully into memory and decoded
 * into a byte-array stream. Every public method except readString throws NullPointerException if
 * init has not run.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileFactory {
    /**
     * Set by init and replaced on each later call. Every static entry point reads it.
     */
    private static FileFactory instance;
    /**
     * Held weakly so the factory does not keep the Context alive. The asset lookups below depend
     * on get() still returning it.
     */
    private WeakReference<Context> contextRef;
    private int mode;
    /**
     * Built on the first remote open and reused for every later download.
     */
    private static OkHttpClient client;

    private FileFactory(Context context, int mode) {
        contextRef = new WeakReference<Context>(context);
        this.mode = mode;
        // Constructing StorageManager registers it as that class's static instance, which
        // openInput uses to resolve local paths. The object is not kept here.
        new StorageManager(context);
    }

    private static OkHttpClient getHttpClient() {
        if (client == null) {
            // SecureSocketFactory.install enables TLS 1.2/1.3 on the client's sockets where the
            // device supports them.
            client = SecureSocketFactory.install(new OkHttpClient.Builder()).build();
        }
        return client;
    }

    /**
     * Must run before any open. A second call replaces the instance and picks the storage
     * directory again.
     */
    public synchronized static void init(Context context, int mode) {
        instance = new FileFactory(context, mode);
    }

    // Opens a local, asset or remote (http/https) file
    // existsOnly: if true, return the raw stream without decrypting it
    public static InputStream open2(String path, boolean existsOnly) throws IOException {
        if (instance == null) {
            throw new NullPointerException("No File Factory instance has been created yet");
        }

        String normalizedPath;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            // Remote file, download it
            Request request = new Request.Builder().url(path).build();
            try {
                Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request));
                ResponseBody responseBody = response.body();
                InputStream is = null;
                // On a failed status or a missing body, the response is closed and null is
                // returned. On success the body stream stays open, and the caller must close it to
                // release the connection.
                if (responseBody != null && response.isSuccessful()) {
                    is = responseBody.byteStream();
                } else {
                    response.close();
                }
                return is;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // could be a relative path
            normalizedPath = resolvePath(path);

            // try AES encryption first
            try {
                InputStream is = StorageManager.openInput(normalizedPath + ".aes");

                // In existsOnly mode the raw stream is returned, so exists can close it without
                // paying for decoding.
                if (existsOnly) return is;
                // A decryption failure makes decryptStream return null instead of throwing, so the
                // remaining fallbacks are not tried.
                return decryptStream(is);
            } catch (IOException e1) {
                // try XOR encoding
                try {
                    InputStream is = StorageManager.openInput(normalizedPath + ".enc");

                    if (existsOnly) return is;
                    return xorDecodeStream(is);
                } catch (IOException e2) {
                    // try as plain file
                    try {
                        return StorageManager.openInput(normalizedPath);
                    } catch (IOException e2a) {
                        // A missing plain file is printed only for real opens, not for existence
                        // checks.
                        if (!existsOnly) {
                            e2a.printStackTrace();
                        }

                        // try aes file in the assets dir
                        try {
                            InputStream is = instance.contextRef.get().getAssets().open(normalizedPath + ".aes");
                            if (existsOnly) return is;
                            return decryptStream(is);
                        } catch (IOException e3) {
                            // try xor file in the assets dir
                            try {
                                InputStream is = instance.contextRef.get().getAssets().open(normalizedPath + ".enc");
                                if (existsOnly) return is;
                                return xorDecodeStream(is);
                            } catch (IOException e4) {
                                // no more encrypted files, return raw opened file, or throw if it does not exist
                                return instance.contextRef.get().getAssets().open(normalizedPath);
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a caught download error.
        return null;
    }

    /**
     * Reads the stream to its end into one array and closes it. The whole file is held in memory,
     * so file size is limited by the heap.
     */
    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(BUF_SIZE);
        byte[] buffer = new byte[BUF_SIZE];
        int bytesRead;

        while ((bytesRead = is.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }
        is.close();

        byte[] ret = baos.toByteArray();
        baos.close();

        return ret;
    }

    /**
     * Decrypts the whole input in one doFinal with the shared AES/CBC/PKCS5 decrypt cipher.
     * doFinal resets the cipher to its initialized state, so the same instance serves the next
     * file. A read error or a padding or key failure is printed and yields null.
     */
    private static InputStream decryptStream(InputStream is) {
        try {
            return new ByteArrayInputStream(getCipher(Cipher.DECRYPT_MODE).doFinal(readAll(is)));
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * XOR-decodes the fully read bytes in place and wraps them in a stream. A read error yields
     * null.
     */
    private static InputStream xorDecodeStream(InputStream is) {
        try {
            return new ByteArrayInputStream(xorBytes(readAll(is)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Chunk size for byte and char reads, and the starting capacity of the output buffer.
     */
    private static final int BUF_SIZE = 4096;

    /**
     * Opens an asset for descriptor access and skips the encrypted variants. openFd succeeds only
     * for assets stored uncompressed in the package.
     */
    public static AssetFileDescriptor openAssetFd(String path) throws IOException {
        if (instance == null) {
            throw new NullPointerException("No File Factory instance has been created yet");
        }

        String normalizedPath = resolvePath(path);
        return instance.contextRef.get().getAssets().openFd(normalizedPath);
    }

    /**
     * Returns a duplicate descriptor for a plain file in app storage and ignores the .aes/.enc
     * variants and assets. Because of the dup, the stream can be closed in the finally block while
     * the returned descriptor stays valid. The caller owns it and must close it. Streams that are
     * not a FileInputStream give null.
     */
    public static FileDescriptor getFileDescriptor(String path) throws IOException {
        if (instance == null) {
            throw new NullPointerException("No File Factory instance has been created yet");
        }

        InputStream input = StorageManager.openInput(resolvePath(path));

        if (input instanceof FileInputStream) {
            try {
                return Os.dup(((FileInputStream) input).getFD());
            } catch (ErrnoException e) {
                throw new IOException(e);
            } finally {
                input.close();
            }
        }

        input.close();
        return null;
    }

    /**
     * Canonicalizes any path containing "./", which also catches "../", then strips one leading
     * slash so the result is relative to the storage dir or the asset root. Example:
     * "/img/../a.png" canonicalizes to "/a.png" and is returned as "a.png".
     */
    private static String resolvePath(String path) throws IOException {
        if (path.contains("./")) {
            File f = new File(path);
            path = f.getCanonicalPath();
        }

        if (path.startsWith("/")) {
            // remove leading /
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Reads a whole file as text through open2. An IOException is printed and yields null, and so
     * does a failed download. The stream is closed here after reading.
     */
    public static String readText(String path) {
        String ret = null;
        try {
            InputStream stream = open2(resolvePath(path), false);
            if (stream != null) {
                ret = readString(stream);
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Decodes with the platform default charset and does not close the stream. A read error is
     * printed and yields null, and any text read before it is discarded.
     */
    public static String readString(InputStream stream) {
        String ret = null;

        try {
            Reader buffer = new InputStreamReader(stream);

            StringBuilder userString = new StringBuilder();
            char[] chars = new char[BUF_SIZE];
            int charsRead;
            while ((charsRead = buffer.read(chars)) != -1) {
                userString.append(chars, 0, charsRead);
            }
            ret = userString.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Opens with existsOnly, so encrypted files are opened but not decoded. A null result from a
     * failed download counts as absent, and so does any IOException.
     */
    public static boolean exists(String path) {
        try {
            InputStream s = open2(path, true);
            if (s == null) {
                return false;
            }
            s.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Created together on the first getCipher call and reused after that.
     */
    private static Cipher decryptCipher, encryptCipher;

    /**
     * If setup throws, the error is printed and both fields stay null, so this returns null and
     * the next call tries again. Any mode other than DECRYPT_MODE gets the encrypt cipher.
     */
    protected static Cipher getCipher(int mode) {
        if (decryptCipher == null) {
            try {
                byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

                // Both ciphers use the same key and IV, so anything the encrypt cipher produces
                // can be decrypted by the decrypt cipher.
                SecretKeySpec sks = new SecretKeySpec(key,
                        "AES");
                decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                decryptCipher.init(Cipher.DECRYPT_MODE, sks,
                        new IvParameterSpec(new byte[16]));

                encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                encryptCipher.init(Cipher.ENCRYPT_MODE, sks,
                        new IvParameterSpec(new byte[16]));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }

        if (mode == Cipher.DECRYPT_MODE) {
            return decryptCipher;
        }

        return encryptCipher;
    }

    // XOR-decodes the data in place with a repeating key
    private static byte[] xorBytes(byte[] in) {
        // The key repeats every key.length bytes: byte i is combined with key[i % key.length].
        // Because XOR is its own inverse, the same routine both encodes and decodes.
        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int keyIndex = 0;

        for (int i = 0; i < in.length; i++, keyIndex++) {
            if (keyIndex == key.length) {
                keyIndex = 0;
            }

            in[i] ^= key[keyIndex];
        }

        return in;
    }
}
