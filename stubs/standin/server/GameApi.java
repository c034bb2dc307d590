// Part of the stand-in server for the app's backends: the NRGS game calls (bet limits of a game, game start,
// start URLs of the HTML5 clients, a game's rounds), computed from the request, data/lobby-slots.json and the player's state.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Answers the game paths (after "/api/", version suffix dropped); null for any other path. */
public class GameApi {
    private static final Pattern SETTINGS = Pattern.compile("games/(\\d+)/settings");
    private static final Pattern START = Pattern.compile("startGame/(\\w+)/(\\d+)");
    private static final Pattern SPIN = Pattern.compile("games/(\\d+)/spin");
    private static final Pattern GAME_PACKAGES = Pattern.compile("player/games/(\\d+)/packages(?:/(\\d+)(?:/(accept|reject))?)?");

    static Reply answer(NrgsApi nrgs, Data data, String path, Call c, NrgsApi.Player p) {
        Matcher m;
        if (path.equals("games/starturls")) {
            // Every slot's page on the game host; the app asks without a player.
            JsonArray games = new JsonArray();
            for (JsonElement s : data.object("lobby-slots").getAsJsonArray("Slots")) {
                JsonObject g = new JsonObject();
                g.addProperty("id", s.getAsJsonObject().get("ID").getAsInt());
                g.addProperty("url", base(c) + "/games/" + s.getAsJsonObject().get("shortID").getAsString());
                games.add(g);
            }
            JsonObject o = new JsonObject();
            o.add("games", games);
            return Reply.ok(o);
        }
        if (p == null) return null;
        if ((m = SETTINGS.matcher(path)).matches()) {
            JsonObject slot = slot(data, Integer.parseInt(m.group(1)));
            if (slot == null) return Reply.error(404, "GameNotFound", "no game " + m.group(1));
            // The bet limits grow with the balance: the max bet is a hundredth of it, at least the min bet.
            JsonObject o = new JsonObject();
            o.addProperty("minBet", 10);
            o.addProperty("maxBet", Math.max(10, p.funMoney / 100));
            return Reply.ok(o);
        }
        if ((m = SPIN.matcher(path)).matches()) {
            // A round the game plays on its server: the bet (query "bet") is staked from the balance, and as the
            // stand-in page's reels, every third round of the player in a game pays five times the bet. A session
            // started with an accepted free-spin package plays the package's rounds free (counted, their wins summed)
            // and tells when its last round is played.
            int id = Integer.parseInt(m.group(1));
            long bet = Long.parseLong(c.query.getOrDefault("bet", "0"));
            if (slot(data, id) == null) return Reply.error(404, "GameNotFound", "no game " + id);
            JsonObject f = p.gameFreeSpins;
            boolean free;
            synchronized (p.freeSpinPackages) {
                free = f != null && "Accepted".equals(f.get("state").getAsString()) && f.get("roundsPlayed").getAsInt() < f.get("roundsTotal").getAsInt();
            }
            if (bet <= 0 || (!free && bet > p.funMoney)) return Reply.error(400, "InsufficientFunds", "the bet is more than the balance");
            long win = p.roundsPlayed.merge(id, 1, Integer::sum) % 3 == 0 ? bet * 5 : 0;
            p.funMoney += win - (free ? 0 : bet);
            if (nrgs.rounds != null) nrgs.rounds.round(p, id, bet, win);
            JsonObject o = new JsonObject();
            if (free) synchronized (p.freeSpinPackages) {
                f.addProperty("roundsPlayed", f.get("roundsPlayed").getAsInt() + 1);
                f.addProperty("wonAmount", f.get("wonAmount").getAsLong() + win);
                if (f.get("roundsPlayed").getAsInt() == f.get("roundsTotal").getAsInt()) f.addProperty("state", "Completed");
                o.addProperty("freeSpinsFinished", "Completed".equals(f.get("state").getAsString()));
            }
            o.addProperty("win", win);
            o.addProperty("balance", p.funMoney);
            return Reply.ok(o);
        }
        if ((m = GAME_PACKAGES.matcher(path)).matches()) return gamePackages(p, Integer.parseInt(m.group(1)), m.group(2), m.group(3));
        if ((m = START.matcher(path)).matches()) {
            int id = Integer.parseInt(m.group(2));
            JsonObject slot = slot(data, id);
            if (slot == null) return Reply.error(404, "GameNotFound", "no game " + id);
            if (!"FUN".equalsIgnoreCase(m.group(1))) return Reply.error(400, "BalanceTypeNotSupported", "only FUN play");
            if (p.funMoney <= 0) return Reply.error(400, "InsufficientFunds", "no coins left");
            JsonObject freeSpins = c.query.get("freeSpinsPackageId") == null ? null : pack(p, id, c.query.get("freeSpinsPackageId"));
            if (freeSpins != null && !"Accepted".equals(freeSpins.get("state").getAsString())) return Reply.error(400, "PackageNotAccepted", "accept the package first");
            nrgs.played(p, id);
            p.gameFreeSpins = freeSpins;
            // The game's start parameters are text, as the app hands them to the game as key=value pairs.
            JsonObject params = new JsonObject();
            params.addProperty("playerId", String.valueOf(p.id));
            p.gameSession = UUID.randomUUID().toString();
            nrgs.tokens.put(p.gameSession, p);
            params.addProperty("sessionId", p.gameSession);
            params.addProperty("gameId", String.valueOf(id));
            params.addProperty("balance", String.valueOf(p.funMoney));
            params.addProperty("skin", slot.getAsJsonObject("Parameter").get("skin").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("gameStartUrl", base(c) + "/games/" + slot.get("shortID").getAsString() + "/game.html?lang=en");
            o.add("params", params);
            return Reply.ok(o);
        }
        return null;
    }

    /**
     * The player's free-spin packages for a game that are still open (offered: the app asks the player; accepted: the
     * game starts with them), one package, or its accept/reject.
     */
    private static Reply gamePackages(NrgsApi.Player p, int gameId, String packageId, String action) {
        synchronized (p.freeSpinPackages) {
            if (packageId == null) {
                JsonArray list = new JsonArray();
                for (JsonObject f : p.freeSpinPackages) {
                    String state = f.get("state").getAsString();
                    if (f.get("gameId").getAsInt() != gameId || !(state.equals("Offered") || state.equals("Accepted"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("packageId", f.get("packageId").getAsInt());
                    o.addProperty("action", state.equals("Offered") ? "PromptUser" : "StartGame");
                    o.addProperty("roundsAmount", f.get("roundsTotal").getAsInt() - f.get("roundsPlayed").getAsInt());
                    o.add("expirationDate", f.get("expirationDate"));
                    list.add(o);
                }
                return Reply.ok(list);
            }
            JsonObject f = pack(p, gameId, packageId);
            if (f == null) return Reply.error(404, "PackageNotFound", "no package " + packageId + " for game " + gameId);
            if (action != null) {
                if (!"Offered".equals(f.get("state").getAsString())) return Reply.error(400, "PackageNotOffered", "package is " + f.get("state").getAsString());
                f.addProperty("state", action.equals("accept") ? "Accepted" : "Rejected");
                return Reply.ok(new JsonObject());
            }
            JsonObject o = new JsonObject();
            o.add("roundsPlayed", f.get("roundsPlayed"));
            o.add("roundsTotal", f.get("roundsTotal"));
            o.add("wonAmount", f.get("wonAmount"));
            o.addProperty("currencyCode", "FUN");
            return Reply.ok(o);
        }
    }

    /** All the player's free-spin packages, as the player's package list gives them. */
    static Reply packages(NrgsApi.Player p) {
        JsonArray list = new JsonArray();
        synchronized (p.freeSpinPackages) {
            for (JsonObject f : p.freeSpinPackages) {
                JsonObject o = new JsonObject();
                o.add("id", f.get("packageId"));
                JsonArray games = new JsonArray();
                games.add(f.get("gameId"));
                o.add("gameIds", games);
                o.addProperty("roundsLeft", f.get("roundsTotal").getAsInt() - f.get("roundsPlayed").getAsInt());
                o.add("roundsTotal", f.get("roundsTotal"));
                o.add("state", f.get("state"));
                o.add("expirationDate", f.get("expirationDate"));
                o.addProperty("stakeMoneyType", "FUN");
                list.add(o);
            }
        }
        return Reply.ok(list);
    }

    private static JsonObject pack(NrgsApi.Player p, int gameId, String packageId) {
        synchronized (p.freeSpinPackages) {
            for (JsonObject f : p.freeSpinPackages) {
                if (f.get("gameId").getAsInt() == gameId && f.get("packageId").getAsString().equals(packageId)) return f;
            }
        }
        return null;
    }

    private static JsonObject slot(Data data, int id) {
        for (JsonElement s : data.object("lobby-slots").getAsJsonArray("Slots")) {
            if (s.getAsJsonObject().get("ID").getAsInt() == id) return s.getAsJsonObject();
        }
        return null;
    }

    private static String base(Call c) {
        return "http://" + c.header("Host");
    }
}
