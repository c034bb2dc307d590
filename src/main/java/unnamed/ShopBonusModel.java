/*
 * Stores the shop bonus: winning amount, the relative milliseconds until the next bonus, the
 * absolute end time and an availability flag. saveShopBonus writes the values and then sets the
 * flag to true, but only if the data is valid and the flag is unset. clear nulls all four keys, so
 * the next save sets the flag again. Time getters return 0 when unset.
 */
package unnamed;

import java.util.Locale;

public class ShopBonusModel extends BaseRecord {

    public static final String MODEL_KEY="ShopBonus";
    public static final String NEXT_AVAILABLE_MILLIS = "nextAvailableMillis";
    public static final String AVAILABLE = "shopBonusAvailable";
    public static final String END_TIME = "endTime";
    public static final String WINNING_AMOUNT="shopBonusWinningAmount";

    public ShopBonusModel(StateStorage store) {
        super(MODEL_KEY, store);
        add(AVAILABLE, Boolean.class);
        add(WINNING_AMOUNT, Integer.class);
        add(NEXT_AVAILABLE_MILLIS, Long.class);
        add(END_TIME, Long.class);
    }

    public void clear() {
        beginTransaction()
                .put(AVAILABLE, null)
                .put(WINNING_AMOUNT,null)
                .put(NEXT_AVAILABLE_MILLIS,  null)
                .put(END_TIME,  null)
                .commit();
    }

    /**
     * Valid means both the amount and the relative delay are stored; the end time is not checked.
     */
    public boolean hasValidBonus() {
        return get(WINNING_AMOUNT) != null && get(NEXT_AVAILABLE_MILLIS) != null;
    }

    /**
     * availableInMillis must be non-null because the log line divides it; 90,000 is logged as 90
     * seconds from now.
     */
    public void saveShopBonus(int winningAmount, Long availableInMillis, long endTime){
        beginTransaction()
                .put(WINNING_AMOUNT,winningAmount)
                .put(END_TIME, endTime)
                .put(NEXT_AVAILABLE_MILLIS,  availableInMillis)
                .commit();

        LogFacade.info("[--------------------------------------------------]");
        LogFacade.info("[----------- Saved Model saveShopBonus -----------]");
        LogFacade.info(String.format(Locale.getDefault(),"NEXT_AVAILABLE_MILLIS: %d ( %d seconds‚ from now)", availableInMillis, availableInMillis/1000));
        LogFacade.info("[--------------------------------------------------]");
        // Uses a second transaction after the values are committed; a flag already set, including
        // false, is left as it is.
        if (hasValidBonus() && get(AVAILABLE) == null ) {
            beginTransaction().put(AVAILABLE, true).commit();
        }
    }


    public int getWinningAmount() {
        return get(WINNING_AMOUNT,0);
    }

    /**
     * Returns 0 when unset.
     */
    public long getNextAvailableMillis() {
        Long next = get(NEXT_AVAILABLE_MILLIS);

        if (next != null)
            return next;
        else
            return 0;

    }

    /** The names callers use for {@link #getEndTime()}, the epoch millis the next bonus is due. */
    public long getExpiry() {
        return getEndTime();
    }

    public long getNextTime() {
        return getEndTime();
    }

    /**
     * Returns 0 when unset, so the shared accessors above also return 0.
     */
    public long getEndTime() {
        Long end = get(END_TIME);

        if (end != null)
            return end;
        else
            return 0;

    }

}
