/*
 * Caches VIP level data as a non-persistent map from RankTier to VipLevel. It supports lookup by
 * tier and finding the tier that a point total reaches.
 */
package unnamed;

import java.util.Map;

public class VipLevelInfoModel extends DataModel {
    public static String mapKey = "VIPLevelInfoMap";
    public static final String MODEL_KEY = "VIPLevelInfo";

    public VipLevelInfoModel(StateStorage storage) {
        super(MODEL_KEY, storage);
        add(mapKey, Map.class);
    }

    /**
     * The first call stores the given map. Later calls add the new entries to the map from
     * getLevels and store it again, so a repeated tier takes the newer level.
     */
    public void putLevels(Map<RankTier, VipLevel> rankTierVipLevelMap) {
        Map<RankTier, VipLevel> levels = getLevels();
        if(levels == null) {
            beginTransaction().put(mapKey, rankTierVipLevelMap).commit();
        } else {
            levels.putAll(rankTierVipLevelMap);
            beginTransaction().put(mapKey, levels).commit();
        }
    }

    public Map<RankTier, VipLevel> getLevels() {
        return (Map<RankTier, VipLevel>) get(mapKey);
    }

    public VipLevel getLevelInfo(RankTier rankTier) {
        if(rankTier != null) {
            Map<RankTier, VipLevel> levels = getLevels();
            if(levels != null) {
                return levels.get(rankTier);
            }
        }
        return null;
    }

    /**
     * Starts at NONE and keeps any tier whose required points fit within points and which isAbove
     * the current pick. For example, with 500 points and tiers needing 0, 400 and 1000, the
     * highest tier needing 400 or less wins.
     */
    public RankTier getVipTier(int points) {
        Map<RankTier, VipLevel> levels = getLevels();
        RankTier tmpTier = RankTier.NONE;
        for (RankTier tier : levels.keySet()) {
            if (levels.get(tier).getRequiredPoints() <= points && tier.isAbove(tmpTier)) {
                tmpTier = tier;
            }
        }

        return tmpTier;
    }
}
