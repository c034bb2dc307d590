/*
 * Stores stamp card progress: collected and required stamps, estimated bonus, time to end and
 * expiration time. saveStampCard writes all five in one transaction, and setCollectedStamps
 * updates only the count. Getters fall back to defaults when a value is unset, and clear nulls
 * every key so those defaults apply again.
 */
package unnamed;

public class StampCardModel extends BaseRecord {

    public static final String MODEL_KEY="StampCard";
    public static final String COLLECTED_STAMPS = "collectedStamps";
    public static final String REQUIRED_STAMPS = "requiredStamps";
    public static final String ESTIMATED_BONUS_AMOUNT = "estimatedBonus";
    public static final String TIME_TO_END = "timeToEnd";
    public static final String EXPIRATION_TIME = "expirationTime";

    public StampCardModel(StateStorage store) {
        super(MODEL_KEY, store);
        add(COLLECTED_STAMPS,Long.class);
        add(REQUIRED_STAMPS,Long.class);
        add(ESTIMATED_BONUS_AMOUNT,Long.class);
        add(TIME_TO_END,Long.class);
        add(EXPIRATION_TIME, Long.class);
    }

    // ================= 	M E T H O D S 	===================

    public void saveStampCard(long collectedStamps, long requiredStamps, long estimatedBonus, long timeToEnd, Long expirationTime) {
        // A null expirationTime is stored as null, so getExpirationTime then returns null.
        beginTransaction()
                .put(COLLECTED_STAMPS,collectedStamps)
                .put(REQUIRED_STAMPS,requiredStamps)
                .put(ESTIMATED_BONUS_AMOUNT, estimatedBonus)
                .put(TIME_TO_END,timeToEnd)
                .put(EXPIRATION_TIME, expirationTime)
                .commit();
    }

    public void setCollectedStamps(long collectedStamps) {
        beginTransaction()
                .put(COLLECTED_STAMPS,collectedStamps)
                .commit();
    }

    public long getCollectedStamps() {
        // Returns 0 when unset.
        return get(COLLECTED_STAMPS,0L);
    }

    public long getRequiredStamps() {
        // Falls back to 5 when unset, including after clear.
        return get(REQUIRED_STAMPS, 5L);
    }

    public long getEstimatedBonus() {
        return get(ESTIMATED_BONUS_AMOUNT, 0L);
    }

    /**
     * Returns -1 when unset, so callers can tell a missing value from zero.
     */
    public long getTimeToEnd() { return get(TIME_TO_END, -1L); }

    public Long getExpirationTime() {
        return get(EXPIRATION_TIME);
    }

    /**
     * After this call the getters return their defaults: 0, 5, 0, -1 and null.
     */
    public void clear(){
        beginTransaction()
                .put(COLLECTED_STAMPS, null)
                .put(REQUIRED_STAMPS, null)
                .put(ESTIMATED_BONUS_AMOUNT, null)
                .put(TIME_TO_END, null)
                .put(EXPIRATION_TIME, null)
                .commit();
    }
}
