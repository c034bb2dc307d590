// Part of the stand-in server for the app's backends: the NRGS purchase calls of the coin shop
// (PURCHASE opens a purchase for a pack of data/shop.json, VALIDATE_EXTERNAL_SHOP_PURCHASE checks the
// store receipt against it and credits the pack's coins, VIP points, stamp, booster or deal stage once;
// VIP status/login answer the level those points reach), the timed deal's stages, the player's boosters,
// stamp card and payment counts, computed from the request and in-memory state.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Answers the shop paths (after "/api/", version suffix dropped); null for any other path. */
public class ShopApi {
    /** What the shop keeps of a player: VIP points, stamps, boosters, the deal's stage. */
    static class Account {
        long vipPoints;
        /** The timed deal: the stage shown and when it began (the first shop call of the player). */
        int dealStage;
        long dealStageStart = System.currentTimeMillis();
        int stamps;
        long stampCardStart;
        /** Store purchases validated (paid and credited). */
        int purchases;
        /** Active boosters: typeId, percentage, start and end (ms). */
        final List<long[]> boosters = new ArrayList<>();
    }

    private final Data data;
    /** Open purchases by purchase id: the player and the item (SKU) asked for. */
    private final Map<Long, Object[]> open = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<NrgsApi.Player, Account> accounts = new ConcurrentHashMap<>();
    private final NrgsApi nrgs;

    ShopApi(Data data, NrgsApi nrgs) {
        this.data = data;
        this.nrgs = nrgs;
    }

    Reply answer(String path, Call c, NrgsApi.Player p) {
        if (p == null) return null;
        Account a;
        synchronized (this) { a = accounts.computeIfAbsent(p, k -> new Account()); }
        synchronized (a) {
            switch (path) {
                case "Vip/Status": case "Vip/Login": return Reply.ok(vipStatus(a.vipPoints));
                case "shop/timedCoinpacks": return Reply.ok(deal(a));
                case "players/boosters": return Reply.ok(boosters(a));
                case "stampcard": return Reply.ok(stampCard(a));
                case "paymentStatistics": return Reply.ok(paymentStatistics(a));
                case "purchase": return purchase(c, p);
                case "validateExternalShopPurchase": return validate(c, p, a);
                default: return null;
            }
        }
    }

    /**
     * The end of the VIP period (a test's call, as the server's calendar would do it): the points of
     * the period that ended no longer count, and a lower level is told to the player as a downgrade.
     */
    public void endVipPeriod(NrgsApi.Player p) {
        Account a = accounts.get(p);
        if (a == null) return;
        synchronized (a) {
            String before = level(a.vipPoints);
            a.vipPoints = 0;
            notifyLevelChange(p, before, level(a.vipPoints));
        }
    }

    /** The player's boosters run out now (a test's call, as time passing would do it). */
    public void endBoosters(NrgsApi.Player p) {
        Account a = accounts.get(p);
        if (a == null) return;
        synchronized (a) {
            for (long[] b : a.boosters) b[3] = Math.min(b[3], System.currentTimeMillis());
        }
    }

    private Reply purchase(Call c, NrgsApi.Player p) {
        String item = str(c.json(), "item");
        if (pack(item) == null) return Reply.error(404, "ItemNotFound", "no coin pack or booster " + item);
        long id = ids.incrementAndGet();
        open.put(id, new Object[]{p, item});
        JsonObject o = new JsonObject();
        o.addProperty("purchaseId", id);
        return Reply.ok(o);
    }

    private Reply validate(Call c, NrgsApi.Player p, Account a) {
        JsonObject b = c.json();
        Long deposit = b.has("depositId") && !b.get("depositId").isJsonNull() ? b.get("depositId").getAsLong() : null;
        Object[] purchase = deposit != null ? open.get(deposit) : null;
        if (purchase == null || purchase[0] != p) return Reply.error(404, "PurchaseNotFound", "no open purchase " + deposit);
        String product;
        try {
            String receipt = new String(Base64.getDecoder().decode(str(b, "receipt")), StandardCharsets.UTF_8);
            product = JsonParser.parseString(receipt).getAsJsonObject().get("productId").getAsString();
        } catch (RuntimeException e) {
            return Reply.error(400, "InvalidReceipt", "the receipt is no store purchase");
        }
        if (!product.equalsIgnoreCase((String) purchase[1])) return Reply.error(400, "InvalidReceipt", "receipt for " + product);
        open.remove(deposit);
        a.purchases++;
        JsonObject pack = pack(product);
        String kind = pack.get("kind").getAsString();
        long now = System.currentTimeMillis();
        if (pack.has("twists")) p.funMoney += pack.get("twists").getAsLong();
        if (pack.has("vipPoints")) {
            String before = level(a.vipPoints);
            a.vipPoints += pack.get("vipPoints").getAsLong();
            notifyLevelChange(p, before, level(a.vipPoints));
        }
        if (kind.equals("boosters")) {
            a.boosters.removeIf(x -> x[3] <= now || x[0] == pack.get("typeId").getAsLong());
            a.boosters.add(new long[]{pack.get("typeId").getAsLong(), pack.get("percentage").getAsLong(), now,
                    now + pack.get("durationInMinutes").getAsLong() * 60_000});
        } else {
            stamp(p, a, now);
        }
        if (kind.equals("timedCoinpacks") && pack.get("stage").getAsInt() == currentStage(a)) {
            // a bought stage is over: the next one begins now
            a.dealStage++;
            a.dealStageStart = now;
        }
        JsonObject o = new JsonObject();
        o.addProperty("funMoney", p.funMoney);
        return Reply.ok(o);
    }

    /** Each coin pack bought adds a stamp; a full card earns its bonus (a claimable "Stampcard" bonus) and starts anew. */
    private void stamp(NrgsApi.Player p, Account a, long now) {
        JsonObject card = data.object("shop").getAsJsonObject("stampCard");
        if (a.stamps == 0 || now > a.stampCardStart + card.get("days").getAsLong() * 86_400_000L) {
            a.stamps = 0;
            a.stampCardStart = now;
        }
        if (++a.stamps >= card.get("requiredStamps").getAsInt()) {
            nrgs.bonus.grant(p, "Stampcard", card.get("bonusAmount").getAsLong());
            a.stamps = 0;
        }
    }

    private JsonObject stampCard(Account a) {
        JsonObject card = data.object("shop").getAsJsonObject("stampCard");
        long now = System.currentTimeMillis();
        long end = a.stampCardStart + card.get("days").getAsLong() * 86_400_000L;
        if (a.stamps > 0 && now > end) a.stamps = 0;
        if (a.stamps == 0) end = now + card.get("days").getAsLong() * 86_400_000L;
        JsonObject o = new JsonObject();
        o.addProperty("collectedStamps", a.stamps);
        o.add("requiredStamps", card.get("requiredStamps"));
        o.add("bonusAmount", card.get("bonusAmount"));
        o.addProperty("expireAt", Instant.ofEpochMilli(end).toString());
        o.addProperty("timeToEndInSeconds", (end - now) / 1000);
        return o;
    }

    /** The stage of the timed deal shown now: each runs its durationSeconds, then the next begins. */
    private int currentStage(Account a) {
        JsonArray stages = data.object("shop").getAsJsonArray("timedCoinpacks");
        long now = System.currentTimeMillis();
        while (a.dealStage < stages.size()) {
            long end = a.dealStageStart + stages.get(a.dealStage).getAsJsonObject().get("durationSeconds").getAsLong() * 1000;
            if (now < end) break;
            a.dealStage++;
            a.dealStageStart = end;
        }
        return a.dealStage;
    }

    private JsonObject deal(Account a) {
        JsonArray stages = data.object("shop").getAsJsonArray("timedCoinpacks");
        JsonArray list = new JsonArray();
        int stage = currentStage(a);
        long now = System.currentTimeMillis();
        if (stage < stages.size()) {
            JsonObject o = stages.get(stage).getAsJsonObject().deepCopy();
            o.addProperty("campaignActionId", stage + 1);
            o.addProperty("timeToScheduledInSeconds", (a.dealStageStart - now) / 1000);
            o.addProperty("timeToEndInSeconds", (a.dealStageStart + o.get("durationSeconds").getAsLong() * 1000 - now) / 1000);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("coinpacks", list);
        return o;
    }

    /** The player's store payments: each validated purchase is one deposit and one purchase. */
    private static JsonObject paymentStatistics(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("numberOfPurchases", a.purchases);
        o.addProperty("numberOfDeposits", a.purchases);
        return o;
    }

    private JsonObject boosters(Account a) {
        long now = System.currentTimeMillis();
        a.boosters.removeIf(x -> x[3] <= now);
        JsonArray list = new JsonArray();
        for (long[] b : a.boosters) {
            JsonObject o = new JsonObject();
            o.addProperty("boosterTypeId", b[0]);
            o.addProperty("percentage", b[1]);
            o.addProperty("startDateUtc", Instant.ofEpochMilli(b[2]).toString());
            o.addProperty("expireDateUtc", Instant.ofEpochMilli(b[3]).toString());
            o.addProperty("timeRemainingInSeconds", (b[3] - now) / 1000);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("playerBoosters", list);
        return o;
    }

    /** A level change goes to the player's notifications (NOTIFICATIONS_GET), read by the app's lobby. */
    private void notifyLevelChange(NrgsApi.Player p, String before, String after) {
        if (before.equals(after)) return;
        JsonObject params = new JsonObject();
        params.addProperty("oldVipLevel", before);
        params.addProperty("newVipLevel", after);
        JsonObject n = new JsonObject();
        n.addProperty("id", ids.incrementAndGet());
        n.addProperty("type", rank(after) > rank(before) ? "vipLevelUpgraded" : "vipLevelDowngraded");
        n.addProperty("message", before + " -> " + after);
        n.addProperty("date", Instant.now().toString());
        n.add("parameters", params);
        synchronized (p.notifications) { p.notifications.add(n); }
    }

    /** The level is the highest of the CMS VIP benefits (data/mobilecore.json) whose MinPoints the points reach. */
    private String level(long points) {
        String level = "None";
        for (JsonElement e : data.object("mobilecore").getAsJsonArray("vipBenefits")) {
            if (e.getAsJsonObject().get("MinPoints").getAsLong() <= points) level = e.getAsJsonObject().get("Name").getAsString();
        }
        return level;
    }

    private int rank(String level) {
        int i = 0;
        for (JsonElement e : data.object("mobilecore").getAsJsonArray("vipBenefits")) {
            i++;
            if (e.getAsJsonObject().get("Name").getAsString().equals(level)) return i;
        }
        return 0;
    }

    private JsonObject vipStatus(long points) {
        String level = "None";
        long levelMin = 0, next = 0;
        for (JsonElement e : data.object("mobilecore").getAsJsonArray("vipBenefits")) {
            long min = e.getAsJsonObject().get("MinPoints").getAsLong();
            if (min <= points) { level = e.getAsJsonObject().get("Name").getAsString(); levelMin = min; }
            else if (next == 0) next = min;
        }
        JsonObject o = new JsonObject();
        o.addProperty("vipLevel", level);
        o.addProperty("points", points);
        o.addProperty("pointsNeeded", next == 0 ? 0 : next - points);
        o.addProperty("pointsCurrentLevel", levelMin);
        o.addProperty("pointsActive", points);
        return o;
    }

    /** The coin pack, deal stage or booster whose id the SKU ends with (the app prefixes it), with its "kind" (and "stage"). */
    private JsonObject pack(String sku) {
        if (sku == null) return null;
        for (String kind : new String[]{"coinpacks", "timedCoinpacks", "boosters"}) {
            JsonArray items = data.object("shop").getAsJsonArray(kind);
            for (int i = 0; i < items.size(); i++) {
                JsonObject e = items.get(i).getAsJsonObject();
                String id = e.get("id").getAsString();
                if (sku.equalsIgnoreCase(id) || sku.toLowerCase().endsWith(id.toLowerCase())) {
                    e.addProperty("kind", kind);
                    e.addProperty("stage", i);
                    return e;
                }
            }
        }
        return null;
    }

    private static String str(JsonObject b, String key) {
        return b != null && b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : null;
    }
}
