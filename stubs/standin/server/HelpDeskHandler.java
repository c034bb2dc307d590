// Stand-in for the help desk's servers (iHELP FAQ/bot, iMAIL contact mails, iCHAT live chat), which can't be had:
// answers from helpdesk.json beside this file and a small in-memory state (votes, mails, chats).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app's help desk builds https URLs only (SdkConfig), so startHttps serves these endpoints over TLS with the
 * self-signed certificate in helpdesk-tls.p12 (the app trusts it because R.bool.ignoreSSL is set).
 */
public class HelpDeskHandler implements HttpHandler {
    public static final String DIR = "stubs/standin/server/";
    public static final String API_KEY = "standin";
    static final String TOKEN_HEADER = "X-torvanor-iAGENT-chat-token";

    private final JsonObject data;
    public final List<JsonObject> evaluations = new ArrayList<>();
    public final List<JsonObject> mails = new ArrayList<>();
    public final Map<String, Chat> chats = new HashMap<>();

    public static class Chat {
        public final String id = UUID.randomUUID().toString(), token = UUID.randomUUID().toString();
        public final JsonObject start;
        public final List<String> messages = new ArrayList<>();
        public final List<JsonObject> pending = new ArrayList<>();
        public boolean stopped;

        Chat(JsonObject start) { this.start = start; }
    }

    public HelpDeskHandler() throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of(DIR, "helpdesk.json"))).getAsJsonObject();
    }

    public void register(HttpServer server) {
        server.createContext("/nmIQ/rest/iq/", this);
        server.createContext("/api/", this);
        server.createContext("/chatRest/", this);
    }

    /** Starts an https server on 127.0.0.1:port answering the help desk alone. */
    public static HttpsServer startHttps(int port, HelpDeskHandler handler) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "helpdesk-tls.p12")) {
            keyStore.load(in, API_KEY.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, API_KEY.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        handler.register(server);
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String post = "POST".equals(ex.getRequestMethod()) ? new String(body, StandardCharsets.UTF_8) : null;
            if (path.startsWith("/nmIQ/rest/iq/")) {
                if (!"1".equals(query.get("agent"))) { reply(ex, 403, "{}"); return; }
                help(ex, path.substring("/nmIQ/rest/iq/".length()), query, post);
            } else if (path.equals("/api/mails") && post != null) {
                mail(ex, query, body);
            } else if (path.startsWith("/chatRest/chats")) {
                chat(ex, path.substring("/chatRest/chats".length()), post);
            } else {
                reply(ex, 404, "{}");
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "{}");
        }
    }

    // iHELP: contexts tree, FAQs, bot answers, votes
    private void help(HttpExchange ex, String rest, Map<String, String> query, String post) throws IOException {
        if (rest.startsWith("contexts/")) {
            JsonObject node = findContext(data.getAsJsonObject("contexts"), rest.substring("contexts/".length()));
            reply(ex, node == null ? 404 : 200, node == null ? "{}" : node.toString());
        } else if (rest.equals("faqs")) {
            String context = query.getOrDefault("context", ""), search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("faqs")) {
                JsonObject faq = e.getAsJsonObject();
                boolean inContext = context.isEmpty() || context.equals(faq.get("context").getAsString());
                boolean matches = search.isEmpty() || faq.toString().toLowerCase(Locale.ROOT).contains(search);
                if (inContext && matches) found.add(faq);
            }
            reply(ex, 200, found.toString());
        } else if (rest.equals("ask/") && post != null) {
            reply(ex, 200, ask(JsonParser.parseString(post).getAsJsonObject().get("text").getAsString()).toString());
        } else if (rest.equals("evaluate") && post != null) {
            JsonObject vote = JsonParser.parseString(post).getAsJsonObject();
            Integer.parseInt(vote.get("evaluation").getAsString());
            evaluations.add(vote);
            reply(ex, 200, "{}");
        } else {
            reply(ex, 404, "{}");
        }
    }

    private static JsonObject findContext(JsonObject node, String name) {
        if (node.get("contextname").getAsString().equals(name)) return node;
        for (JsonElement e : node.getAsJsonArray("subcontexts")) {
            JsonObject found = findContext(e.getAsJsonObject(), name);
            if (found != null) return found;
        }
        return null;
    }

    /** The response whose keywords share the most words with the text; the fallback when none does. */
    JsonObject ask(String text) {
        List<String> words = List.of(text.toLowerCase(Locale.ROOT).split("\\W+"));
        JsonObject best = null;
        int bestScore = 0;
        for (JsonElement e : data.getAsJsonArray("responses")) {
            int score = 0;
            for (JsonElement k : e.getAsJsonObject().getAsJsonArray("keywords"))
                if (words.contains(k.getAsString())) score++;
            if (score > bestScore) { best = e.getAsJsonObject(); bestScore = score; }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("response", best != null ? best.get("response").getAsString() : data.get("fallback").getAsString());
        answer.addProperty("emotion", best != null ? "happy" : "neutral");
        answer.addProperty("standardQuestion", text);
        JsonArray faqs = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("faqs"))
            for (String w : words)
                if (w.length() > 3 && e.getAsJsonObject().get("question").getAsString().toLowerCase(Locale.ROOT).contains(w)) {
                    faqs.add(e.getAsJsonObject().get("id").getAsString());
                    break;
                }
        answer.add("faqs", faqs);
        return answer;
    }

    // iMAIL: multipart form with the fields and the attached files
    private void mail(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
        if (!API_KEY.equals(query.get("apiKey"))) { reply(ex, 401, "{}"); return; }
        Matcher b = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) { reply(ex, 400, "{}"); return; }
        JsonObject mail = new JsonObject();
        JsonArray files = new JsonArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) continue;
            String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            if (name.group(2) != null) {
                JsonObject file = new JsonObject();
                file.addProperty("name", name.group(2));
                file.addProperty("size", value.length());
                files.add(file);
            } else {
                mail.addProperty(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        mail.add("files", files);
        if (!mail.has("email") || !mail.has("message")) { reply(ex, 400, "{}"); return; }
        mails.add(mail);
        reply(ex, 201, "{\"id\":" + mails.size() + "}");
    }

    // iCHAT: start, changes, messages, stop
    private void chat(HttpExchange ex, String rest, String post) throws IOException {
        if (rest.isEmpty() && post != null) {
            Chat chat = new Chat(JsonParser.parseString(post).getAsJsonObject());
            chats.put(chat.id, chat);
            String agent = data.get("agent").getAsString();
            chat.pending.add(change("ChatChangeInitAck", null));
            JsonObject init = change("ChatChangeInitChatId", null);
            init.addProperty("chatId", chat.id);
            init.addProperty("token", chat.token);
            chat.pending.add(init);
            chat.pending.add(chatstep(0, agent, null));
            chat.pending.add(chatstep(1, agent, "Hello " + chat.start.get("nickname").getAsString() + ", how can I help you?"));
            reply(ex, 200, "{\"chatId\":\"" + chat.id + "\"}");
            return;
        }
        String[] parts = rest.split("/");
        Chat chat = parts.length == 3 ? chats.get(parts[1]) : null;
        if (chat == null) { reply(ex, 404, "{}"); return; }
        String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
        boolean tokenOk = chat.token.equals(token) || "changes".equals(parts[2]) && "".equals(token);
        if (!tokenOk) { reply(ex, 401, "{}"); return; }
        if ("changes".equals(parts[2]) && post == null) {
            JsonObject changes = new JsonObject();
            changes.add("changes", new Gson().toJsonTree(chat.pending));
            chat.pending.clear();
            reply(ex, 200, changes.toString());
        } else if ("messages".equals(parts[2]) && post != null && !chat.stopped) {
            String message = JsonParser.parseString(post).getAsJsonObject().get("message").getAsString();
            chat.messages.add(message);
            chat.pending.add(change("ChatChangeMetainformation", "{\"typing\":true,\"nickname\":\"" + data.get("agent").getAsString() + "\"}"));
            chat.pending.add(chatstep(1, data.get("agent").getAsString(), ask(message).get("response").getAsString()));
            chat.pending.add(change("ChatChangeMetainformation", "{\"typing\":false}"));
            reply(ex, 200, "{}");
        } else if ("stop".equals(parts[2]) && post != null) {
            chat.stopped = true;
            chat.pending.add(change("ChatChangeStop", null));
            reply(ex, 200, "{}");
        } else {
            reply(ex, 400, "{}");
        }
    }

    private static JsonObject change(String type, String message) {
        JsonObject change = new JsonObject();
        change.addProperty("type", type);
        if (message != null) change.addProperty("message", message);
        return change;
    }

    private static JsonObject chatstep(int stepType, String agent, String message) {
        JsonObject change = change("ChatChangeChatstep", message);
        change.addProperty("chatstepType", stepType);
        change.addProperty("origin", "agent");
        change.addProperty("nickname", agent);
        change.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        return change;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
