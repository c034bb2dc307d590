// Part of the stand-in server for the app's backends: the mobile-core CMS API (cache token, settings, game
// collection, translations with the challenge goals' rules pages, featured games, social and VIP content) answered from data/*.json.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The last path segments pick the call (SettingsV1, GameCollectionV2, TranslationsV1, ...). Cached
 * calls must carry the current cache token as v=, else they get 400.
 */
public class MobileCoreApi {
    private final Data data;
    public final GenericRewardApi rewards;
    /** Changes when the content changes; the app asks for it with SettingsV1?id=CacheToken. */
    public volatile String cacheToken = "standin-1";
    public final List<String> received = new ArrayList<>();
    /** Settings set at run time (as a back office does): they replace or add to those of data/settings.json. */
    public final java.util.Map<String, String> settings = new java.util.concurrent.ConcurrentHashMap<>();

    public MobileCoreApi(Data data, java.util.Map<String, NrgsApi.Player> players, BonusApi bonus) {
        this.data = data;
        this.rewards = new GenericRewardApi(data, players, bonus);
    }

    static boolean serves(String path) {
        return path.matches(".*/(SettingsV1|GameCollectionV2|TranslationsV[12]|FeaturedGames|Social/GetConsentBonus|vip/benefits|coinpacks/vippoints|GenericReward(/Claim|/\\d+/\\d+)?)/?");
    }

    Reply answer(Call c) {
        String path = c.path.replaceAll("/+$", "");
        if (!serves(path)) return Reply.error(404, "NotFound", "no stand-in for " + path);
        synchronized (received) { received.add(path.substring(path.lastIndexOf('/') + 1)); }
        if (path.endsWith("/SettingsV1") && "CacheToken".equals(c.query.get("id"))) return Reply.ok(new JsonPrimitive(cacheToken));
        if (path.contains("/GenericReward")) return rewards.answer(path, c);
        boolean cached = !path.endsWith("/vip/benefits") && !path.endsWith("/coinpacks/vippoints");
        if (cached && !cacheToken.equals(c.query.get("v"))) return Reply.error(400, "InvalidCacheToken", "v must be the current cache token");
        if (path.endsWith("/SettingsV1")) return Reply.ok(settings());
        if (path.endsWith("/GameCollectionV2")) return Reply.ok(data.get("games"));
        if (path.endsWith("/TranslationsV1")) return Reply.ok(new JsonPrimitive(translations(c.query.get("lang")).toString()));
        if (path.endsWith("/TranslationsV2")) return translationsV2(c.query.get("$filter"));
        if (path.endsWith("/FeaturedGames")) return Reply.ok(data.object("mobilecore").get("featuredGames"));
        if (path.endsWith("/Social/GetConsentBonus")) return Reply.ok(data.object("mobilecore").get("consentBonus"));
        if (path.endsWith("/vip/benefits")) return Reply.ok(data.object("mobilecore").get("vipBenefits"));
        if (path.endsWith("/coinpacks/vippoints")) return Reply.ok(data.object("mobilecore").get("vipCoinpacks"));
        return Reply.error(404, "NotFound", "no stand-in for " + path);
    }

    private JsonObject settings() {
        JsonObject all = data.object("settings");
        JsonArray list = all.getAsJsonArray("settings");
        for (java.util.Map.Entry<String, String> e : settings.entrySet()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (e.getKey().equals(list.get(i).getAsJsonObject().get("Name").getAsString())) list.remove(i);
            }
            JsonObject s = new JsonObject();
            s.addProperty("Name", e.getKey());
            s.addProperty("Value", e.getValue());
            s.addProperty("Type", "string");
            list.add(s);
        }
        return all;
    }

    /** The key/value texts of one language (the first one when lang is null or unknown). */
    private JsonObject translations(String lang) {
        JsonObject all = data.object("translations");
        return lang != null && all.has(lang.toLowerCase()) ? all.getAsJsonObject(lang.toLowerCase()) : all.getAsJsonObject(all.keySet().iterator().next());
    }

    /**
     * The rules page of a challenge goal (the app's goal types: SpinXTimes, StakeXTwists, WinXTwists, WinXTimes;
     * Unknown for challenges of free goals): the milestones of data/challenges.json with that goal (all for Unknown),
     * their target, games and reward.
     */
    private String challengeRules(String goal) {
        String type = java.util.Map.of("SpinXTimes", "Spin", "StakeXTwists", "TotalStake", "WinXTwists", "TotalWin", "WinXTimes", "WinSpin").get(goal);
        StringBuilder page = new StringBuilder("<html><body><h1>" + goal + "</h1><ul>");
        for (JsonElement ch : data.get("challenges").getAsJsonArray()) {
            for (JsonElement e : ch.getAsJsonObject().getAsJsonArray("Milestones")) {
                JsonObject m = e.getAsJsonObject();
                if (type != null && !type.equals(m.get("MilestoneTypeCode").getAsString())) continue;
                page.append("<li>").append(ch.getAsJsonObject().get("Name").getAsString()).append(": ").append(m.get("MilestoneTypeCode").getAsString())
                        .append(' ').append(m.get("Target")).append(" in games ").append(m.get("NrgsIds")).append(", reward ").append(m.get("MilestoneRewards")).append("</li>");
            }
        }
        return page.append("</ul></body></html>").toString();
    }

    /** Rows of Language_ShortCode, Key, Value; a filter naming a language in quotes keeps that one. */
    private Reply translationsV2(String filter) {
        JsonObject all = data.object("translations");
        Matcher m = Pattern.compile("'([A-Za-z]{2})'").matcher(filter != null ? filter : "");
        String only = m.find() ? m.group(1).toLowerCase() : null;
        JsonArray rows = new JsonArray();
        for (String lang : all.keySet()) {
            if (only != null && !only.equals(lang)) continue;
            JsonObject texts = all.getAsJsonObject(lang).deepCopy();
            // The rules pages of the challenge goals, from the challenges of data/challenges.json.
            for (String goal : new String[] {"SpinXTimes", "StakeXTwists", "WinXTwists", "WinXTimes", "Unknown"}) {
                texts.addProperty("challengeRules_V3_" + goal, challengeRules(goal));
            }
            for (java.util.Map.Entry<String, JsonElement> e : texts.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("Language_ShortCode", lang);
                row.addProperty("Key", e.getKey());
                row.add("Value", e.getValue());
                rows.add(row);
            }
        }
        JsonObject o = new JsonObject();
        o.add("Value", rows);
        return Reply.ok(o);
    }
}
