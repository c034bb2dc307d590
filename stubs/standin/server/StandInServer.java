// Stand-in for the app's backends (the NRGS game server API and the mobile-core CMS API), which can't be had:
// one JDK HTTP server on 127.0.0.1 that answers from the data files in data/ beside this file and a small in-memory state.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Requests whose path holds "/api/" go to the NRGS API, all others to the mobile-core API, so the
 * base URLs in the config assets may put any prefix before them. Port 8765 unless given.
 */
public class StandInServer {
    public static final int DEFAULT_PORT = 8765;

    public final NrgsApi nrgs;
    public final MobileCoreApi mobileCore;
    public final PushApi push = new PushApi();
    /** The NRGS and mobile-core websockets. */
    public final SocketHub sockets;
    private final String dataDir;
    private final Data data;
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        dataDir = System.getProperty("standin.data", "stubs/standin/server/data");
        data = new Data(dataDir);
        nrgs = new NrgsApi(data);
        mobileCore = new MobileCoreApi(data, nrgs.players, nrgs.bonus);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        for (String host : new String[] {"/assets/", "/games/"}) server.createContext(host, new GamePackages(dataDir, this::handle));
        server.createContext("/push/", push);
        server.createContext("/themes/", new ThemeFiles(dataDir, data));
        // The CRM's campaign images (an event's overview, popup background and taken overview, images/*.png):
        // data/game_icon.png; the platform's graphics API on the same host (images/api/...) has none.
        server.createContext("/images/", ex -> {
            if (ex.getRequestURI().getPath().endsWith(".png")) GamePackages.send(ex, 200, "image/png", java.nio.file.Files.readAllBytes(java.nio.file.Path.of(dataDir, "game_icon.png")));
            else handle(ex);
        });
        sockets = new SocketHub(data);
        for (String socket : new String[] {"/nrgs/signalr", "/mobilecore/signalr"}) server.createContext(socket, sockets);
        nrgs.rounds = (p, game, bet, win) -> sockets.challengeRound(p.id, game, bet, win, mobileCore.rewards);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on 127.0.0.1:port; port 0 picks a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * A race ended with the player at this rank (as the race server does at the race's end): a rank that earns a
     * reward grants her a LeaderboardV2 claimable bonus, told to her app over the mobile-core socket as a
     * ClaimableBonusCreated message (type 29). Returns the bonus, or null when the rank earns nothing.
     */
    public com.google.gson.JsonObject raceEnded(int raceId, NrgsApi.Player p, int rank) {
        com.google.gson.JsonObject b = mobileCore.rewards.raceEnded(p, raceId, rank);
        if (b == null) return null;
        com.google.gson.JsonObject message = b.deepCopy(), m = new com.google.gson.JsonObject();
        message.addProperty("playerId", Long.parseLong(p.id));
        m.addProperty("type", 29);
        m.add("message", message);
        sockets.push("mobilecore", p.id, m);
        return b;
    }

    /**
     * The player earned XP in a game (as the game server counts her play): each level filled grants a LevelUp
     * claimable bonus (BonusApi.addXp), told to her app over the NRGS socket as a level-up message (messageType 1).
     * Returns the level.
     */
    public int xpEarned(NrgsApi.Player p, long points) {
        int before = nrgs.bonus.addXp(p, 0), after = nrgs.bonus.addXp(p, points);
        if (after > before) {
            java.util.List<com.google.gson.JsonObject> bonuses = nrgs.bonus.claimable(p);
            com.google.gson.JsonObject b = bonuses.get(bonuses.size() - 1), m = new com.google.gson.JsonObject();
            m.addProperty("messageType", 1);
            m.add("claimableBonusId", b.get("id"));
            m.add("bonusValue", b.get("value"));
            m.addProperty("level", after);
            sockets.push("nrgs", p.id, m);
        }
        return after;
    }

    /** Lets other stand-ins (help desk, push) answer on the same server. */
    public HttpServer httpServer() {
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call call = new Call(ex);
            reply = call.path.matches("/(assets|games|themes|images)/.*") ? files(call.path)
                    // CRM banner campaigns (promotions): the player's running campaigns.
                    : call.path.startsWith("/crm/BannerCampaign") ? nrgs.bonus.bannerCampaigns(call, nrgs.players)
                    : call.path.contains("/api/") && !MobileCoreApi.serves(call.path) ? nrgs.answer(call) : mobileCore.answer(call);
        } catch (RuntimeException e) {
            reply = Reply.json(500, "{\"errorCode\":\"ServerError\",\"message\":\"" + e + "\"}");
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        }
        ex.close();
    }

    /** The asset hosts: index.json from data/index.json, other files from data/files/ (JSON text). */
    private Reply files(String path) {
        if (path.endsWith("/index.json")) return Reply.ok(data.get("index"));
        java.nio.file.Path file = java.nio.file.Path.of(dataDir, "files").resolve(path.substring(1)).normalize();
        try {
            if (file.startsWith(java.nio.file.Path.of(dataDir, "files")) && java.nio.file.Files.isRegularFile(file)) {
                return Reply.json(200, java.nio.file.Files.readString(file));
            }
        } catch (IOException e) {
            // falls through to 404
        }
        return Reply.error(404, "NotFound", "no file " + path);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
        StandInServer s = start(port);
        HelpDeskHandler.startHttps(port + 1, new HelpDeskHandler());
        System.out.println("stand-in server on " + s.baseUrl() + ", help desk on https port " + (port + 1));
    }
}
