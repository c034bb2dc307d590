/*
 * Turns a successful game start response into the launch data stored on the GameStartModel. It
 * sets user flags and merges generic settings and per-game extras into the response parameters. It
 * then resolves a language name and merges it into the skin parameter, and may rewrite a language
 * query value in the start URL. The response's parameter table is changed in place and becomes the
 * parameters of the stored ProductDetails.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkinUrlBuilder {
  public static boolean fillGameParams(GameStartResponse gsResponse, LocaleProvider localeProvider, GameListComponent component, UserSettingsModel settings, GameInfo gameInfo) {
    // Any status other than 200 returns false and leaves the model and parameters unchanged.
    if (gsResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
      GameStartModel model = component.getFilterOptions();
      int gid = gameInfo.getDefaultValue();
      // The per-game entry is dereferenced below without a check, so one must exist for every game
      // id that is launched.
      ConfigProvider.ConfigEntry gameCode = model.getExtraParameter(gid);
      model.setPlayerId((new ConfigReader(gsResponse.params)).getString2("playerId"));
      if (gsResponse.params.contains("skin")) {
        gsResponse.params.remove("skin");
      }
      // After the removal above, the skin is only the entry's url, if any, until the settings and
      // extras below may set it again.
      if (gameCode.url != null) {
        gsResponse.params.put("skin", gameCode.url);
      }
      gsResponse.params.put("maxbetbuttonenabled", settings.getMaxBet() ? "1" : "0");
      boolean sound = settings.getSound();
      gsResponse.params.put("issound", sound ? "1" : "0");
      gsResponse.params.put("ismusicactive", sound ? "1" : "0");
      // Generic settings are copied first and per-game extras second, so extras win on shared
      // keys. Both can override the bet and sound flags set above.
      copySettings(gsResponse, component);
      copyGameExtras(gsResponse, component.getFilterState(), gid);
      String lc = localeProvider.getLanguage();
      // An explicit header on the entry takes the place of the language name resolved from locale.
      String defaultValue = (gameCode.header != null) ? gameCode.header : resolveLanguage(lc, localeProvider.getCountry2(), model, gid);
      String skinValue = (gsResponse.params.get("skin") != null) ? normalizeSkinPath((String)gsResponse.params.get("skin"), defaultValue) : defaultValue;
      gsResponse.params.put("skin", skinValue);
      ProductDetails slotInfo = new ProductDetails();
      slotInfo.parameters = gsResponse.params;
      slotInfo.imageUrl = gsResponse.gameStartUrl;
      slotInfo.payload = gameInfo;
      if (gameCode.title != null) {
        // Flag 2 is Pattern.CASE_INSENSITIVE. With title "lang", a URL containing "LANG=EN" gets
        // "lang=de" when the language is "de", since the two characters after '=' are replaced.
        Pattern p = Pattern.compile(gameCode.title + "=..", 2);
        Matcher m = p.matcher(gsResponse.gameStartUrl);
        slotInfo.imageUrl = m.replaceAll(gameCode.title + "=" + lc);
      } 
      slotInfo.description = gameCode.code;
      slotInfo.kind = gameCode;
      model.setSlotInfo(slotInfo);
      return true;
    } 
    return false;
  }
  
  // Puts the new skin in front of the original skin's options, drops a "version2," entry and a trailing comma.
  public static String normalizeSkinPath(String originalSkinValue, String newSkinValue) {
    // Example: original "a,version2,b," with new "x" becomes "x,version2,b,", then "x,b,", then
    // "x,b". Only the first "version2," and one trailing comma are removed.
    if (newSkinValue == null || newSkinValue.isEmpty())
      return originalSkinValue; 
    int pos = originalSkinValue.indexOf(",");
    if (pos != -1)
      newSkinValue = newSkinValue + "," + originalSkinValue.substring(pos + 1); 
    int pos2 = newSkinValue.indexOf("version2,");
    if (pos2 != -1)
      newSkinValue = newSkinValue.substring(0, pos2) + newSkinValue.substring(pos2 + "version2,".length()); 
    int pos3 = newSkinValue.lastIndexOf(",");
    if (pos3 != -1 && pos3 == newSkinValue.length() - 1)
      newSkinValue = newSkinValue.substring(0, newSkinValue.length() - 1); 
    return newSkinValue;
  }
  
  /**
   * Merges the extras of the first game with this id that has a non-empty extras table. A matching
   * game with empty extras does not stop the search.
   */
  private static void copyGameExtras(GameStartResponse response, GameListModel model, int gid) {
    if (model != null) {
      GameInfo[] gameInfos = model.getGames();
      if (gameInfos != null && gameInfos.length > 0) {
        GameInfo[] candidates = gameInfos;
        int b = 0;
        int i = candidates.length;
        while (b < i) {
          GameInfo gi = candidates[b];
          if (gi.getDefaultValue() == gid) {
            Hashtable extras = gi.getExtras();
            if (extras != null && extras.size() > 0) {
              response.params.putAll((Map)extras); 
              return;
            }
          } 
          b++;
        } 
      } 
    } 
  }
  
  /**
   * Language codes recognised by resolveLanguage after any per-game remapping; any other code
   * falls back to "english".
   */
  private static HashMap<String, String> languageNames = new HashMap<String, String>() {
      {
        
        put("bu", "bulgarian");
        put("cr", "croatian");
        put("cs", "czech");
        put("fr", "french");
        put("de", "german");
        put("gr", "georgian");
        put("el", "greek");
        put("hu", "hungarian");
        put("it", "italian");
        put("pl", "polish");
        put("pt", "portuguese");
        put("ro", "romanian");
        put("ru", "russian");
        put("sk", "slovak");
        put("sl", "slovenian");
        put("es", "spanish");
        put("sv", "swedish");
        put("tr", "turkish");
      }
    };
  
  private static void copySettings(GameStartResponse response, GameListComponent component) {
    Hashtable settings = component.getFilterFactory().getGenericParameters();
    if (settings != null) {
      Set<Object> keySet = settings.keySet();
      Iterator<Object> keys = keySet.iterator();
      while (keys.hasNext()) {
        Object key = keys.next();
        // Every value in the generic parameter table must be a String, or this cast throws.
        String value = (String)settings.get(key);
        response.params.put(key, value);
      } 
    } 
  }
  
  // Maps the language and region, optionally remapped per game, to the language name the game expects.
  private static String resolveLanguage(String languageCode, String regionCode, GameStartModel model, int gid) {
    String language;
    String region;
    // The per-game table is tried first with "language-region" (region lower-cased), then with the
    // language alone. A hit such as "de" for key "de-at" is split on '-' into language "de" and
    // region "", and gives "german".
    Hashtable<String, String> table = model.getLanguageMapping(gid);
    if (table != null) {
      String resolvedLanguage = table.get(languageCode + "-" + regionCode.toLowerCase(Locale.ROOT));
      if (resolvedLanguage == null)
        resolvedLanguage = table.get(languageCode); 
      if (resolvedLanguage != null) {
        String[] parts = resolvedLanguage.split("-");
        language = parts[0];
        region = (parts.length > 1) ? parts[1] : "";
      } else {
        language = languageCode;
        region = regionCode;
      } 
    } else {
      language = languageCode;
      region = regionCode;
    } 
    // The region must be non-null here. Only the en/us pair has its own name; every other region
    // is ignored.
    String lowerRegion = region.toLowerCase();
    if (lowerRegion.contentEquals("us") && language.contentEquals("en"))
      return "english-us"; 
    if (languageNames.containsKey(language))
      return languageNames.get(language); 
    LogFacade.info("Language code " + language + "-" + lowerRegion + " unknown");
    return "english";
  }
}
