// Part of the stand-in server for the app's backends: the NRGS purchase calls of the coin shop
// (PURCHASE opens a purchase for a pack of data/shop.json, VALIDATE_EXTERNAL_SHOP_PURCHASE checks the
// store receipt against it and credits the pack's coins and VIP points once; VIP status/login answer the level those
// points reach), computed from the request and in-memory state.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Answers the purchase paths (after "/api/", version suffix dropped); null for any other path. */
public class ShopApi {
    /** Open purchases by purchase id: the player and the item (SKU) asked for. */
    static final Map<Long, Object[]> open = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000);

    /** VIP points by player: each validated purchase adds its pack's "vipPoints". */
    static final Map<NrgsApi.Player, Long> vipPoints = new ConcurrentHashMap<>();

    static Reply answer(Data data, String path, Call c, NrgsApi.Player p) {
        if (p != null && (path.equals("Vip/Status") || path.equals("Vip/Login"))) return Reply.ok(vipStatus(data, vipPoints.getOrDefault(p, 0L)));
        if (p == null || !(path.equals("purchase") || path.equals("validateExternalShopPurchase"))) return null;
        JsonObject b = c.json();
        if (path.equals("purchase")) {
            String item = str(b, "item");
            if (pack(data, item) == null) return Reply.error(404, "ItemNotFound", "no coin pack or booster " + item);
            long id = ids.incrementAndGet();
            open.put(id, new Object[]{p, item});
            JsonObject o = new JsonObject();
            o.addProperty("purchaseId", id);
            return Reply.ok(o);
        }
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
        JsonObject pack = pack(data, product);
        if (pack.has("twists")) p.funMoney += pack.get("twists").getAsLong();
        if (pack.has("vipPoints")) vipPoints.merge(p, pack.get("vipPoints").getAsLong(), Long::sum);
        JsonObject o = new JsonObject();
        o.addProperty("funMoney", p.funMoney);
        return Reply.ok(o);
    }

    /** The level is the highest of the CMS VIP benefits (data/mobilecore.json) whose MinPoints the points reach. */
    private static JsonObject vipStatus(Data data, long points) {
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

    /** The coin pack or booster whose id the SKU ends with (the app prefixes it). */
    private static JsonObject pack(Data data, String sku) {
        if (sku == null) return null;
        for (String kind : new String[]{"coinpacks", "timedCoinpacks", "boosters"}) {
            for (JsonElement e : data.object("shop").getAsJsonArray(kind)) {
                String id = e.getAsJsonObject().get("id").getAsString();
                if (sku.equalsIgnoreCase(id) || sku.toLowerCase().endsWith(id.toLowerCase())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject b, String key) {
        return b != null && b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : null;
    }
}
