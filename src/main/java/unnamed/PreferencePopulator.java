package unnamed;

import java.util.Hashtable;

/**
 * The PreferencePopulator applies configuration values to the keys of a DataModel.
 */
public class PreferencePopulator {


  /**
   * Converts the raw string to the key's declared model type. Keys whose type is not listed here
   * are skipped without a write. Numeric parsing throws NumberFormatException on malformed text.
   * Boolean.valueOf gives false for anything other than "true", ignoring case.
   */
  private static void putTypedValue(final DataModel preferenceModel, final Transaction transaction, final String key, final String value) {

    final Class<?> type = preferenceModel.getType(key);

    // This also holds when the declared type is Object or CharSequence, so those keys receive the
    // raw string.
    if (type.isAssignableFrom(String.class)) {
      transaction.put(key, value);
    } else if (Float.class.equals(type)) {
      transaction.put(key, Float.valueOf(value));
    } else if (Double.class.equals(type)) {
      transaction.put(key, Double.valueOf(value));
    } else if (Long.class.equals(type)) {
      transaction.put(key, Long.valueOf(value));
    } else if (Integer.class.equals(type)) {
      transaction.put(key, Integer.valueOf(value));
    } else if (Short.class.equals(type)) {
      transaction.put(key, Short.valueOf(value));
    } else if (Boolean.class.equals(type)) {
      transaction.put(key, Boolean.valueOf(value));
    }
  }


  /**
   * Populate the provided DataModel with all values provided by the ConfigReader, preferring values whose keys are prefixed
   * with the given parts
   *
   * @param preferenceModel     model to persist keys to
   * @param marketAreaKey       optional key prefix
   * @param languageKey         optional key prefix
   * @param platformKey         optional key prefix
   * @param configurationValues source of the values
   */
  public static void populatePreferences(final DataModel preferenceModel,
                                         final String marketAreaKey,
                                         final String languageKey,
                                         final String platformKey,
                                         final Hashtable<String, Object> configurationValues) {

    final ConfigReader reader = new ConfigReader(configurationValues);
    // All keys are written into one transaction. If a conversion throws, the loop stops and commit
    // is never reached.
    final Transaction transaction = preferenceModel.beginTransaction();

    for (final String key : preferenceModel.getKeys()) {

      String currentValue = null;

      // Stage 1 - search for a value prefixed with language and platform, e.g. <language>_<platform>_<key>
      if (platformKey != null && languageKey != null) {
        // Parts are prepended, so key "volume" with platform "android" and language "en" is looked
        // up as "en_android_volume".
        currentValue = resolveKey(reader, key, platformKey, languageKey);
      }

      // Stage 2 - search for a value prefixed with market and platform, e.g. <market>_<platform>_<key>
      if (currentValue == null && platformKey != null && marketAreaKey != null) {
        currentValue = resolveKey(reader, key, platformKey, marketAreaKey);
      }

      // Stage 3 - search for a value prefixed with only a language, e.g. <language>_<key>
      if (currentValue == null && languageKey != null) {
        currentValue = resolveKey(reader, key, languageKey);
      }

      // Stage 4 - search for a value prefixed with only a market, e.g. <market>_<key>
      if (currentValue == null && marketAreaKey != null) {
        currentValue = resolveKey(reader, key, marketAreaKey);
      }

      // Stage 5 - search for a value prefixed with only a platform, e.g. <platform>_<key>
      if (currentValue == null && platformKey != null) {
        currentValue = resolveKey(reader, key, platformKey);
      }

      // Stage 6 - search for value with no prefix
      if (currentValue == null) {
        currentValue = resolveKey(reader, key);
      }

      // Keys found under no prefix are not written, so the model keeps its current value for them.
      if (currentValue != null) {
        putTypedValue(preferenceModel, transaction, key, currentValue);
      }
    }

    transaction.commit();
  }

  /**
   * Null parts are skipped. ("a", null, "c") resolves to "c_a". Calling it with no parts at all
   * would look up "".
   */
  private static String resolveKey(final ConfigReader config, final String... keyParts) {

    String key = "";

    // each further part is prepended, so the last part ends up first
    for (final String keyPart : keyParts) {
      if (keyPart != null) {
        key = key.length() > 0 ? keyPart + '_' + key : keyPart;
      }
    }

    // getString2 is given a null default, so a missing key yields null and the caller moves on to
    // the next stage.
    return config != null ? config.getString2(key, (String) null) : null;
  }
}
