// Part of the stand-in server for the app's backends: the NRGS and mobile-core websockets (SignalR hubs), which can't
// be had. The app's SignalR stand-in reaches them over http (see stubs/unnamed/SignalR.java): connect, poll, send, abort
// under <socket url>/. The mobile-core hub answers the at-play query (AtPlayData) with the races of data/races.json
// and the challenges (ChallengesV2) of data/challenges.json with the player's counts, and tells the player's rounds'
// progress on them (challengeRound);
// tests and other stand-ins push messages to the connections of a user with push().
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Connections by id; each knows its socket ("mobilecore" or "nrgs"), its query (userId, playerId) and its hubs. */
public class SocketHub implements HttpHandler {
    /** Message type of the answer to an at-play query (the app's AT_PLAY_QUERY_RESPONSE). */
    static final int AT_PLAY_QUERY_RESPONSE = 16;
    /** Message types of a reached challenge milestone's reward and of a milestone's count (CHALLENGE_REWARD_NOTIFICATION, CHALLENGE_USER_UPDATE). */
    static final int CHALLENGE_REWARD_NOTIFICATION = 14, CHALLENGE_USER_UPDATE = 15;

    private final Data data;
    private final Map<String, Conn> connections = new ConcurrentHashMap<>();
    /** What the app sent over the sockets: plain messages and hub calls {"H","M","A"}, in order. */
    public final List<JsonElement> received = new ArrayList<>();

    static class Conn {
        final String socket;
        final Map<String, String> query;
        final LinkedBlockingQueue<JsonElement> outbox = new LinkedBlockingQueue<>();

        Conn(String socket, Map<String, String> query) {
            this.socket = socket;
            this.query = query;
        }
    }

    /** The races (leaderboards), from data/races.json; their times are minutes from the server's start, as the at-play answer gives them. */
    private final JsonArray races;
    /** The challenges, from data/challenges.json; their start and end are minutes from the server's start too. */
    private final JsonArray challenges;
    private final Instant started = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    /** The players' counts on the challenges' milestones: by player id, by milestone ID. */
    private final Map<String, Map<Integer, Long>> progress = new ConcurrentHashMap<>();

    public SocketHub(Data data) {
        this.data = data;
        this.races = data.get("races").getAsJsonArray();
        this.challenges = data.get("challenges").getAsJsonArray();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String socket = ex.getHttpContext().getPath().replaceAll("^/|/signalr$", "");
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String op = path.substring(path.lastIndexOf('/') + 1);
        Conn conn = connections.get(query.getOrDefault("connectionId", ""));
        if ("connect".equals(op)) {
            String id = UUID.randomUUID().toString();
            connections.put(id, new Conn(socket, query));
            send(ex, 200, "{\"ConnectionId\":\"" + id + "\"}");
        } else if (conn == null) {
            send(ex, 404, "{\"message\":\"no connection\"}");
        } else if ("poll".equals(op)) {
            JsonArray out = new JsonArray();
            try {
                JsonElement first = conn.outbox.poll(1, TimeUnit.SECONDS);
                if (first != null) out.add(first);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            for (JsonElement m; (m = conn.outbox.poll()) != null; ) out.add(m);
            send(ex, 200, out.toString());
        } else if ("send".equals(op)) {
            JsonElement message = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (received) { received.add(message); }
            send(ex, 200, answer(conn, message).toString());
        } else if ("abort".equals(op)) {
            connections.remove(query.get("connectionId"));
            send(ex, 200, "{}");
        } else {
            send(ex, 404, "{\"message\":\"no socket call " + op + "\"}");
        }
    }

    /** A hub call gets {"R": result}; the at-play query's data comes as a message on the connection. */
    private JsonObject answer(Conn conn, JsonElement message) {
        JsonObject reply = new JsonObject();
        if (message.isJsonObject() && message.getAsJsonObject().has("M")) {
            JsonObject call = message.getAsJsonObject();
            JsonArray args = call.has("A") ? call.getAsJsonArray("A") : new JsonArray();
            if ("AtPlayData".equals(call.get("M").getAsString()) && args.size() > 0 && args.get(0).isJsonObject()) {
                conn.outbox.add(toHub(conn, atPlay(args.get(0).getAsJsonObject())));
            }
            reply.add("R", null);
        }
        return reply;
    }

    /** The asked endpoints' data: the races (LeaderBoards) whose state is in the LeaderBoardsFilter, as of now. */
    private JsonObject atPlay(JsonObject query) {
        JsonObject content = new JsonObject();
        if (query.has("userId")) content.add("userId", query.get("userId"));
        if (query.has("LeaderBoard") && query.get("LeaderBoard").getAsBoolean()) {
            List<String> filter = query.has("LeaderBoardsFilter")
                    ? Arrays.asList(query.get("LeaderBoardsFilter").getAsString().split(",")) : List.of("active");
            Instant now = Instant.now();
            JsonArray boards = new JsonArray();
            synchronized (races) {
                for (JsonElement e : races) {
                    JsonObject race = e.getAsJsonObject().deepCopy();
                    Instant start = started.plus(race.remove("StartInMinutes").getAsLong(), ChronoUnit.MINUTES);
                    Instant end = started.plus(race.remove("EndInMinutes").getAsLong(), ChronoUnit.MINUTES);
                    String state = now.isBefore(start) ? "upcoming" : now.isBefore(end) ? "active" : "completed";
                    if (!filter.contains(state)) continue;
                    race.addProperty("StartTime", start.toString());
                    race.addProperty("EndTime", end.toString());
                    boards.add(race);
                }
            }
            content.add("LeaderBoards", boards);
        }
        if (query.has("ChallengesV2") && query.get("ChallengesV2").getAsBoolean()) {
            List<String> filter = query.has("ChallengesFilter")
                    ? Arrays.asList(query.get("ChallengesFilter").getAsString().split(",")) : List.of("active");
            Instant now = Instant.now();
            JsonArray list = new JsonArray();
            for (JsonElement e : challenges) {
                JsonObject challenge = e.getAsJsonObject().deepCopy();
                Instant start = started.plus(challenge.remove("StartInMinutes").getAsLong(), ChronoUnit.MINUTES);
                Instant end = started.plus(challenge.remove("EndInMinutes").getAsLong(), ChronoUnit.MINUTES);
                String state = now.isBefore(start) ? "upcoming" : now.isBefore(end) ? "active" : "completed";
                if (!filter.contains(state)) continue;
                challenge.addProperty("startDate", start.toString());
                challenge.addProperty("endDate", end.toString());
                challenge.addProperty("timeToEnd", end.toEpochMilli() - now.toEpochMilli());
                Map<Integer, Long> counts = progress.getOrDefault(query.has("userId") ? query.get("userId").getAsString() : "", Map.of());
                for (JsonElement m : challenge.getAsJsonArray("Milestones")) {
                    m.getAsJsonObject().addProperty("count", counts.getOrDefault(m.getAsJsonObject().get("ID").getAsInt(), 0L));
                }
                list.add(challenge);
            }
            content.add("ChallengesV2", list);
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", AT_PLAY_QUERY_RESPONSE);
        message.add("message", content);
        return message;
    }

    /**
     * A round the player played in a game (as the game server tells the challenge server): in each running
     * challenge, the current milestone (the first one not reached) counts it if it lists the game and the bet is its
     * minimum bet at least: a round (Spin), a winning round (WinSpin), the bet (TotalStake) or the win (TotalWin). The
     * count goes to the app over the mobile-core socket (CHALLENGE_USER_UPDATE); a milestone reached also sends its
     * reward (CHALLENGE_REWARD_NOTIFICATION, the last milestone's as the final one), claimable through rewards.
     */
    public void challengeRound(String playerId, int gameId, long bet, long win, GenericRewardApi rewards) {
        Map<Integer, Long> counts = progress.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
        Instant now = Instant.now();
        for (JsonElement e : challenges) {
            JsonObject challenge = e.getAsJsonObject();
            if (now.isBefore(started.plus(challenge.get("StartInMinutes").getAsLong(), ChronoUnit.MINUTES))
                    || !now.isBefore(started.plus(challenge.get("EndInMinutes").getAsLong(), ChronoUnit.MINUTES))) continue;
            JsonArray milestones = challenge.getAsJsonArray("Milestones");
            for (int i = 0; i < milestones.size(); i++) {
                JsonObject m = milestones.get(i).getAsJsonObject();
                int id = m.get("ID").getAsInt();
                long target = m.get("Target").getAsLong(), count = counts.getOrDefault(id, 0L);
                if (count >= target) continue;
                if (!m.getAsJsonArray("NrgsIds").contains(new com.google.gson.JsonPrimitive(gameId)) || bet < m.get("MinBet").getAsLong()) break;
                String type = m.get("MilestoneTypeCode").getAsString();
                count += type.equals("Spin") ? 1 : type.equals("WinSpin") ? (win > 0 ? 1 : 0) : type.equals("TotalStake") ? bet : type.equals("TotalWin") ? win : 0;
                counts.put(id, count);
                JsonObject update = new JsonObject();
                update.add("ChallengeId", challenge.get("ID"));
                update.addProperty("MilestoneId", id);
                update.addProperty("Count", count);
                update.addProperty("Target", target);
                update.addProperty("Achieved", count >= target);
                push("mobilecore", playerId, typed(CHALLENGE_USER_UPDATE, update));
                if (count >= target) {
                    JsonObject reward = new JsonObject();
                    reward.add("challengeId", challenge.get("ID"));
                    reward.add("taskMilestoneIndex", m.get("Ordinal"));
                    reward.addProperty("taskMilestonesTotal", milestones.size());
                    reward.addProperty("amount", count);
                    reward.addProperty("finalMilestone", i == milestones.size() - 1);
                    reward.addProperty("taskId", id);
                    reward.addProperty("taskType", type);
                    reward.add("reward", rewards.challengeReward(Long.parseLong(playerId), challenge.get("ID").getAsInt(), m));
                    push("mobilecore", playerId, typed(CHALLENGE_REWARD_NOTIFICATION, reward));
                }
                break;
            }
        }
    }

    private static JsonObject typed(int type, JsonObject message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("message", message);
        return o;
    }

    /** The race server starts this race now for its length: at-play answers give it as active from then on. */
    public void startRace(int raceId) {
        long now = ChronoUnit.MINUTES.between(started, Instant.now());
        synchronized (races) {
            for (JsonElement e : races) {
                JsonObject race = e.getAsJsonObject();
                if (race.get("id").getAsInt() != raceId) continue;
                race.addProperty("EndInMinutes", now + race.get("EndInMinutes").getAsLong() - race.get("StartInMinutes").getAsLong());
                race.addProperty("StartInMinutes", now);
            }
        }
    }

    /** On a hub connection a server message is a call of the client's "receiveMessage" on its first hub. */
    private static JsonElement toHub(Conn conn, JsonElement message) {
        String hubs = conn.query.get("hubs");
        if (hubs == null) return message;
        JsonObject call = new JsonObject();
        call.addProperty("H", hubs.split(",")[0]);
        call.addProperty("M", "receiveMessage");
        JsonArray args = new JsonArray();
        args.add(message);
        call.add("A", args);
        return call;
    }

    /**
     * Sends a message to the open connections of one socket ("mobilecore" or "nrgs") whose user (userId or playerId
     * in their query) is this one; gives how many got it.
     */
    public int push(String socket, String user, JsonElement message) {
        int n = 0;
        for (Conn c : connections.values()) {
            if (c.socket.equals(socket) && (user.equals(c.query.get("userId")) || user.equals(c.query.get("playerId")))) {
                c.outbox.add(toHub(c, message));
                n++;
            }
        }
        return n;
    }

    /** How many connections of this socket are open. */
    public int open(String socket) {
        int n = 0;
        for (Conn c : connections.values()) if (c.socket.equals(socket)) n++;
        return n;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
