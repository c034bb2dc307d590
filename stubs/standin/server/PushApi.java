// Stand-in for the push service's device API (the push SDK's "/push/api/*" calls), which can't be had:
// it registers devices, keeps the pushes it was asked to send, what was delivered and opened, and the
// events, tags, impressions and session statistics the devices report. There is no push network, so
// a push it sends is handed back as the data the device's messaging service receives.
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Answers under "/push/api/": 200 with a "code" (the device id on deviceCreate), 901 for an unknown device. */
public class PushApi implements HttpHandler {
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    public final List<JsonObject> pushes = new ArrayList<>();
    public final Set<String> delivered = new LinkedHashSet<>(), opened = new LinkedHashSet<>();
    public final List<JsonObject> events = new ArrayList<>();
    private int nextId = 1;

    /** Sends a push with a title, text and deep link: returns its data as the push network delivers it. */
    public synchronized Map<String, String> send(String title, String alert, String deeplink) {
        return send(title, alert, deeplink, Map.of());
    }

    /** As above, with the campaign's own data (an in-app page as "inapp", custom keys for the app) added to the push. */
    public synchronized Map<String, String> send(String title, String alert, String deeplink, Map<String, String> payload) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("xpush", "1");
        data.put("id", String.valueOf(1000 + pushes.size()));
        data.put("title", title);
        data.put("alert", alert);
        if (deeplink != null) data.put("deeplink", deeplink);
        data.putAll(payload);
        JsonObject push = new JsonObject();
        data.forEach(push::addProperty);
        pushes.add(push);
        return data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Call call = new Call(ex);
        String reply = answer(call.path.substring(call.path.lastIndexOf('/') + 1), call.json());
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.contains("\"code\":200") ? 200 : 400, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    synchronized String answer(String call, JsonObject body) {
        String device = body.has("id") && !body.get("id").isJsonNull() ? body.get("id").getAsString() : "";
        if (call.equals("deviceCreate")) {
            String id = String.valueOf(nextId++);
            devices.put(id, body);
            return "{\"code\":200,\"id\":\"" + id + "\",\"key\":\"key-" + id + "\"}";
        }
        if (call.equals("send")) {
            // A push sent through the service (the start command's "push"): its data, kept as the pushes sent above are.
            if (body.has("id") && body.has("title")) pushes.add(body);
            return "{\"code\":200,\"success\":true}";
        }
        if (!devices.containsKey(device)) return "{\"code\":901,\"message\":\"device not registered\"}";
        switch (call) {
            case "deviceUpdate":
                body.entrySet().forEach(e -> devices.get(device).add(e.getKey(), e.getValue()));
                break;
            case "actionDelivered":
                delivered.add(body.get("action_id").getAsString());
                break;
            case "actionHit":
                opened.add(body.get("action_id").getAsString());
                break;
            case "inboxBadge":
                return "{\"code\":200,\"badge\":\"" + unread() + "\"}";
            case "inboxMobile":
                StringBuilder html = new StringBuilder("<html><body>");
                // Each message links to itself as the SDK's inbox page does: its id, whether it was read, its deep link.
                for (JsonObject p : pushes) {
                    String id = p.get("id").getAsString();
                    html.append("<p><a href=\"xpush://message?id=").append(id).append("&read=").append(opened.contains(id) ? 1 : 0)
                            .append(p.has("deeplink") ? "&deeplink=" + java.net.URLEncoder.encode(p.get("deeplink").getAsString(), StandardCharsets.UTF_8) : "")
                            .append("\">").append(p.get("title").getAsString()).append("</a></p>");
                }
                JsonObject inbox = new JsonObject();
                inbox.addProperty("code", 200);
                inbox.addProperty("html", html.append("</body></html>").toString());
                return inbox.toString();
            case "locationsCheck":
                return "{\"code\":200,\"locations\":[]}";
            case "eventHit": case "tagsHit": case "impressionsHit": case "deviceStatistics":
            case "locationHit": case "locationExit": case "ibeaconHit": case "ibeaconExit": case "actionRedeem":
                body.addProperty("call", call);
                events.add(body);
                break;
            default:
                return "{\"code\":404,\"message\":\"unknown call " + call + "\"}";
        }
        return "{\"code\":200,\"success\":true}";
    }

    private int unread() {
        int n = 0;
        for (JsonObject p : pushes) if (!opened.contains(p.get("id").getAsString())) n++;
        return n;
    }
}
