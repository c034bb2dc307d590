/*
 * Stores each id it receives under the cached_ad_id preference key, replacing any value saved
 * there before.
 */
package unnamed;

public class AdIdCache implements EventListener {
    @Override
    public void onEvent(String id) {
        PreferenceStore.putString2("cached_ad_id", id);
    }
}
