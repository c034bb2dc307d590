/*
 * Keeps free-spin packages per game, a list of free-spin game ids and a campaign-status flag in a
 * DataModel under registered keys. Packages live in one HashMap from game id to a list, and the
 * public package lookups use only the first element of each list. setPackages copies that map,
 * puts the new entry and commits the copy in a transaction. consumePackage drops the game from the
 * id list and flags that first package consumed, and isActive and isConsumed read that flag back.
 */
package unnamed;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FreespinsModel extends DataModel {

    private static final String MODEL_KEY = "FreespinsModel";
    private static final String FREESPIN_PACKAGES = "freespinPackages";
    private static final String CAMPAIGN_STATUS_CHANGED = "campaignStatusChanged";

    public static final String FREESPIN_GAME_IDS = "freeSpinGameIds";

    public FreespinsModel(StateStorage storage) {
        super(MODEL_KEY, storage);

        add(FREESPIN_PACKAGES, HashMap.class);
        add(CAMPAIGN_STATUS_CHANGED,Boolean.class);
        add(FREESPIN_GAME_IDS, List.class);
    }

    public void setPackages(int gameId, List<FreespinPackage> packages) {
        HashMap<Integer, List<FreespinPackage>> map = get(FREESPIN_PACKAGES, new HashMap<>());

        // The current map is copied before the put, so the committed value is a different map
        // object from the one just read; an existing entry for gameId is replaced.
        HashMap<Integer, List<FreespinPackage>> newMap = new HashMap<>();
        newMap.putAll(map);
        newMap.put(gameId, packages);

        beginTransaction().put(FREESPIN_PACKAGES, newMap).commit();
    }

    private List<FreespinPackage> getPackages(int gameId) {
        HashMap<Integer, List<FreespinPackage>> map = get(FREESPIN_PACKAGES, new HashMap<>());
        return map.get(gameId);
    }

    public FreespinPackage getPackage(int gameId) {
        List<FreespinPackage> packages = getPackages(gameId);
        return FilterFactory.<FreespinPackage>firstElement().apply(packages);
    }

    public List<FreespinPackage> getAllPackages() {
        HashMap<Integer, List<FreespinPackage>> map = get(FREESPIN_PACKAGES, new HashMap<>());

        // Each game's list goes through firstElement and the results are then filtered with
        // notNull, so only the leading package of a game can appear here.
        List<FreespinPackage> firstPackages = CollectionUtils.map(map.values(), FilterFactory.firstElement());
        return CollectionUtils.filter(firstPackages, FilterFactory.<FreespinPackage>notNull());
    }

    public boolean isActive(int gameId) {
        FreespinPackage freespinPackage = getPackage(gameId);

        if (freespinPackage != null) {
            // A package is active only with rounds left and not consumed: roundsAmount 5 with
            // consumed false gives true, while roundsAmount 0 gives false whatever the flag.
            return  freespinPackage.roundsAmount > 0 && !freespinPackage.consumed;
        }

        return false;
    }

    /** True only when the game has a package and it has been consumed. */
    public boolean isConsumed(int gameId) {
        FreespinPackage freespinPackage = getPackage(gameId);
        return freespinPackage != null && freespinPackage.consumed;
    }

    /**
     * Drops gameId from the stored id list, writing the list back only if it held the id, then
     * sets consumed on the package object read from the map.
     */
    public void consumePackage(int gameId) {
        FreespinPackage freespinPackage = getPackage(gameId);

        if (freespinPackage != null) {

            List<Integer> freeSpinIds = getFreeSpinGameIds();
            if (freeSpinIds != null) {
                // Integer.valueOf makes this call remove(Object), matching the id by value; a bare
                // int would call remove(int index) and drop whatever sits at that position.
                if(freeSpinIds.remove(Integer.valueOf(gameId))) {
                    set(FREESPIN_GAME_IDS, freeSpinIds);
                }
            }

            freespinPackage.consumed = true;
        }
    }

      public void setCampaignStatusChanged(boolean status){
        beginTransaction().put(CAMPAIGN_STATUS_CHANGED,status).commit();
    }

    public boolean isCampaignStatusChanged(){
        return get(CAMPAIGN_STATUS_CHANGED,false);
    }

    //thread safe method
    public synchronized void removeFreeSpinGameId(Integer gameId) {
        List<Integer> freeSpinIds = getFreeSpinGameIds();
        if (freeSpinIds != null) {
            if(freeSpinIds.remove(gameId)) {
               setFreeSpinGameIds(freeSpinIds);
            }
        }
    }

    public void setFreeSpinGameIds(List<Integer> packageIds){
        beginTransaction().put(FREESPIN_GAME_IDS,packageIds).commit();
    }

    public List<Integer> getFreeSpinGameIds(){
        return get(FREESPIN_GAME_IDS);
    }

    public static final class FreespinPackage {
        public final int packageId;
        public final ClientAction action;
        public final int roundsAmount;
        public final Date expireDate;
        public final int gameId;
        public boolean consumed;
        public boolean pending;
        public boolean seen;

        public FreespinPackage(int packageId, ClientAction action, int roundsAmount,
                               Date expireDate, int gameId) {
            this.packageId = packageId;
            this.action = action;
            this.roundsAmount = roundsAmount;
            this.expireDate = expireDate;
            this.gameId = gameId;
        }

        /**
         * Every field counts, including the mutable consumed, pending and seen flags, so setting
         * one makes a package unequal to a copy that matched before; expireDate must be non-null
         * here.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FreespinPackage that = (FreespinPackage) o;

            if (packageId != that.packageId) return false;
            if (roundsAmount != that.roundsAmount) return false;
            if (gameId != that.gameId) return false;
            if (consumed != that.consumed) return false;
            if (pending != that.pending) return false;
            if (seen != that.seen) return false;
            if (action != that.action) return false;
            return expireDate.equals(that.expireDate);

        }

        @Override
        public int hashCode() {
            // Hashes the same fields as equals, so changing a flag changes the hash; a package
            // stored as a hash key must keep its flags, and action and expireDate must be
            // non-null.
            int result = packageId;
            result = 31 * result + action.hashCode();
            result = 31 * result + roundsAmount;
            result = 31 * result + expireDate.hashCode();
            result = 31 * result + gameId;
            result = 31 * result + (consumed ? 1 : 0);
            result = 31 * result + (pending ? 1 : 0);
            result = 31 * result + (seen ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            // consumed, pending and seen are left out, so packages that differ only in those flags
            // print the same.
            return "FreespinPackage{" +
                    "packageId=" + packageId +
                    ", action=" + action +
                    ", roundsAmount=" + roundsAmount +
                    ", expireDate=" + expireDate +
                    ", gameId=" + gameId +
                    '}';
        }
    }
}
