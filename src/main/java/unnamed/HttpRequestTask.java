/*
 * Sends one HTTP request per instance on an AsyncTask background thread and reports the outcome to
 * a Handler. A caller builds it with create, then calls postForm, postMultipart or get, which
 * store the request settings in fields and call execute. An AsyncTask runs only once, so each
 * instance serves one request. doInBackground builds the URL from the endpoint and SdkConfig,
 * sends the headers and any body and file parts, then sends a Message: arg1 is 0 with the body
 * text in obj, the HTTP status on an unexpected status, or 1 on an exception.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequestTask extends AsyncTask<String, Void, String> {
    /**
     * Always replaced by the constructor argument.
     */
    private Endpoint endpoint = Endpoint.IHELP;

    private String path;
    private String body;

    private String method;
    private Map<String, String> headers;
    /**
     * Written before each file part and, followed by "--", after the last part.
     */
    private String boundary;
    private List<File> files;

    private Handler handler;

    private HttpRequestTask(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public static HttpRequestTask create(Endpoint endpoint) {
        return new HttpRequestTask(endpoint);
    }

    /**
     * A form post has no files or boundary, so only the body is written.
     */
    public void postForm(String path, String body, Map<String, String> headers, Handler handler) {
        postMultipart(path, body, null, null, headers, handler);
    }

    /**
     * The body text is written first as given, then each file as a part; files are written only
     * when body is non-null.
     */
    public void postMultipart(String path, String body, List<File> files, String boundary, Map<String, String> headers, Handler handler) {
        this.method = "POST";
        this.path = path;
        this.body = body;
        this.headers = headers;
        this.handler = handler;
        this.files = files;
        this.boundary = boundary;

        // AsyncTask.execute must run on the main thread and throws IllegalStateException if the
        // task was already started.
        execute();
    }

    /**
     * No body is sent, because only the POST branch opens an output stream.
     */
    public void get(String path, Map<String, String> headers, Handler handler) {
        this.method = "GET";
        this.path = path;
        this.headers = headers;
        this.handler = handler;

        execute();
    }

    @Override
    protected String doInBackground(String... params) {
        sendRequest();
        // The outcome goes through the handler, so onPostExecute passes null to onResult.
        return null;
    }

    private void sendRequest() {
        Message msg = new Message();

        try {
            // IMAIL ignores path and uses mailUrl alone.
            String url = "";
            switch (endpoint) {
                case IHELP:
                    url = SdkConfig.serverUrl + path;
                    break;
                case ICHAT:
                    url = SdkConfig.chatUrl + path;
                    break;
                case IMAIL:
                    url = SdkConfig.mailUrl;
                    break;
            }

            URL urlStr = new URL(url);

            // An http URL would fail this cast with ClassCastException, which the catch reports as
            // arg1 = 1.
            HttpsURLConnection urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(urlStr.openConnection());
            if(SdkConfig.enabled){
                SslUtils.allowAllCertificates(urlConnection);
                SslUtils.allowAllHostnames(urlConnection);
            }

            urlConnection.setRequestMethod(method);
            // A null headers map throws NullPointerException here, which is also reported as arg1
            // = 1.
            for(Map.Entry<String, String> entry: headers.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            //Form
            if (!method.equalsIgnoreCase("GET") && method.equalsIgnoreCase("POST")) {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // A POST with a null body sends no body at all.
                if (body != null) {
                    OutputStream outputStream = urlConnection.getOutputStream();
                    try {
                        // Text and raw file bytes share one stream; writeFiles flushes the writer
                        // before each block of bytes to keep them in order.
                        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                        bufferedWriter.append(body);

                        if (files != null) {
                            writeFiles(outputStream, bufferedWriter);
                        }

                        bufferedWriter.flush();
                        bufferedWriter.close();
                    } catch (IOException | RuntimeException e) {
                        urlConnection.disconnect();
                        throw e;
                    } finally {
                        outputStream.close();
                    }
                }
            }

            // getResponseCode sends the request if it has not gone out yet and waits for the
            // status line.
            int responseCode = urlConnection.getResponseCode();
            SdkLog.logDebug("data loaded for (" + url + ") with http code + " + responseCode);

            // Status 200, 201 and 204 count as success; a 204 reads no lines, so obj becomes "".
            if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_CREATED || responseCode == HttpsURLConnection.HTTP_NO_CONTENT)  {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer("");

                try {
                    // readLine drops line breaks, so "a\nb" arrives as "ab".
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                }

                msg.obj = response.toString();
                msg.arg1 = 0; /* Success */
            } else {
                // Other statuses, such as 404, go into arg1 as they are, with obj left null;
                // SdkError.errorMessage maps them to text.
                msg.arg1 = responseCode; /* Failed */
            }
        } catch(Exception ex){
            ex.printStackTrace();
            // Value 1 matches SdkError.NETWORK_FAILURE.
            msg.arg1 = 1; /* Failed */
        }

        // With no handler the outcome is dropped.
        if (handler != null)
            handler.sendMessage(msg);
    }

    /**
     * Unlike sendRequest, keeps a '\n' after every line, including the last. An IOException stops
     * reading and returns what was read so far; the stream is left open.
     */
    public static String readStream(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException ignored) {}
        return builder.toString();
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Hook for subclasses, run on the main thread with doInBackground's result, which is null
     * here.
     */
    protected void onResult(String message) {
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }

    /**
     * Each file becomes a part: boundary line, Content-Disposition with field name "files" and the
     * file name, blank line, raw bytes, CRLF. Example with boundary "xyz" and file a.txt:
     * "--xyz\r\n", the disposition line, "\r\n", the bytes, "\r\n", then "--xyz--\r\n" after the
     * last file.
     */
    private void writeFiles(OutputStream outputStream, BufferedWriter bufferedWriter) {
        int len = files.size();

        for(int i = 0; i < len; i ++){
            File file = files.get(i);
            String newLine = "\r\n";
            FileInputStream inputStream = null;
            try {
                bufferedWriter.append("--" + boundary).append(newLine);
                bufferedWriter.append("Content-Disposition: form-data; name=\"files\"; filename=\"" + file.getName() + "\"").append(newLine);
                bufferedWriter.append(newLine);
                // Flushing pushes the part header into the stream ahead of the raw bytes written
                // directly below.
                bufferedWriter.flush();

                byte[] buffer = new byte[4096];

                inputStream = new FileInputStream(file);

                int bytesRead = -1;
                // read returns -1 at end of file, which ends the loop.
                while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                bufferedWriter.append(newLine).flush();
            } catch(IOException e){
                e.printStackTrace();
                // Rethrown unchecked so sendRequest's catch disconnects and reports the failure.
                throw new RuntimeException(e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // The closing boundary stays in the writer's buffer until sendRequest flushes it.
            bufferedWriter.append("--" + boundary + "--\r\n");
        } catch (Exception ex) {
            SdkLog.logDebug("Error writing file");
        }
    }

    /**
     * Selects which SdkConfig base URL sendRequest uses.
     */
    public enum Endpoint {
        IHELP,
        IMAIL,
        ICHAT
    }
}
