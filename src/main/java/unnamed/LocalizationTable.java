/*
 * Holds translations for the current session language and looks keys up, falling back to the key
 * itself. For each key, loadTranslations keeps the value whose language matches
 * Sdk.instance.sessionKey, ignoring case, so the session key must be set before loading.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalizationTable {
    private final Map<String, String> translations = new HashMap<>(0);

    void loadTranslations(JSONArray localization) {
        int entryCount = localization.length();
        for (int i = 0; i < entryCount; i++) {
            String key;
            try {
                key = localization.getJSONObject(i).getString("key");
                JSONArray translations = localization.getJSONObject(i).getJSONArray("translation");
                int translationCount = translations.length();
                for (int k = 0; k < translationCount; k++) {
                    String language = translations.getJSONObject(k).getString("language");
                    String value = translations.getJSONObject(k).getString("value");
                    // When several translations of one key match the language, the last one read
                    // wins.
                    if (language.equalsIgnoreCase(Sdk.instance.sessionKey))
                        this.translations.put(key, value);
                }
            } catch (JSONException e) {
                // A malformed entry is skipped; values already stored, including any read from
                // that entry, stay in the map, and the loop goes on.
                e.printStackTrace();
            }
        }
    }

    /**
     * Missing keys come back unchanged, e.g. translate("title") returns "title".
     */
    public String translate(String key) {
        if (translations.containsKey(key)) {
            return translations.get(key);
        }
        return key;
    }

    public String getText(String key) {
        return translate(key);
    }

    public String getString(String key) {
        return translate(key);
    }
}
