/*
 * Groups a successful translations response by language. Each table in the top-level "Value" array
 * supplies Language_ShortCode, Key and Value. These become an inner key-to-text table under their
 * language, and a repeated language and key keeps the last text. For example, entries (en, Hello,
 * Hi) and (de, Hello, Hallo) produce en→{Hello→Hi} and de→{Hello→Hallo}.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class TranslationsResponse extends ApiResponse{

    public static final ResponseFactory<Hashtable> TRANSLATIONS_FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int status) {
            return new TranslationsResponse(data,headers,status);
        }
    };

    public Hashtable<String, Hashtable<String, String>> translations = new Hashtable<String, Hashtable<String, String>>();

    private TranslationsResponse(Hashtable data, Hashtable headers, int status) {
        super(data, headers, status);

        if (this.status.isSuccess()) {
            Vector arr = getVector2(VALUE_KEY, (Vector) null);
            if (arr != null) {
                for (Object entry : arr) {
                    if (entry instanceof Hashtable) {
                        Hashtable table = (Hashtable) entry;
                        initValues(table);
                        String lang = getString2("Language_ShortCode", (String) null);
                        String key = getString2("Key", (String) null);
                        String value = getString2("Value", (String) null);
                        // The inner table for a language is created the first time that language
                        // is seen.
                        if (!translations.containsKey(lang)) {
                            translations.put(lang, new Hashtable<String, String>());
                        }
                        Hashtable<String, String> langTable = translations.get(lang);
                        langTable.put(key, value);

                    }
                }
            }
        }
    }

    /**
     * Names the top-level array. The same word is also each entry's text field.
     */
    private static final String VALUE_KEY = "Value";
}
