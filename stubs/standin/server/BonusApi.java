// Part of the stand-in server for the app's backends: the NRGS claimable bonuses (welcome, DOI and the other
// campaign bonuses), CRM bonus codes and XP level details (data/events.json "levels"), from data/events.json and a
// per-player state.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A new player holds the bonuses listed under "claimable"; claiming one adds its value to the balance
 * and removes it, so it is not paid twice. A CRM code from "crmCodes" pays once per player.
 */
public class BonusApi {
    private final Data data;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<String, List<JsonObject>> claimable = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> redeemed = new ConcurrentHashMap<>();
    private final Set<String> doiGranted = new HashSet<>();
    /** Names of the "eventCampaigns" of data/crm.json that run now (a back office starts a seasonal event; "running" ones from the start). */
    public final Set<String> runningEvents = ConcurrentHashMap.newKeySet();
    /** Per player: {level (1-based), XP within the level}. */
    private final Map<String, long[]> xp = new ConcurrentHashMap<>();

    public BonusApi(Data data) {
        this.data = data;
        // The events the back office runs from the start ("running": true).
        for (JsonElement e : data.object("crm").getAsJsonArray("eventCampaigns")) {
            if (e.getAsJsonObject().has("running")) runningEvents.add(e.getAsJsonObject().get("Name").getAsString());
        }
    }

    public static boolean serves(String path) {
        return path.startsWith("claimableBonuses") || path.startsWith("crmBonuses/") || path.equals("XpLevelDetails");
    }

    /** Gives the player a claimable bonus of the type (as the server does after a confirmed e-mail, a video...). */
    public synchronized JsonObject grant(NrgsApi.Player p, String bonusType, long value) {
        JsonObject b = new JsonObject();
        b.addProperty("id", nextId.getAndIncrement());
        b.addProperty("bonusType", bonusType);
        b.addProperty("value", value);
        bonuses(p).add(b);
        return b;
    }

    /** The player's bonus of this id is used up (claimed through another service); false when she holds none. */
    public synchronized boolean remove(NrgsApi.Player p, int id) {
        return bonuses(p).removeIf(b -> b.get("id").getAsInt() == id);
    }

    /** The bonuses the player can still claim. */
    public synchronized List<JsonObject> claimable(NrgsApi.Player p) {
        return new ArrayList<>(bonuses(p));
    }

    /** The player claimed her bonuses of this type before (a returning player holds no welcome bonus any more). */
    public synchronized void claimedBefore(NrgsApi.Player p, String bonusType) {
        bonuses(p).removeIf(b -> bonusType.equals(b.get("bonusType").getAsString()));
    }

    /** A confirmed e-mail earns the DOI bonus once. */
    public synchronized void emailConfirmed(NrgsApi.Player p) {
        if (doiGranted.add(p.id)) {
            grant(p, "DOI", data.object("events").get("doiBonus").getAsLong());
        }
    }

    /**
     * The player earns XP (as a played game reports it); each level filled raises the level and grants
     * a LevelUp claimable bonus of the level's levelUpBonus. Returns the level.
     */
    public synchronized int addXp(NrgsApi.Player p, long points) {
        long[] lx = xp.computeIfAbsent(p.id, k -> new long[]{1, 0});
        JsonArray levels = data.object("events").getAsJsonArray("levels");
        lx[1] += points;
        while (lx[0] < levels.size() && lx[1] >= level(lx[0]).get("maxXP").getAsLong()) {
            lx[1] -= level(lx[0]).get("maxXP").getAsLong();
            grant(p, "LevelUp", level(lx[0]).get("levelUpBonus").getAsLong());
            lx[0]++;
        }
        return (int) lx[0];
    }

    private JsonObject level(long n) {
        JsonArray levels = data.object("events").getAsJsonArray("levels");
        return levels.get((int) Math.min(n, levels.size()) - 1).getAsJsonObject();
    }

    /** The player's level, its XP and bets, and those of the next level. */
    private JsonObject xpDetails(NrgsApi.Player p) {
        long[] lx = xp.computeIfAbsent(p.id, k -> new long[]{1, 0});
        JsonObject cur = level(lx[0]), next = level(lx[0] + 1), o = new JsonObject();
        o.addProperty("currentLevel", lx[0]);
        o.addProperty("currentLevelXP", lx[1]);
        o.add("currentLevelMaxXP", cur.get("maxXP"));
        o.add("nextLevelMaxXP", next.get("maxXP"));
        o.add("levelUpBonus", cur.get("levelUpBonus"));
        o.add("rewardFactor", cur.get("rewardFactor"));
        o.add("nextLevelRewardFactor", next.get("rewardFactor"));
        o.add("currentLevelBetSettings", cur.get("bets"));
        o.add("nextLevelBetSettings", next.get("bets"));
        return o;
    }

    private synchronized List<JsonObject> bonuses(NrgsApi.Player p) {
        return claimable.computeIfAbsent(p.id, k -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : data.object("events").getAsJsonArray("claimable")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("id", nextId.getAndIncrement());
                l.add(b);
            }
            return l;
        });
    }

    public synchronized Reply answer(String path, Call c, NrgsApi.Player p) {
        if (path.equals("XpLevelDetails")) return Reply.ok(xpDetails(p));
        if (path.startsWith("crmBonuses/")) return crm(path.substring("crmBonuses/".length()), c, p);
        if (path.equals("claimableBonuses/values")) {
            String type = c.query.get("bonusType");
            JsonArray a = new JsonArray();
            bonuses(p).stream().filter(b -> type == null || type.equalsIgnoreCase(b.get("bonusType").getAsString())).forEach(a::add);
            JsonObject o = new JsonObject();
            o.add("claimableBonuses", a);
            return Reply.ok(o);
        }
        List<Integer> ids = new ArrayList<>();
        if (path.equals("claimableBonuses/claim")) {
            for (JsonElement e : c.json().getAsJsonArray("bonusIds")) ids.add(e.getAsInt());
        } else {
            ids.add(Integer.parseInt(path.split("/")[1]));
        }
        JsonArray claimed = new JsonArray();
        for (int id : ids) {
            JsonObject b = bonuses(p).stream().filter(x -> x.get("id").getAsInt() == id).findFirst().orElse(null);
            if (b == null) continue;
            bonuses(p).remove(b);
            p.funMoney += b.get("value").getAsLong();
            claimed.add(id);
        }
        if (claimed.size() == 0) return Reply.error(400, "BonusNotClaimable", "no such bonus to claim");
        JsonObject o = new JsonObject();
        o.addProperty("newBalance", p.funMoney);
        o.add("claimedBonusIds", claimed);
        return Reply.ok(o);
    }

    /**
     * CRM banner campaigns (BannerCampaignV1?playerID=..): those of data/crm.json, each running from the
     * start of today for its "days", with its times; a voucher campaign is left out once the player
     * redeemed its code.
     */
    public synchronized Reply bannerCampaigns(Call c, Map<String, NrgsApi.Player> players) {
        NrgsApi.Player p = players.get(String.valueOf(c.query.get("playerID")));
        if (p == null) return Reply.error(404, "PlayerNotFound", "no player " + c.query.get("playerID"));
        Set<String> used = redeemed.getOrDefault(p.id, Set.of());
        java.time.LocalDateTime start = java.time.LocalDate.now(java.time.ZoneOffset.UTC).atStartOfDay();
        JsonArray a = new JsonArray();
        List<JsonElement> campaigns = new ArrayList<>();
        // The running events come first; a bonus event's code stays in it once redeemed (the app asks for it).
        for (JsonElement e : data.object("crm").getAsJsonArray("eventCampaigns")) {
            if (runningEvents.contains(e.getAsJsonObject().get("Name").getAsString())) campaigns.add(e);
        }
        data.object("crm").getAsJsonArray("bannerCampaigns").forEach(campaigns::add);
        for (JsonElement e : campaigns) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            if (b.has("AssignedVoucherCode") && used.contains(b.get("AssignedVoucherCode").getAsString())) continue;
            b.addProperty("ScheduledTime", start.toString() + ":00");
            b.addProperty("EndTime", start.plusDays(b.remove("days").getAsLong()).toString() + ":00");
            // an image of the stand-in's own (images/...) is given as its URL on the host the app asked
            for (String k : new ArrayList<>(b.keySet())) {
                if (b.get(k).isJsonPrimitive() && b.get(k).getAsString().startsWith("images/")) b.addProperty(k, "http://" + c.header("Host") + "/" + b.get(k).getAsString());
            }
            a.add(b);
        }
        return Reply.ok(a);
    }

    /** GET tells whether the code can still be redeemed, POST redeems it once. */
    private Reply crm(String code, Call c, NrgsApi.Player p) {
        JsonElement value = data.object("events").getAsJsonObject("crmCodes").get(code);
        Set<String> used = redeemed.computeIfAbsent(p.id, k -> new HashSet<>());
        if ("GET".equals(c.method)) {
            JsonObject o = new JsonObject();
            o.addProperty("isAvailable", value != null && !used.contains(code));
            return Reply.ok(o);
        }
        if (value == null) return Reply.error(404, "CodeNotFound", "unknown bonus code");
        if (!used.add(code)) return Reply.error(400, "CodeAlreadyRedeemed", "the code was redeemed already");
        p.funMoney += value.getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", used.size());
        o.addProperty("value", value.getAsLong());
        o.addProperty("bonusType", "Link");
        return Reply.ok(o);
    }
}
