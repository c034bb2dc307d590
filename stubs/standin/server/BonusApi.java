// Part of the stand-in server for the app's backends: the NRGS claimable bonuses (welcome, DOI and the other
// campaign bonuses), CRM bonus codes and XP level details, from data/events.json and a per-player state.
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

    public BonusApi(Data data) {
        this.data = data;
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

    /** A confirmed e-mail earns the DOI bonus once. */
    public synchronized void emailConfirmed(NrgsApi.Player p) {
        if (doiGranted.add(p.id)) {
            grant(p, "DOI", data.object("events").get("doiBonus").getAsLong());
        }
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
        if (path.equals("XpLevelDetails")) return Reply.ok(data.object("events").get("xpLevel"));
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
