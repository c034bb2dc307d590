/*
 * Stores what is needed to start a game in a DataModel: the ProductDetails, player id, per-id
 * language mappings and extra parameters, the screen origin and a session flag. The getters that
 * read tables fall back to a new empty Hashtable, which lets the put helpers change the table and
 * store it back in one transaction.
 */
package unnamed;

import java.util.Hashtable;

public class GameStartModel extends DataModel {

	public static final String MODEL_KEY = "GameStart";
	public static final String SLOT_INFO = "slotInfo";
	public static final String PLAYER_ID = "playerId";
	public static final String LANGUAGE_MAPPINGS = "languageMappings";
	public static final String EXTRA_PARAMETERS = "extraParameters";
	public static final String TRIGGERED_FROM = "triggeredFrom";
	public static final String BROKEN_SESSION = "brockenSession";

	public GameStartModel(StateStorage stateStorage) {
		super(MODEL_KEY, stateStorage);
		add(SLOT_INFO, ProductDetails.class);
		add(PLAYER_ID, String.class);
		add(LANGUAGE_MAPPINGS, Hashtable.class);
		add(EXTRA_PARAMETERS, Hashtable.class);
		add(TRIGGERED_FROM, ScreenOrigin.class);
		add(BROKEN_SESSION, Boolean.class);
	}

	public void setSlotInfo(ProductDetails slotInfo) {
		this.beginTransaction().put(SLOT_INFO, slotInfo).commit();
	}

	public ProductDetails getSlotInfo() {
		return this.get(SLOT_INFO, null);
	}

	public void setPlayerId(String playerId) {
		this.beginTransaction().put(PLAYER_ID, playerId).commit();
	}

	public void putLanguageMapping(int id, Hashtable<String, String> mapping) {
		// This is read-modify-write. When no table exists yet, a fresh one from the getter is
		// filled and then stored; otherwise the stored table is changed in place and re-committed.
		Hashtable h = this.getLanguageMappings();
		h.put(Integer.valueOf(id), mapping);
		this.setLanguageMappings(h);
	}

	public void setLanguageMappings(Hashtable<Integer, Hashtable<String, String>> mappings) {
		this.beginTransaction().put(LANGUAGE_MAPPINGS, mappings).commit();
	}

	public Hashtable<Integer, Hashtable<String, String>> getLanguageMappings() {
		Hashtable h = this.get(LANGUAGE_MAPPINGS, new Hashtable());
		return h;
	}

	public Hashtable<String, String> getLanguageMapping(int id) {
		// The result is null when no mapping exists for the id.
		return (Hashtable) this.getLanguageMappings().get(Integer.valueOf(id));
	}

	public void putExtraParameter(int id, ConfigProvider.ConfigEntry entry) {
		// This follows the same read-modify-write pattern as putLanguageMapping.
		Hashtable h = this.getExtraParameters();
		h.put(Integer.valueOf(id), entry);
		this.setExtraParameters(h);
	}

	public void setExtraParameters(Hashtable<Integer, ConfigProvider.ConfigEntry> parameters) {
		this.beginTransaction().put(EXTRA_PARAMETERS, parameters).commit();
	}

	public Hashtable<Integer, ConfigProvider.ConfigEntry> getExtraParameters() {
		Hashtable h = this.get(EXTRA_PARAMETERS, new Hashtable());
		return h;
	}

	public ConfigProvider.ConfigEntry getExtraParameter(int id) {
		return this.getExtraParameters().get(Integer.valueOf(id));
	}

	public ScreenOrigin getTriggeredFrom() {
		// The default is Undefined when no origin was recorded.
		return this.get(TRIGGERED_FROM, ScreenOrigin.Undefined);
	}

	public void setTriggeredFrom(ScreenOrigin origin) {
		this.beginTransaction().put(TRIGGERED_FROM, origin).commit();
	}

	public Boolean getBrokenSession() {
		// The default is false when no value was stored.
		return this.get(BROKEN_SESSION, Boolean.valueOf(false));
	}

	public void setBrokenSession(boolean brokenSession) {
		this.beginTransaction().put(BROKEN_SESSION, Boolean.valueOf(brokenSession)).commit();
	}

}
