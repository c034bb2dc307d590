// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.http.connection;

import com.fyber.fairbid.http.requests.DefaultUserAgentProvider;
import com.fyber.fairbid.http.requests.JsonPostBodyProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import sdk.ads.core.network.handlers.AuctionResponseHandler;

/** Posts a JSON body and hands the answer to a response handler. */
public class HttpClient {
    public static Builder createHttpConnectionBuilder(String url) {
        return new Builder(url);
    }

    public static class Builder {
        private final String url;
        private AuctionResponseHandler handler;
        private JsonPostBodyProvider body;
        private DefaultUserAgentProvider userAgent;

        Builder(String url) {
            this.url = url;
        }

        public Builder withResponseHandler(AuctionResponseHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder withPostBodyProvider(JsonPostBodyProvider body) {
            this.body = body;
            return this;
        }

        public Builder withUserAgentProvider(DefaultUserAgentProvider userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Connection build() {
            return new Connection(this);
        }
    }

    public static class Connection {
        private final Builder b;

        Connection(Builder b) {
            this.b = b;
        }

        public void trigger(Executor executor) {
            executor.execute(this::run);
        }

        private void run() {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(b.url).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                if (b.userAgent != null) {
                    c.setRequestProperty("User-Agent", b.userAgent.getUserAgent());
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(b.body.body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = c.getResponseCode();
                // Header names are case-insensitive in HTTP.
                Map<String, String> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                    if (h.getKey() != null && !h.getValue().isEmpty()) {
                        headers.put(h.getKey(), h.getValue().get(0));
                    }
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                if (in != null) {
                    in.transferTo(body);
                    in.close();
                }
                b.handler.onResponse(code, headers, body.toString("UTF-8"));
            } catch (Exception e) {
                b.handler.onError(e);
            }
        }
    }
}
