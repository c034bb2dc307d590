package unnamed;

/**
 *
 * This class gives access to the game's ad unit data.
 *
 */
public class AdUnits extends ConfigObject {


    /**
     * Returns the AdUnit data object representing the interstitial ad unit associated with this app.
     *
     * @return A {@link AdUnitData} object representing the interstitial ad unit data.
     */
    public AdUnitData getInterstitial() {
        // Each getter reads one fixed config key. Renaming a key changes which entry is read.
        return get("interstitial", null);
    }

    /**
     * @return A {@link AdUnitData} object representing the rewarded ad unit data.
     */
    public AdUnitData getRewarded() {
        return get("rewarded", null);
    }

    /**
     * Returns the AdUnit data object representing the banner ad unit associated with this app.
     *
     * @return A {@link BannerAdUnitData} object representing the banner ad unit data.
     */
    public BannerAdUnitData getBanner() {
        return get("banner", null);
    }

    /**
     * Returns the events data object.
     *
     * @return An {@link EventsData} object representing the events data.
     */
    public EventsData getEvents() {
        return get("events", null);
    }

}
