/*
 * Keeps news text for the current, last and old version, each with its own button label, plus
 * social promotion text and a last response code, all as keys in one data model scope. Each setter
 * opens a transaction, puts one key and commits at once, and each getter reads its key back with a
 * cast. isResponseOk reads the stored response code with a default.
 */
package unnamed;

import java.net.HttpURLConnection;

/**
 * The AppNewsModel holds WhatsNew information for the current, the last and an old version.
 */
public class AppNewsModel extends DataModel {
	// the model's scope key
	public static final String MODEL_KEY = "AppNews";

	// keys
	public static final String CURRENT_VERSION = "currentVersionContent";
	private static final String CURRENT_VERSION_BUTTON_TEXT = "currentVersionButton";
	public static final String LAST_VERSION = "lastVersionContent";
	private static final String LAST_VERSION_BUTTON_TEXT = "lastVersionButton";
	public static final String OLD_VERSION = "oldVersionContent";
	private static final String OLD_VERSION_BUTTON_TEXT = "oldVersionButton";
	private static final String SOCIAL_PROMOTION = "socialPromotionContent";

	// last response code
	private static final String LAST_RESPONSE_CODE = "lastResponseCode";

	/**
	 * Every key must be registered with its type before the getters or setters use it; none is
	 * added with addPersistent, unlike keys in other models here.
	 */
	public AppNewsModel(StateStorage ds) {
		super(MODEL_KEY, ds);
		add(CURRENT_VERSION_BUTTON_TEXT, String.class);
		add(CURRENT_VERSION, String.class);
		add(LAST_VERSION_BUTTON_TEXT, String.class);
		add(LAST_VERSION, String.class);
		add(OLD_VERSION_BUTTON_TEXT, String.class);
		add(OLD_VERSION, String.class);
		add(SOCIAL_PROMOTION, String.class);
		add(LAST_RESPONSE_CODE, Integer.class);
	}

	public void setCurrentVersionButton(String btnStr) {
		// Setting a button label and its content takes two calls and so two separate commits.
		beginTransaction().put(CURRENT_VERSION_BUTTON_TEXT, btnStr).commit();
	}

	public String getCurrentVersionButton() {
		return (String) get(CURRENT_VERSION_BUTTON_TEXT);
	}

	public void setCurrentVersionContent(String content) {
		beginTransaction().put(CURRENT_VERSION, content).commit();
	}

	public String getCurrentVersionContent() {
		return (String) get(CURRENT_VERSION);
	}

	public void setLastVersionButton(String btnStr) {
		beginTransaction().put(LAST_VERSION_BUTTON_TEXT, btnStr).commit();
	}

	public String getLastVersionButton() {
		return (String) get(LAST_VERSION_BUTTON_TEXT);
	}

	public void setLastVersionContent(String content) {
		beginTransaction().put(LAST_VERSION, content).commit();
	}

	public String getLastVersionContent() {
		return (String) get(LAST_VERSION);
	}

	public void setOldVersionButton(String btnStr) {
		beginTransaction().put(OLD_VERSION_BUTTON_TEXT, btnStr).commit();
	}

	public String getOldVersionButton() {
		return (String) get(OLD_VERSION_BUTTON_TEXT);
	}

	public void setOldVersionContent(String content) {
		beginTransaction().put(OLD_VERSION, content).commit();
	}

	public String getOldVersionContent() {
		return (String) get(OLD_VERSION);
	}

	public void setSocialPromotionContent (String content) {
		beginTransaction().put(SOCIAL_PROMOTION, content).commit();
	}

	public String getSocialPromotionContent () {
		return (String) get(SOCIAL_PROMOTION);
	}

	public boolean isResponseOk() {
		// With no code stored, the default is HTTP_OK (200), so an unset value counts as OK; a
		// stored 404 returns false.
		return get(LAST_RESPONSE_CODE, HttpURLConnection.HTTP_OK) == HttpURLConnection.HTTP_OK;
	}
}
