// Part of the stand-in server for the app's backends: the mobile-core generic rewards (challenge milestones,
// race ranks), from data/events.json; a reward is claimed once, its twists credited to the player.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/** GET GenericReward/{userId}/{type}?claimableBonusId=id describes the reward, POST GenericReward/Claim claims it. */
public class GenericRewardApi {
    private final Data data;
    private final Set<String> claimed = new HashSet<>();
    private final java.util.Map<String, NrgsApi.Player> players;

    public GenericRewardApi(Data data, java.util.Map<String, NrgsApi.Player> players) {
        this.data = data;
        this.players = players;
    }

    public synchronized Reply answer(String path, Call c) {
        JsonObject o = new JsonObject();
        if (path.endsWith("/Claim")) {
            JsonObject b = c.json();
            String key = b.get("ReferenceId") + "/" + b.get("userId");
            boolean first = claimed.add(key);
            NrgsApi.Player p = players.get(b.get("userId").getAsString());
            if (first && p != null) p.funMoney += data.object("events").getAsJsonObject("genericReward").get("TwistsAmount").getAsLong();
            o.addProperty("ResponseType", first ? "Success" : "AlreadyClaimed");
            return Reply.ok(o);
        }
        String[] seg = path.split("/");
        JsonObject reward = data.object("events").getAsJsonObject("genericReward").deepCopy();
        reward.addProperty("userId", Long.parseLong(seg[seg.length - 2]));
        String id = c.query.get("claimableBonusId");
        reward.addProperty("ID", id != null ? Long.parseLong(id) : 0L);
        return Reply.ok(reward);
    }
}
