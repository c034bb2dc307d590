// Part of the stand-in server for the app's backends: one answer.
package standin.server;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

/** Status, extra headers and JSON body text of an answer. */
public class Reply {
    public final int status;
    public final String body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public static Reply json(int status, String body) {
        return new Reply(status, body);
    }

    public static Reply ok(JsonElement body) {
        return new Reply(200, body.toString());
    }

    /** An NRGS-style error body: errorCode and message. */
    public static Reply error(int status, String code, String message) {
        return new Reply(status, "{\"errorCode\":\"" + code + "\",\"message\":\"" + message + "\"}");
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
