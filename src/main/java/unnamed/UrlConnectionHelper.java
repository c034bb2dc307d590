/*
 * Downloads a URL into a file through a shared OkHttp client, resuming from the file's current
 * length with a Range request. The file is appended to only if the server answers 206; otherwise
 * it is deleted and written from the start. A ResumeValidator stores Last-Modified from a full
 * download and sends it as If-Range on resume, so a changed resource comes back whole. copyStream
 * copies in 1 KB chunks and reports the running byte count to a DownloadListener, which can stop
 * the copy by cancel or pause and leave the partial file for a later resume.
 */
package unnamed;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UrlConnectionHelper {
    private static final String LOG_TAG = "UrlConnectionHelper";

    /**
     * Polled after each chunk; cancel is checked before pause, and onFinished runs only when the
     * stream ends by itself.
     */
    public interface DownloadListener {
        void onProgress(int totalRead);

        boolean isCancelled();
        void onCancelled();

        boolean isPaused();
        void onPaused();

        void onFinished();
    }

    /**
     * Keeps the Last-Modified value between a full download and its resume.
     */
    public interface ResumeValidator {
        String getLastModified();
        void setLastModified(String lastModified);
    }

    private static OkHttpClient httpClient;

    /**
     * Built on first use with SecureSocketFactory's settings, then reused for all downloads.
     */
    static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = SecureSocketFactory.install(new OkHttpClient.Builder())
                .build();
        }
        return httpClient;
    }

    /**
     * A null response or body gives a null stream.
     */
    private static InputStream getBodyStream(Response resp) {
        if (resp != null) {
            ResponseBody body = resp.body();
            if (body != null) {
                return body.byteStream();
            }
        }
        return null;
    }

    private static Response fetchResponse(URL url, ResumeValidator resume, int offset) throws IOException {
        Response resp = null;
        if (url != null) {
            // Offset 0 means a fresh download: no Range header, and Last-Modified is recorded.
            // Offset 5000 sends Range bytes=5000- plus If-Range when a date is stored.
            boolean withoutRange = (offset == 0);
            // Identity encoding keeps the body bytes equal to the file bytes, so the file length
            // stays a valid offset for the next Range.
            Request.Builder request = new Request.Builder()
                .url(url)
                .addHeader("Accept-Encoding", "identity");
            if (!withoutRange) {
                request.addHeader("Range", "bytes=" + offset + "-");
            }
            if (resume != null && !withoutRange) {
                String lastModified = resume.getLastModified();
                if (lastModified != null) {
                    request.addHeader("If-Range", lastModified);
                }
            }
            // Blocking call through Firebase Performance's OkHttp wrapper, so the request is
            // traced.
            resp = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request.build()));
            // Only a fresh download records Last-Modified; a missing header stores null, so the
            // next resume sends no If-Range.
            if (resume != null && withoutRange) {
                resume.setLastModified(resp.header("Last-Modified"));
            }
        }
        return resp;
    }

    /**
     * Blocking, so call it off the main thread; a non-2xx status closes the response and throws
     * IOException. Example: a 5000-byte file with a 206 reply is appended to and progress starts
     * at 5000; a 200 reply deletes it and starts at 0.
     */
    public static void download2(URL url, File currentDir, String filename, DownloadListener progress, ResumeValidator resume) throws IOException {
        currentDir.mkdirs();

        File file = new File(currentDir, filename);
        boolean tryResume = file.exists();

        Response resp = fetchResponse(url, resume, (int)file.length());
        if (resp != null && !resp.isSuccessful()) {
            int code = resp.code();
            resp.close();
            throw new IOException("download(): HTTP status " + code);
        }

        InputStream in = getBodyStream(resp);

        // Append only when a file existed and the server sent 206 Partial Content.
        boolean append = tryResume && resp.code() == HttpURLConnection.HTTP_PARTIAL;

        // apparently we can't resume on this resource
        if (tryResume && !append) {
            file.delete();
        }

        InputStream is = in;
        OutputStream os = null;

        try {
            os = new FileOutputStream(file, append);
            is = new BufferedInputStream(in);
            // The length is read after any delete, so a restarted download counts from 0.
            copyStream(is, os, progress, (int)file.length());
        }
        finally {
            // Both streams are closed even if the copy throws; closing the buffered stream closes
            // the body stream under it.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    private static void copyStream(InputStream reader, OutputStream writer, DownloadListener progress, int offset) throws IOException {
        // Starts at the resume offset, so progress is a position in the whole file.
        int totalRead = offset;
        byte[] bytes = new byte[1024];
        int read;
        boolean finished = true;
        while ((read = reader.read(bytes)) != -1) {
            writer.write(bytes, 0, read);
            if (progress != null) {
                totalRead += read;

                progress.onProgress(totalRead);

                // Stopping leaves the bytes written so far, and the next call resumes from there.
                if (progress.isCancelled()) {
                    progress.onCancelled();
                    Log.v(LOG_TAG, "download(): cancel requested: read " + totalRead + " bytes");
                    finished = false;
                    break;
                }
                if (progress.isPaused()) {
                    progress.onPaused();
                    Log.v(LOG_TAG, "download(): pause requested: read " + totalRead + " bytes");
                    finished = false;
                    break;
                }
            }
        }
        if (finished) {
            if (progress != null) {
                progress.onFinished();
            }
            Log.v(LOG_TAG, "download(): finished: read " + totalRead + " bytes");
        }
    }
}
