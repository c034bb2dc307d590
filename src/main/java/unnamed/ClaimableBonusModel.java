/*
 * Stores claimable campaign bonuses and a fetch-request flag in a DataModel backed by
 * StateStorage, writing each change through a committed transaction. saveBonuses passes the
 * incoming bonuses through groupBonuses before storing them, and getBonuses reads them back.
 * requestFetch sets the flag to true, and refresh, flush and clear all delegate to it. cancelFetch
 * sets the flag to false, and isFetchTriggered reads it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClaimableBonusModel extends DataModel {
    static final String CLAIMABLE_BONUSES = "claimableBonuses";
    public static final boolean COLLAPSE_DOUBLE_BONUSES = true;
    public static final String MODEL_KEY = "ClaimableBonusModel";
    private static final String TRIGGER_FETCH = "triggerFetchClaimableBonuses";
    /**
     * groupBonuses merges only these campaign types; bonuses of any other type stay as separate
     * entries.
     */
    private static List<CampaignMessage.CampaignType> groupableTypes = Arrays.asList(CampaignMessage.CampaignType.LevelUp, CampaignMessage.CampaignType.Challenge);

    public ClaimableBonusModel(StateStorage stateStorage) {
        super(MODEL_KEY, stateStorage);

        // The key is registered with the raw List type, so getBonuses needs an unchecked cast.
        add(CLAIMABLE_BONUSES, List.class);
        add(TRIGGER_FETCH, Boolean.class);
    }

    public void saveBonuses(List<CampaignMessage> bonuses) {
        List<CampaignMessage> list = groupBonuses(bonuses);

        beginTransaction()
                .put(CLAIMABLE_BONUSES, list)
                .commit();
    }

    /**
     * Null input returns null rather than an empty list. Otherwise the bonuses fold into a new
     * ArrayList, so the caller's list itself is not modified.
     */
    public static List<CampaignMessage> groupBonuses(List<CampaignMessage> bonuses) {
        if (bonuses == null) return null;
        return CollectionUtils.reduce(bonuses, new Reducer<List<CampaignMessage>, CampaignMessage>() {
            @Override
            public List<CampaignMessage> reduce(List<CampaignMessage> value, CampaignMessage item) {
                boolean added = false;
                // A groupable item merges into the first accumulated entry of the same type. For
                // example, LevelUp 1000 ms, Challenge 500 ms and LevelUp 2000 ms give a LevelUp
                // group of 3000 ms holding both LevelUps, with the Challenge kept after it.
                if (groupableTypes.indexOf(item.type) >= 0 && COLLAPSE_DOUBLE_BONUSES) {
                    for (int i = 0; i < value.size() && !added; i++) {
                        CampaignMessage existing = value.get(i);
                        if (existing.type == item.type) {
                            if (existing instanceof BonusGroup) {
                                BonusGroup group = (BonusGroup) existing;
                                group.durationMillis += item.durationMillis;
                                group.bonuses.add(item);
                            } else {
                                BonusGroup group = new BonusGroup();
                                group.type = existing.type;
                                group.sortOrder = -1;
                                group.bonuses = new ArrayList<>();
                                group.bonuses.add(existing);
                                group.bonuses.add(item);
                                group.durationMillis = existing.durationMillis + item.durationMillis;
                                // The group replaces the first same-type entry at its index, so
                                // the type keeps the position of its first occurrence.
                                value.set(i, group);
                            }
                            added = true;
                        }
                    }
                }

                // Items that are not groupable, and the first item of each groupable type, are
                // appended in input order.
                if (!added)
                    value.add(item);

                return value;
            }
        }, new ArrayList<CampaignMessage>());
    }

    @SuppressWarnings("unchecked")
    public List<CampaignMessage> getBonuses() {
        // Returns an empty list when nothing has been stored yet.
        return get(CLAIMABLE_BONUSES, new ArrayList<CampaignMessage>());
    }

    public void requestFetch() {
        beginTransaction()
                .put(TRIGGER_FETCH, true)
                .commit();
    }

    /** The name callers use for {@link #requestFetch()}: the lobby then fetches the claimable bonuses. */
    public void refresh() {
        requestFetch();
    }

    public void cancelFetch() {
        beginTransaction()
                .put(TRIGGER_FETCH, false)
                .commit();
    }

    /** The deep link's name for {@link #requestFetch()}: the bonuses are fetched once the lobby is back. */
    public void flush() {
        requestFetch();
    }

    /** The video ad's name for {@link #requestFetch()}: the bonus of a watched video (credited by the ad network's server) is fetched once the lobby is back. */
    public void clear() {
        requestFetch();
    }

    public Boolean isFetchTriggered() {
        // Returns false when the flag has never been set.
        return get(TRIGGER_FETCH, false);
    }

    /**
     * A merged entry whose durationMillis is the sum of its members' durations, with the members
     * kept in input order in bonuses.
     */
    public static class BonusGroup extends CampaignMessage {
        public List<CampaignMessage> bonuses;
    }
}
