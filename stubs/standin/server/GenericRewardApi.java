// Part of the stand-in server for the app's backends: the mobile-core generic rewards (challenge milestones,
// race ranks), from data/events.json; a reward is claimed once, its twists credited to the player. A reached challenge
// milestone's reward pays the milestone's MilestoneRewards. A race's reward is
// that of its reward set (RewardSetCode, data/events.json "raceRewards") for the rank the player ended in.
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
    private final BonusApi bonus;
    /** The races that ended with a reward: by the id of the LeaderboardV2 claimable bonus, {race id, rank}. */
    private final java.util.Map<Integer, int[]> raceResults = new java.util.HashMap<>();
    /** The rewards of reached challenge milestones: by reward id, the twists it pays. */
    private final java.util.Map<Long, Long> challengeRewards = new java.util.HashMap<>();

    public GenericRewardApi(Data data, java.util.Map<String, NrgsApi.Player> players, BonusApi bonus) {
        this.data = data;
        this.players = players;
        this.bonus = bonus;
    }

    /**
     * The race ended with the player at this rank: a rank its reward set pays earns her a LeaderboardV2 claimable
     * bonus (its value the reward's twists), which the reward is asked for with; null when the rank earns nothing.
     */
    public synchronized JsonObject raceEnded(NrgsApi.Player p, int raceId, int rank) {
        JsonObject tier = tier(raceId, rank);
        if (tier == null) return null;
        JsonObject b = bonus.grant(p, "LeaderboardV2", tier.has("TwistsAmount") ? tier.get("TwistsAmount").getAsLong() : 0);
        b.addProperty("referenceId", raceId);
        raceResults.put(b.get("id").getAsInt(), new int[]{raceId, rank});
        return b;
    }

    /** A reached challenge milestone's reward for the player (ChallengesV2): its MilestoneRewards, claimable by its ID. */
    public synchronized JsonObject challengeReward(long userId, int challengeId, JsonObject milestone) {
        JsonObject amounts = milestone.getAsJsonObject("MilestoneRewards"), reward = new JsonObject(), payload = new JsonObject();
        long id = 900000 + challengeRewards.size() + 1, twists = amounts.has("Twists") ? amounts.get("Twists").getAsLong() : 0;
        challengeRewards.put(id, twists);
        reward.addProperty("ID", id);
        reward.addProperty("userId", userId);
        reward.addProperty("RewardType", "ChallengesV2");
        reward.addProperty("TwistsAmount", twists);
        if (amounts.has("VipPoints")) reward.add("VipPointsAmount", amounts.get("VipPoints"));
        payload.addProperty("challengeId", challengeId);
        payload.add("MilestoneIndex", milestone.get("Ordinal"));
        reward.add("Payload", payload);
        return reward;
    }

    private JsonObject race(int raceId) {
        for (JsonElement e : data.get("races").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == raceId) return e.getAsJsonObject();
        }
        return null;
    }

    /** The first reward of the race's reward set whose toRank the rank is within. */
    private JsonObject tier(int raceId, int rank) {
        JsonObject race = race(raceId);
        JsonElement set = race == null ? null : data.object("events").getAsJsonObject("raceRewards").get(race.get("RewardSetCode").getAsString());
        if (set != null) for (JsonElement t : set.getAsJsonArray()) {
            if (rank >= 1 && rank <= t.getAsJsonObject().get("toRank").getAsInt()) return t.getAsJsonObject();
        }
        return null;
    }

    /** The race reward (RacesV2) of the bonus: its tier's amounts, the race and rank in its payload. */
    private JsonObject raceReward(int bonusId, long userId, int[] result) {
        JsonObject race = race(result[0]), reward = tier(result[0], result[1]).deepCopy(), payload = new JsonObject();
        reward.remove("toRank");
        reward.addProperty("RewardType", "RacesV2");
        reward.addProperty("userId", userId);
        reward.addProperty("ID", bonusId);
        payload.addProperty("raceId", result[0]);
        payload.addProperty("RaceRank", result[1]);
        payload.add("LeaderBoardType", race.get("LeaderBoardTypeCode"));
        payload.add("ScoringSystem", race.get("ScoringSystemCode"));
        reward.add("Payload", payload);
        return reward;
    }

    public synchronized Reply answer(String path, Call c) {
        JsonObject o = new JsonObject();
        if (path.endsWith("/Claim")) {
            JsonObject b = c.json();
            String key = b.get("ReferenceId") + "/" + b.get("userId");
            boolean first = claimed.add(key);
            NrgsApi.Player p = players.get(b.get("userId").getAsString());
            int[] race = raceResults.get(b.get("ReferenceId").getAsInt());
            if (first && p != null && race != null) {
                // A race reward pays its tier's twists and uses up the player's claimable bonus it was granted with.
                JsonElement twists = tier(race[0], race[1]).get("TwistsAmount");
                p.funMoney += twists == null ? 0 : twists.getAsLong();
                bonus.remove(p, b.get("ReferenceId").getAsInt());
            } else if (first && p != null && challengeRewards.containsKey(b.get("ReferenceId").getAsLong())) {
                p.funMoney += challengeRewards.get(b.get("ReferenceId").getAsLong());
            } else if (first && p != null) p.funMoney += data.object("events").getAsJsonObject("genericReward").get("TwistsAmount").getAsLong();
            o.addProperty("ResponseType", first ? "Success" : "AlreadyClaimed");
            return Reply.ok(o);
        }
        String[] seg = path.split("/");
        String bonusId = c.query.get("claimableBonusId");
        int[] race = bonusId == null ? null : raceResults.get(Integer.parseInt(bonusId));
        if (race != null) return Reply.ok(raceReward(Integer.parseInt(bonusId), Long.parseLong(seg[seg.length - 1]), race));
        JsonObject reward = data.object("events").getAsJsonObject("genericReward").deepCopy();
        reward.addProperty("userId", Long.parseLong(seg[seg.length - 2]));
        String id = c.query.get("claimableBonusId");
        reward.addProperty("ID", id != null ? Long.parseLong(id) : 0L);
        return Reply.ok(reward);
    }
}
