// Part of the stand-in server for the app's backends: one incoming request.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Method, decoded path, query parameters, headers (names in lower case) and JSON body of a request. */
public class Call {
    public final String method, path, body;
    public final Map<String, String> query = new HashMap<>(), headers = new HashMap<>();

    Call(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String p : q.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) query.put(dec(p.substring(0, i)), dec(p.substring(i + 1)));
        }
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
        body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The body as a JSON object; an empty or non-object body gives an empty object. */
    public JsonObject json() {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The value of a cookie sent with the request, or null. */
    public String cookie(String name) {
        String all = header("Cookie");
        if (all != null) for (String c : all.split("[;,]")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }
}
