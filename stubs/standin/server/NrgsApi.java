// Part of the stand-in server for the app's backends: the NRGS game server API (accounts, sessions, balance,
// bonuses, favourites, games, shop) computed from the request, data/*.json and an in-memory state.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The path after "/api/" picks the call, with the "-v1" style suffixes dropped. A login answers
 * with a plain token in the body and a JWT (claims sub and exp) in x-nrgs-auth-token-jwt. Player
 * calls carry the token (X-nrgs-token) or the JWT (Authorization: Bearer); an unknown token or an
 * expired JWT gets 401.
 */
public class NrgsApi {
    private static final java.util.concurrent.atomic.AtomicLong NEXT_ID = new java.util.concurrent.atomic.AtomicLong(100000);

    public static class Player {
        /** NRGS user ids are numbers (the app parses them as int). */
        public final String id = String.valueOf(NEXT_ID.incrementAndGet());
        public String nickname, password, email, deviceToken;
        public boolean anonymous;
        public long funMoney;
        public final List<Integer> favourites = new ArrayList<>();
        public final List<JsonObject> lastPlayed = new ArrayList<>(), notifications = new ArrayList<>(), unfinishedSessions = new ArrayList<>();
        public final Map<String, Boolean> consents = new LinkedHashMap<>();
        public long dailyBonusDay = -1, timeBonusAt, shopBonusAt;
        /** Days in a row the daily bonus was collected, up to the last collect. */
        public int dailyStreak;
        /** Rewarded videos paid out (their times), for the video bonus allowance. */
        public final List<Long> videosRewarded = new ArrayList<>();
        /** The calls that changed the balance, as the fun-money transaction history lists them. */
        public final List<JsonObject> transactions = new ArrayList<>();
        /** The last consent given per consent type (GeneralTermsAndConditions, DataPrivacyPolicy, MarketingProfiling). */
        public final Map<String, JsonObject> consentRecords = new ConcurrentHashMap<>();
        public boolean consentBonusGiven;

        /** Records the player's answer to the consent type in this version, as the app's consent call does. */
        public void consent(String type, boolean accepted, String version) {
            JsonObject r = new JsonObject();
            r.addProperty("wasAccepted", accepted);
            r.addProperty("consentVersion", version);
            r.addProperty("consentDateUtc", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
            consentRecords.put(type, r);
            consents.put(type, accepted);
        }
        /** Free-spin packages a campaign gave (GameApi: packageId, gameId, roundsTotal, roundsPlayed, wonAmount, state, expirationDate). */
        public final List<JsonObject> freeSpinPackages = new ArrayList<>();
        /** The session of the game the player started last: the game's own calls (its rounds) carry it as their token. */
        public volatile String gameSession;
        /** The accepted free-spin package that game session was started with, or null: its rounds are played free. */
        public volatile JsonObject gameFreeSpins;
        /** Rounds played per game id (GameApi's spin). */
        public final Map<Integer, Integer> roundsPlayed = new ConcurrentHashMap<>();
    }

    /** Told of each round a game plays (GameApi's spin); the stand-in server counts it for the running challenges. */
    public interface RoundListener { void round(Player p, int gameId, long bet, long win); }
    public volatile RoundListener rounds;

    private final Data data;
    public final BonusApi bonus;
    public final ShopApi shop;
    public final Map<String, Player> players = new ConcurrentHashMap<>();
    public final Map<String, Player> tokens = new ConcurrentHashMap<>();
    /** Each device's guest account, by the device alias the app sends with every call (kept on the device). */
    private final Map<String, Player> guests = new ConcurrentHashMap<>();
    /** Lifetime of the JWTs handed out; tests shorten it. */
    public volatile long jwtSeconds = 3600;
    /** Calls that answer with this status instead (for example 503), counted down per call. */
    public final Map<String, int[]> failures = new ConcurrentHashMap<>();
    /** The calls received and their paths after "/api/", in order, for tests. */
    public final List<String> received = new ArrayList<>();
    public final List<Call> calls = new ArrayList<>();

    public NrgsApi(Data data) {
        this.data = data;
        this.bonus = new BonusApi(data);
        this.shop = new ShopApi(data, this);
    }

    /** The next `times` calls of path answer `status`. */
    public void failNext(String path, int status, int times) {
        failures.put(path, new int[]{status, times});
    }

    /** Answers the call; a call that changes the player's balance is kept as a transaction of its path. */
    Reply answer(Call c) {
        Player p = player(c);
        long before = p == null ? 0 : p.funMoney;
        Reply r = answerCall(c);
        if (p != null && p.funMoney != before) {
            JsonObject t = new JsonObject();
            t.addProperty("date", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
            t.addProperty("transactionId", p.transactions.size() + 1);
            t.addProperty("entityId", Long.parseLong(p.id));
            t.addProperty("transactionTypeId", c.path.hashCode() & 0xffff);
            t.addProperty("transactionTypeName", c.path.substring(c.path.indexOf("/api/") + 5).replaceAll("-v\\d+(?=/|$)", ""));
            t.addProperty("category", p.funMoney > before ? "In" : "Out");
            t.addProperty("funMoneyBefore", before);
            t.addProperty("funMoney", p.funMoney);
            synchronized (p.transactions) { p.transactions.add(0, t); }
        }
        return r;
    }

    private Reply answerCall(Call c) {
        String path = c.path.substring(c.path.indexOf("/api/") + 5).replaceAll("-v\\d+(?=/|$)", "");
        synchronized (received) { received.add(path); calls.add(c); }
        int[] fail = failures.get(path);
        if (fail != null && fail[1]-- > 0) return Reply.error(fail[0], "StandInFailure", "failure asked for by the test");
        String[] seg = path.split("/");
        Reply account = AccountApi.answer(this, path, c, player(c)); if (account != null) return account;
        Reply sale = shop.answer(path, c, player(c)); if (sale != null) return sale;
        Reply game = GameApi.answer(this, data, path, c, player(c)); if (game != null) return game;
        switch (seg[0]) {
            case "geoip": return geoIp(seg.length > 1 ? seg[1] : "");
            case "anonymous": if (!"upgrade".equals(seg[1])) return anonymous(c, seg[1]); break; // the upgrade is a player call
            case "login": return login(c);
            case "deviceTokenLogin": return deviceTokenLogin(c);
            case "registerMobile": return register(c, null);
            case "nicknameavailable": return available(seg.length > 1 ? seg[1] : c.query.get("nickname"));
            // The legal documents (terms, privacy policy, marketing profiling): the HTML page the app shows in a web view.
            case "gtc": case "dpp": case "mp": return Reply.json(200, "<html><body><h1>" + seg[0] + "</h1><p>" + c.path + "</p></body></html>");
            case "jackpots": return Reply.ok(data.get("jackpots"));
            case "forgotPassword": return Reply.ok(new JsonObject());
            case "videoReward": return videoReward(c);
        }
        Player p = player(c);
        if (p == null) return Reply.error(401, "InvalidSession", "not logged in or session expired");
        if (BonusApi.serves(path)) return bonus.answer(path, c, p);
        switch (path) {
            case "logout": tokens.values().removeIf(x -> x == p); return Reply.ok(new JsonObject());
            case "userstate": return Reply.ok(userState(p));
            case "player/balance/fun": return Reply.ok(num("funMoney", p.funMoney));
            case "lastPlayedGames": return lastPlayed(c, p);
            case "favouriteGames": return favourites(c, p);
            case "dailyBonus/values": return dailyValues(p);
            case "dailyBonus/collect": return dailyCollect(p);
            case "timeBonus/values": return timedValues(p, "timeBonus");
            case "timeBonus/collect": return timedCollect(p, "timeBonus");
            case "shopBonus/values": return timedValues(p, "shopBonus");
            case "shopBonus/collect": return timedCollect(p, "shopBonus");
            case "shop/coinpacks": return Reply.ok(shop("coinpacks", "coinpacks"));
            case "shop/boosters": return Reply.ok(shop("boosters", "boosters"));
            case "gameSessions/unfinished/fun": return Reply.ok(list("sessions", p.unfinishedSessions));
            case "player/packages": return GameApi.packages(p);
            case "notifications": return notifications(c, p);
            case "anonymous/upgrade": return register(c, p);
            case "consent/consent": return consent(c, p);
            case "marketingSettings":
                if ("POST".equals(c.method) || "PUT".equals(c.method)) p.consents.put("newsletter", c.json().has("newsletter") && c.json().get("newsletter").getAsBoolean());
                return Reply.ok(bool("newsletter", Boolean.TRUE.equals(p.consents.get("newsletter"))));
            case "recommendedGames": return Reply.ok(new JsonArray());
            case "transactions/fun": return transactions(c, p);
            case "claimableBonuses/values": return Reply.ok(list("bonuses", new ArrayList<>()));
            case "videobonuses": return Reply.ok(videoBonuses(p));
        }
        // lastPlayedGames/<max>: the app puts the number of games it wants in the path.
        if (seg[0].equals("lastPlayedGames") && seg.length == 2) { c.query.put("max", seg[1]); return lastPlayed(c, p); }
        // favouriteGames/<id>: the app deletes a favourite by its id in the path.
        if (seg[0].equals("favouriteGames") && seg.length == 2 && "DELETE".equals(c.method)) { p.favourites.remove(Integer.valueOf(seg[1])); return Reply.ok(new JsonObject()); }
        Matcher m = Pattern.compile("gameSessions/unfinished/(\\d+)/closeFun").matcher(path);
        if (m.matches()) {
            p.unfinishedSessions.removeIf(s -> s.get("id").getAsString().equals(m.group(1)));
            return Reply.ok(new JsonObject());
        }
        if (path.startsWith("notifications/")) {
            p.notifications.removeIf(n -> n.get("id").getAsString().equals(seg[1]));
            return Reply.ok(new JsonObject());
        }
        return Reply.error(404, "NotFound", "no stand-in for " + path);
    }

    // Accounts and sessions ------------------------------------------------------------

    private Reply anonymous(Call c, String what) {
        if ("register".equals(what)) {
            Player p = newPlayer();
            p.anonymous = true;
            guests.put(String.valueOf(c.header("x-nrgs-devicealias")), p);
            return session(p);
        }
        Player p = guests.get(String.valueOf(c.header("x-nrgs-devicealias")));
        if ("login".equals(what)) {
            return p == null ? Reply.error(401, "AnonymousAccountNotFound", "no anonymous account for this device") : session(p);
        }
        if ("status".equals(what)) {
            JsonObject o = text("anonymousAccountStatus", p != null ? "available" : "none", "registrationStatus", "open",
                    "playerMode", p != null && !p.anonymous ? "registered" : "anonymous");
            return Reply.ok(o);
        }
        return Reply.error(404, "NotFound", "anonymous/" + what);
    }

    private Reply login(Call c) {
        JsonObject b = c.json();
        Player p = byNickname(str(b, "nickname"));
        if (p == null || p.password == null || !p.password.equals(str(b, "password"))) {
            return Reply.error(400, "InvalidCredentials", "nickname or password is wrong");
        }
        if (b.has("autologin") && b.get("autologin").getAsBoolean()) p.deviceToken = UUID.randomUUID().toString();
        return session(p);
    }

    private Reply deviceTokenLogin(Call c) {
        JsonObject b = c.json();
        Player p = byNickname(str(b, "nickname"));
        if (p == null || p.deviceToken == null || !p.deviceToken.equals(str(b, "deviceToken"))) {
            return Reply.error(400, "InvalidDeviceToken", "device token not known for this nickname");
        }
        return session(p);
    }

    /** registerMobile makes a new account; anonymous/upgrade gives the guest p its credentials. */
    private Reply register(Call c, Player p) {
        JsonObject b = c.json();
        String nickname = str(b, "nickname");
        if (nickname == null || nickname.isEmpty() || str(b, "password") == null) return Reply.error(400, "MissingFields", "nickname and password are needed");
        if (byNickname(nickname) != null) return Reply.error(400, "NicknameTaken", "nickname is taken");
        if (p == null) p = newPlayer();
        p.anonymous = false;
        guests.values().remove(p); // no longer the device's guest account
        p.nickname = nickname;
        p.password = str(b, "password");
        p.email = str(b, "email");
        p.deviceToken = UUID.randomUUID().toString();
        AccountApi.registered(p, b, data.object("player").getAsJsonObject("consent").get("consentLatestVersion").getAsString());
        return session(p);
    }

    private Reply available(String nickname) {
        boolean free = nickname != null && !nickname.isEmpty() && byNickname(nickname) == null;
        JsonObject o = bool("isAvailable", free);
        if (!free && nickname != null && !nickname.isEmpty()) { // a taken nickname: three free ones like it
            JsonArray suggested = new JsonArray();
            for (int i = 1; suggested.size() < 3; i++) if (byNickname(nickname + i) == null) suggested.add(nickname + i);
            o.add("suggestedNicknames", suggested);
        }
        return Reply.ok(o);
    }

    private Player newPlayer() {
        Player p = new Player();
        p.funMoney = data.object("player").get("startFunMoney").getAsLong();
        players.put(p.id, p);
        return p;
    }

    private Player byNickname(String nickname) {
        for (Player p : players.values()) if (p.nickname != null && p.nickname.equalsIgnoreCase(nickname)) return p;
        return null;
    }

    /** A new plain token in the body and a new JWT in the header. */
    private Reply session(Player p) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, p);
        JsonObject body = text("token", token, "userLanguage", "en");
        if (p.deviceToken != null) body.addProperty("deviceToken", p.deviceToken);
        return Reply.ok(body).header("x-nrgs-auth-token-jwt", jwt(p, System.currentTimeMillis() / 1000 + jwtSeconds));
    }

    public String jwt(Player p, long exp) {
        Base64.Encoder e = Base64.getUrlEncoder().withoutPadding();
        String head = e.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String claims = e.encodeToString(("{\"sub\":\"" + p.id + "\",\"exp\":" + exp + "}").getBytes(StandardCharsets.UTF_8));
        return head + "." + claims + "." + e.encodeToString(sign(head + "." + claims));
    }

    private static byte[] sign(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(("standin:" + s).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The player of the call: from its token, else from its JWT; null when unknown or expired. */
    private Player player(Call c) {
        String auth = c.header("Authorization");
        String jwt = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : c.header("x-nrgs-auth-token-jwt");
        Player fromJwt = null;
        if (jwt != null && !jwt.isEmpty() && !"null".equals(jwt)) {
            String[] parts = jwt.split("\\.");
            if (parts.length != 3 || !parts[2].equals(Base64.getUrlEncoder().withoutPadding().encodeToString(sign(parts[0] + "." + parts[1])))) return null;
            JsonObject claims = com.google.gson.JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return null;
            fromJwt = players.get(claims.get("sub").getAsString());
        }
        String token = c.header("X-nrgs-token") != null ? c.header("X-nrgs-token") : c.query.get("X-nrgs-token");
        if (token != null) return tokens.get(token);
        return fromJwt;
    }

    // Player data ----------------------------------------------------------------------

    private JsonObject userState(Player p) {
        JsonObject o = data.object("player").getAsJsonObject("userstate");
        if (p.nickname != null) o.addProperty("nickname", p.nickname);
        o.addProperty("userId", p.id);
        o.add("balance", balance(p));
        o.add("geoIpCountry", data.object("countries").getAsJsonArray("countries").get(0));
        return o;
    }

    private static JsonObject balance(Player p) {
        JsonObject b = num("funMoney", p.funMoney);
        b.addProperty("realMoney", 0.0);
        b.addProperty("bonusMoney", 0.0);
        b.addProperty("totalMoney", 0.0);
        return b;
    }

    private Reply geoIp(String ip) {
        JsonArray all = data.object("countries").getAsJsonArray("countries");
        JsonElement country = all.get(0);
        JsonObject byIp = data.object("countries").getAsJsonObject("byIp");
        if (byIp.has(ip)) for (JsonElement e : all) if (e.getAsJsonObject().get("code").getAsString().equals(byIp.get(ip).getAsString())) country = e;
        JsonObject o = new JsonObject();
        o.add("country", country);
        return Reply.ok(o);
    }

    private Reply lastPlayed(Call c, Player p) {
        int max = c.query.containsKey("max") ? Integer.parseInt(c.query.get("max")) : p.lastPlayed.size();
        return Reply.ok(list("lastPlayedGames", p.lastPlayed.subList(0, Math.min(max, p.lastPlayed.size()))));
    }

    /** Marks a game as started now (used by startGame and by tests). */
    public void played(Player p, int gameId) {
        p.lastPlayed.removeIf(g -> g.get("gameId").getAsInt() == gameId);
        JsonObject g = num("gameId", gameId);
        g.addProperty("lastStartDate", java.time.Instant.now().toString());
        p.lastPlayed.add(0, g);
    }

    private Reply favourites(Call c, Player p) {
        if ("GET".equals(c.method)) {
            JsonArray ids = new JsonArray();
            p.favourites.forEach(ids::add);
            JsonObject o = new JsonObject();
            o.add("favouriteGameIds", ids);
            return Reply.ok(o);
        }
        JsonObject b = c.json();
        int id = b.has("gameId") ? b.get("gameId").getAsInt() : Integer.parseInt(c.query.getOrDefault("gameId", "-1"));
        if ("DELETE".equals(c.method)) p.favourites.remove(Integer.valueOf(id));
        else if (!p.favourites.contains(id)) p.favourites.add(id);
        return Reply.ok(new JsonObject());
    }

    /** The player's balance changes, newest first, of the asked category, at most "max". */
    private Reply transactions(Call c, Player p) {
        String category = c.query.get("category");
        int max = c.query.containsKey("max") ? Integer.parseInt(c.query.get("max")) : Integer.MAX_VALUE;
        List<JsonObject> list = new ArrayList<>();
        synchronized (p.transactions) {
            for (JsonObject t : p.transactions) if (list.size() < max && (category == null || category.equals(t.get("category").getAsString()))) list.add(t);
        }
        return Reply.ok(list("transactions", list));
    }

    private Reply notifications(Call c, Player p) {
        return Reply.ok(list("notifications", p.notifications));
    }

    private Reply consent(Call c, Player p) {
        JsonObject latest = data.object("player").getAsJsonObject("consent");
        String version = latest.get("consentLatestVersion").getAsString();
        // One consent per type (consentType in the query); the app sends "accepted" with it.
        String type = c.query.get("consentType");
        if ("POST".equals(c.method) || "PUT".equals(c.method)) {
            boolean accepted = Boolean.parseBoolean(c.query.get("accepted"));
            // The first consent to marketing profiling earns the consent bonus (its amount as the CMS tells it).
            if (accepted && "MarketingProfiling".equals(type) && !Boolean.TRUE.equals(p.consents.get(type)) && !p.consentBonusGiven) {
                p.consentBonusGiven = true;
                bonus.grant(p, "Consent", data.object("mobilecore").getAsJsonObject("consentBonus").get("Amount").getAsLong());
            }
            p.consent(type, accepted, version);
            return Reply.ok(new JsonObject());
        }
        JsonObject o = latest.deepCopy();
        JsonObject last = p.consentRecords.get(type);
        o.addProperty("hasAcceptedLatestVersion", last != null && last.get("wasAccepted").getAsBoolean() && version.equals(last.get("consentVersion").getAsString()));
        if (last != null) o.add("lastKnownConsent", last);
        return Reply.ok(o);
    }

    private JsonObject shop(String item, String key) {
        JsonObject o = new JsonObject();
        o.add(key, data.object("shop").get(item));
        return o;
    }

    // Bonuses --------------------------------------------------------------------------

    private static long today() {
        return System.currentTimeMillis() / 86_400_000L;
    }

    private Reply dailyValues(Player p) {
        // Once collected today there is nothing to pick until tomorrow.
        if (p.dailyBonusDay == today()) return Reply.error(403, "BonusAlreadyCollected", "the daily bonus was collected today");
        JsonObject d = data.object("bonuses").getAsJsonObject("dailyBonus");
        JsonObject o = new JsonObject();
        o.add("bonusGambleValues", d.get("values"));
        int index = (int) ((today() + p.id.hashCode() & 0x7fffffff) % d.getAsJsonArray("values").size());
        o.addProperty("winningIndex", index);
        // The streak day of this collect and the extra percent each streak day (keys "1" to "5") gives.
        int streak = dailyStreak(p);
        JsonObject percents = d.getAsJsonObject("streakDaysPercent");
        long percent = percents.get(String.valueOf(Math.min(streak, percents.size()))).getAsLong();
        o.addProperty("winningTwists", d.getAsJsonArray("values").get(index).getAsLong() * (100 + percent) / 100);
        o.addProperty("streakDaysCounter", streak);
        o.add("streakDaysValues", percents);
        return Reply.ok(o);
    }

    /** One more than the last streak when the bonus was collected yesterday (the same when today), else 1. */
    private static int dailyStreak(Player p) {
        if (p.dailyBonusDay == today()) return p.dailyStreak;
        return p.dailyBonusDay == today() - 1 ? p.dailyStreak + 1 : 1;
    }

    private Reply dailyCollect(Player p) {
        if (p.dailyBonusDay == today()) return Reply.error(400, "BonusAlreadyCollected", "the daily bonus was collected today");
        JsonObject values = com.google.gson.JsonParser.parseString(dailyValues(p).body).getAsJsonObject();
        long amount = values.get("winningTwists").getAsLong();
        p.dailyStreak = dailyStreak(p);
        p.dailyBonusDay = today();
        p.funMoney += amount;
        return Reply.ok(num("awardedBonusAmount", amount));
    }

    /** timeBonus and shopBonus: a value that can be collected every intervalMinutes. */
    /**
     * The lobby video allowance: videos left of the day's number (a video counts for a day), the
     * coins of the next, and the seconds until the next once the interval since the last has passed
     * (0 while videos are left).
     */
    private JsonObject videoBonuses(Player p) {
        JsonObject d = data.object("bonuses").getAsJsonObject("videoBonusLobby");
        long now = System.currentTimeMillis(), day = 86_400_000L;
        p.videosRewarded.removeIf(t -> t < now - day);
        int left = Math.max(0, d.get("videosPerDay").getAsInt() - p.videosRewarded.size());
        long wait = left > 0 || p.videosRewarded.isEmpty() ? 0 : Math.max(0, p.videosRewarded.get(0) + day - now);
        JsonObject o = new JsonObject();
        o.addProperty("nextVideoAvailableInSeconds", wait / 1000);
        o.add("nextBonusValue", d.get("value"));
        o.addProperty("numVideosAvailable", left);
        JsonObject r = new JsonObject();
        r.add("videoBonusLobby", o);
        return r;
    }

    /**
     * The ad network's server-side reward callback: user_id is the one the app gave the network
     * ("pid=<player>&bt=<placement type>&cbid=..."). A view within the day's allowance counts and earns
     * the player a claimable video bonus of the allowance's value.
     */
    private Reply videoReward(Call c) {
        Matcher m = Pattern.compile("(?:^|&)pid=(\\d+)").matcher(String.valueOf(c.query.get("user_id")));
        Player p = m.find() ? players.get(m.group(1)) : null;
        if (p == null) return Reply.error(404, "PlayerNotFound", "no player in user_id " + c.query.get("user_id"));
        if (videoBonuses(p).getAsJsonObject("videoBonusLobby").get("numVideosAvailable").getAsInt() == 0) {
            return Reply.error(400, "VideoLimitReached", "no rewarded video left today");
        }
        p.videosRewarded.add(System.currentTimeMillis());
        return Reply.ok(bonus.grant(p, "VideoAdLobby", data.object("bonuses").getAsJsonObject("videoBonusLobby").get("value").getAsLong()));
    }

    private Reply timedValues(Player p, String kind) {
        JsonObject d = data.object("bonuses").getAsJsonObject(kind);
        long wait = Math.max(0, ("timeBonus".equals(kind) ? p.timeBonusAt : p.shopBonusAt) - System.currentTimeMillis());
        JsonObject o = new JsonObject();
        o.addProperty("availabilityNextBonus", wait == 0 ? "available" : "waiting");
        if ("timeBonus".equals(kind)) {
            o.addProperty("nextTimedBonusAvailableIn", String.format("%02d:%02d:%02d", wait / 3_600_000, wait / 60_000 % 60, wait / 1000 % 60));
            o.addProperty("nextTimedBonusAvailableInMilliseconds", wait);
            long minutes = d.get("intervalMinutes").getAsLong();
            o.addProperty("timedBonusInterval", String.format("%02d:%02d:00", minutes / 60, minutes % 60));
            o.addProperty("timedBonusIntervalInMinutes", minutes);
            o.add("timedBonusValue", d.get("value"));
            o.add("timedBonusBaseValue", d.get("value"));
            o.addProperty("boosterPercentage", 0);
        } else {
            o.add("shopBonusIntervalInMinutes", d.get("intervalMinutes"));
            o.addProperty("nextShopBonusAvailableInMilliseconds", wait);
            o.add("shopBonusValue", d.get("value"));
        }
        return Reply.ok(o);
    }

    private Reply timedCollect(Player p, String kind) {
        JsonObject d = data.object("bonuses").getAsJsonObject(kind);
        long now = System.currentTimeMillis();
        if (("timeBonus".equals(kind) ? p.timeBonusAt : p.shopBonusAt) > now) return Reply.error(400, "BonusNotAvailable", "the bonus is not available yet");
        long next = now + d.get("intervalMinutes").getAsLong() * 60_000;
        if ("timeBonus".equals(kind)) p.timeBonusAt = next; else p.shopBonusAt = next;
        long amount = d.get("value").getAsLong();
        p.funMoney += amount;
        return Reply.ok(num("awardedBonusAmount", amount));
    }

    // JSON helpers ---------------------------------------------------------------------

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static JsonObject text(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject num(String k, Number v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    private static JsonObject bool(String k, boolean v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    private static JsonObject list(String k, List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        JsonObject o = new JsonObject();
        o.add(k, a);
        return o;
    }
}
