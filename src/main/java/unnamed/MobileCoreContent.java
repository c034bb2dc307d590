/*
 * Builds URL-encoded filters for remote translation tables, then fills an AppNewsModel with
 * "what's new" texts and social promotion texts. Each public factory returns a VoidTask that
 * chains a ResultTask, which builds the filter, to a ChainableTask callback. The callback calls
 * RemoteConfigApi.fetchTranslationTable and parses the answer. Both paths look in the
 * device-language table first and fall back to "en", and both expect stored texts in the form
 * "[button]content". The version keys come from buildVersionKeys, which is called once for the
 * filter and again from the same context when results are applied.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class MobileCoreContent {

    /**
     * Every what's new key starts with this prefix, then a version key, then optional OS version
     * and platform suffixes, as built in applyWhatsNew.
     */
    private static final String MOBILE_CORE_NEWS_PREFIX = "whatsNew_";
    private static final String MOBILE_CORE_SOCIAL_PROMO_PREFIX = "socialPromotion_";
    /**
     * Fallback language, used when the device language has no table or no usable entry.
     */
    private static final String DEFAULT_LANG = "en";

    /**
     * Fetches the what's new content for the current version and the two version keys before it.
     */
    public static VoidTask createWhatsNewTask(final AppMvcController context, final AppNewsModel model) {
        // Non-forced variant: filling stops at the first version that has no usable text in either
        // language.
        return createWhatsNewTaskWithOptions(context, model, false);
    }

    /**
     * forceAll keeps WhatsNewCallback trying the older version slots after a newer one had no
     * text, so LAST and OLD can be filled while CURRENT stays empty.
     */
    public static VoidTask createWhatsNewTaskWithOptions(final AppMvcController context, final AppNewsModel model, boolean forceAll) {
        return VoidTask.unwrap(new ResultTask<String>() {
            @Override
            public void process(Object data) {

                // The device language goes into the filter unescaped, and the same value later
                // selects the result table in WhatsNewCallback.
                final String language = context.isMuted().getLanguage();

                // get last 3 versions keys
                final String[] versionKeys = buildVersionKeys(context);

                // Matches keys that start with any of the three version keys, in the device
                // language or "en". Example: session name "3.4.2" and language "de" ask for keys
                // starting with whatsNew_3.4.2, whatsNew_3.4.0 or whatsNew_3.3.0. A slot that
                // buildVersionKeys left as "undefined" still appears, as whatsNew_undefined.
                String newsFilter =
                    "(startswith(Key,'" + MOBILE_CORE_NEWS_PREFIX + versionKeys[0] + "') " +
                        "or startswith(Key,'" + MOBILE_CORE_NEWS_PREFIX + versionKeys[1] + "') " +
                        "or startswith(Key,'" + MOBILE_CORE_NEWS_PREFIX + versionKeys[2] + "')) and " +
                        "(Language_ShortCode eq '" + language + "' or Language_ShortCode eq '" + DEFAULT_LANG + "')";

                try {
                    // Every Java platform must support UTF-8, so the one-argument fallback below,
                    // which uses the platform default encoding, is not expected to run.
                    newsFilter = URLEncoder.encode(newsFilter, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    newsFilter = URLEncoder.encode(newsFilter);
                }

                // The encoded filter is handed on through the then chain as the input of
                // WhatsNewCallback.process.
                onSuccess(newsFilter);
            }
        }).then(new WhatsNewCallback(context, model, forceAll))
            .asCallback();
    }

    /**
     * Fetches the latest social promotion and applies it to the news model.
     */
    public static VoidTask createSocialPromoTask(final AppMvcController context, final AppNewsModel model) {
        // The result is a pair: the encoded filter at index 0 and the promotion key at index 1.
        // SocialPromotionCallback.process reads them back in that order.
        return VoidTask.unwrap(new ResultTask<String[]>() {
            @Override
            public void process(Object data) {
                // get last social promotion from the app data.
                ArrayList<String> socialPromos = AdvantageHelper.extractTimeStampedStrings(context.getUserSettings().getSocialPromotions());
                // A null list fails the task with no data or message. An empty list makes get(-1)
                // throw IndexOutOfBoundsException.
                if (socialPromos != null) {

                    String promoKey = socialPromos.get(socialPromos.size() - 1);

                    // Unlike the what's new filter, this one matches one exact key,
                    // socialPromotion_ plus the promotion key, in the device language or "en".
                    String newsFilter =
                        "Key eq '" + MOBILE_CORE_SOCIAL_PROMO_PREFIX + promoKey
                            + "'and (Language_ShortCode eq '" + context.isMuted().getLanguage() + "'"
                            + " or Language_ShortCode eq '" + DEFAULT_LANG + "')";

                    try {
                        newsFilter = URLEncoder.encode(newsFilter, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        newsFilter = URLEncoder.encode(newsFilter);
                    }

                    onSuccess(new String[]{newsFilter, promoKey});

                } else {

                    onFailure(null, null);

                }
            }
        }).then(new SocialPromotionCallback(context, model))
            .asCallback();
    }

    /**
     * Returns three version keys: the session name as is, the previous version, and the one before
     * that, both ending in ".0". A slot with no earlier version stays "undefined". Traces: "3.4.2"
     * gives {"3.4.2","3.4.0","3.3.0"}; "3.4.0" gives {"3.4.0","3.3.0","3.2.0"}; "3.1.5" gives
     * {"3.1.5","3.1.0","undefined"}; "3.0.7", "3" and "3.4" each give the name plus two
     * "undefined".
     */
    public static String[] buildVersionKeys(AppMvcController context) {
        // When the branch that parses it is reached, a minor part that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        final String currentAppVersion = context.getSessionInfo().getName();
        String lastAppVersionTemp = "undefined";
        String veryLastAppVersionTemp = "undefined";
        int firstPoint = currentAppVersion.indexOf('.');
        int secondPoint = currentAppVersion.lastIndexOf('.');

        // With fewer than two dots, firstPoint equals secondPoint (both -1 when there is no dot),
        // so both older keys stay "undefined".
        if (firstPoint < secondPoint) {
            // for x.0.y only the current version is used
            if (!currentAppVersion.substring(firstPoint + 1, secondPoint).equals("0")) {

                // patch version 0 uses x.(y-1).0, any other patch version uses x.y.0
                if(currentAppVersion.substring(secondPoint + 1).equals("0")) {

                    // Give us the last released minor version from our current version
                    int lastReleasedMinor = Integer.valueOf(currentAppVersion.substring(firstPoint + 1, secondPoint)) - 1;
                    // Example: "3.4.0" gives minor 3 and so "3.3.0"; "3.1.0" gives "3.0.0".
                    lastAppVersionTemp = currentAppVersion.substring(0, firstPoint + 1) + String.valueOf(lastReleasedMinor) + ".0";

                } else {

                    // patch version greater 0 uses the version x.y.0
                    lastAppVersionTemp = currentAppVersion.substring(0, secondPoint) + ".0";
                }

                // This tests the current minor, not the derived one. "3.1.0" gets last "3.0.0" and
                // no older key; "3.2.5" gets "3.2.0" and then "3.1.0".
                if (!currentAppVersion.substring(firstPoint + 1, secondPoint).equals("1")) {
                    // for x.1.y no version older than the last one is used

                    firstPoint = lastAppVersionTemp.indexOf('.');
                    secondPoint = lastAppVersionTemp.lastIndexOf('.');

                    if (firstPoint < secondPoint) {
                        // Give us the last released minor version from our latest app version
                        int lastReleasedMinorVery = Integer.valueOf(lastAppVersionTemp.substring(firstPoint + 1, secondPoint)) - 1;

                        // The older key is one minor below the derived key and always ends in
                        // ".0", e.g. "3.4.0" yields "3.3.0".
                        veryLastAppVersionTemp = lastAppVersionTemp.substring(0, firstPoint + 1) + String.valueOf(lastReleasedMinorVery) + ".0";
                    }
                }
            }
        }

        return new String[] {currentAppVersion, lastAppVersionTemp, veryLastAppVersionTemp};
    }

    /**
     * Selects which setter pair applyWhatsNew uses. WhatsNewCallback maps version index 0, 1 and 2
     * to CURRENT, LAST and OLD.
     */
    enum ButtonSlot {
        CURRENT,
        LAST,
        OLD
    }

    /**
     * Fetches the what's new translations for the filter and applies them to the news model.
     */
    static class WhatsNewCallback extends ChainableTask<String, Object> {

        private final AppMvcController context;
        private final AppNewsModel target;
        /**
         * When false, the loop stops at the first version that has no usable text in either table.
         */
        private final boolean forceAll;

        public WhatsNewCallback(AppMvcController context, AppNewsModel target, boolean forceAll) {
            this.context = context;
            this.target = target;
            this.forceAll = forceAll;
        }

        @Override
        public void process(final String newsFilter) {

            // A null filter is sent as the literal "undefined".
            RemoteConfigApi.fetchTranslationTable(
                context,
                newsFilter != null ? newsFilter : "undefined",
                new ErrorCodes.ResponseCallback<Hashtable<String, Hashtable<String, String>>>() {
                    @Override
                    public void onResult(int status, Hashtable<String, Hashtable<String, String>> result, Object data, String errorMessage) {

                        if (status == ErrorCodes.ResponseCallback.OK) {

                            // Either table can be null. applyWhatsNew returns false for a null
                            // table, so a missing device language falls through to "en". When the
                            // device language is "en", both lookups hit the same table.
                            final Hashtable<String, String> languageResult = result.get(context.isMuted().getLanguage());
                            final Hashtable<String, String> defaultResult = result.get(DEFAULT_LANG);

                            // The keys are rebuilt from the context here, not carried over from
                            // the filter step.
                            final String[] versions = buildVersionKeys(context);

                            // Slots are filled newest first. Example without forceAll: if
                            // whatsNew_3.4.0 has no usable text in either table, the loop ends
                            // there and OLD is never tried, while CURRENT keeps what was set for
                            // 3.4.2.
                            for (int i = 0; i < versions.length; i++) {

                                ButtonSlot slot = i == 0 ? ButtonSlot.CURRENT : i == 1 ? ButtonSlot.LAST : ButtonSlot.OLD;

                                boolean applied = applyWhatsNew(context, target, languageResult, versions[i], slot);

                                if (!applied) {

                                    // The "en" table is tried for this slot also when the
                                    // device-language entry existed but was malformed, because
                                    // applyWhatsNew returns false in both cases.
                                    applied = applyWhatsNew(context, target, defaultResult, versions[i], slot);

                                    if (!applied && !forceAll) {

                                        break;

                                    }
                                }
                            }

                            // Success is reported even when no slot was filled.
                            WhatsNewCallback.this.onSuccess(null);

                        } else {

                            // Any status other than OK ends here and leaves the model untouched.
                            LogFacade.error("Error while fetching for filter '" + newsFilter + "'\n ErrorMessage: " + errorMessage);

                            WhatsNewCallback.this.onFailure(data, errorMessage);
                        }
                    }
                },
                null);
        }
    }

    /**
     * Fetches the social promotion translations for the filter and applies them to the news model.
     */
    static class SocialPromotionCallback extends ChainableTask<String[], Object> {
        private final AppMvcController context;
        private final AppNewsModel promoTarget;

        public SocialPromotionCallback(AppMvcController context, AppNewsModel promoTarget) {
            this.context = context;
            this.promoTarget = promoTarget;
        }

        @Override
        public void process(final String[] promoFilter) {

            // Indexes 0 and 1 follow the array built in createSocialPromoTask. A shorter array
            // throws ArrayIndexOutOfBoundsException.
            final String newsFilter = promoFilter[0];

            final String promoKey = promoFilter[1];

            RemoteConfigApi.fetchTranslationTable(
                context,
                newsFilter != null ? newsFilter : "undefined",
                new ErrorCodes.ResponseCallback<Hashtable<String, Hashtable<String, String>>>() {
                    @Override
                    public void onResult(int status, Hashtable<String, Hashtable<String, String>> result, Object data, String errorMessage) {

                        if (status == ErrorCodes.ResponseCallback.OK) {

                            // "en" is used only when the whole device-language table is absent,
                            // not per key.
                            Hashtable<String, String> socialResult = result.get(context.isMuted().getLanguage());

                            if (socialResult == null) {
                                socialResult = result.get(DEFAULT_LANG);

                                if (socialResult == null) {
                                    SocialPromotionCallback.this.onFailure(null, null);
                                    return;
                                }
                            }

                            // This is the same key the filter matched: socialPromotion_ plus the
                            // promotion key.
                            String text = socialResult.get(MOBILE_CORE_SOCIAL_PROMO_PREFIX + promoKey);

                            int startButton = text.indexOf('[');
                            int endButton = text.indexOf(']');

                            int start = endButton + 1;
                            int end = text.length();

                            // A leading "[label]" with a non-empty label is stripped and only the
                            // rest is stored, e.g. "[Share]Join us" stores "Join us". The label
                            // itself is discarded.
                            if (startButton == 0 && endButton > 1 && start <= end) {

                                promoTarget.setSocialPromotionContent(text.substring(start));

                            } else if (startButton == -1 && endButton == -1) {

                                promoTarget.setSocialPromotionContent(text);

                            } else {

                                LogFacade.error("Cannot find valid button text for " + MOBILE_CORE_SOCIAL_PROMO_PREFIX + promoKey + " in mobile core!");

                                SocialPromotionCallback.this.onFailure(null, null);
                                return;
                            }

                            SocialPromotionCallback.this.onSuccess(null);

                        } else {

                            LogFacade.error("Error while fetching for filter '" + newsFilter + "'\n ErrorMessage: " + errorMessage);

                            SocialPromotionCallback.this.onFailure(data, errorMessage);
                        }
                    }
                },
                null);
        }
    }

    /**
     * Finds the first matching key for versionKey in newsContent, most specific first. On a
     * well-formed "[button]content" text it sets the button and content of the given slot. It
     * returns false for a null table, no matching key or a malformed text, which lets the caller
     * try the "en" table.
     */
    private static boolean applyWhatsNew(AppMvcController context, AppNewsModel target, Hashtable<String, String> newsContent, String versionKey, ButtonSlot slot) {

        if (newsContent == null) {
            return false;
        }

        // The device's OS version, not the app version of buildVersionKeys. A version without a
        // '.' (Android 11 and later report "11", "14"...) is used whole for the shortened key.
        final String appVersion = context.isMuted().getOsVersion();
        final String playform = context.isMuted().getPlatform().name();

        // Lookup order, e.g. for version key "3.4.2", OS version "13.1" and platform name P:
        // whatsNew_3.4.2_13.1_P, whatsNew_3.4.2_13.1, whatsNew_3.4.2_13, whatsNew_3.4.2_P,
        // whatsNew_3.4.2. Only the part after the last '.' is dropped, so "13.1.2" shortens to
        // "13.1".
        Vector<String> keys = new Vector<String>() {{
            add(MOBILE_CORE_NEWS_PREFIX + versionKey + "_" + appVersion + "_" + playform);
            add(MOBILE_CORE_NEWS_PREFIX + versionKey + "_" + appVersion);
            add(MOBILE_CORE_NEWS_PREFIX + versionKey + "_" + (appVersion.contains(".") ? appVersion.substring(0, appVersion.lastIndexOf(".")) : appVersion));
            add(MOBILE_CORE_NEWS_PREFIX + versionKey + "_" + playform);
            add(MOBILE_CORE_NEWS_PREFIX + versionKey);
        }};

        String text = null;
        // The first key present wins. A malformed text under it is not skipped in favour of a less
        // specific key.
        for (String key : keys) {
            text = newsContent.get(key);
            if (text != null) break;
        }

        if (text != null) {

            int startButton = text.indexOf('[');
            int endButton = text.indexOf(']');

            // The text must start with '[' and its first ']' must sit at index 2 or later, so the
            // button label is non-empty. Example: "[New]Faster loading" sets button "New" and
            // content "Faster loading". "[]x" and "New]x" are rejected.
            if (startButton == 0 && endButton > 1) {

                int start = endButton + 1;
                int end = text.length();

                if (start <= end) {

                    switch (slot) {
                        case CURRENT:
                            target.setCurrentVersionButton(text.substring(startButton + 1, endButton));
                            target.setCurrentVersionContent(text.substring(start));
                            break;
                        case LAST:
                            target.setLastVersionButton(text.substring(startButton + 1, endButton));
                            target.setLastVersionContent(text.substring(start));
                            break;
                        case OLD:
                            target.setOldVersionButton(text.substring(startButton + 1, endButton));
                            target.setOldVersionContent(text.substring(start));
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            }

            // This logs only for a text that was found but is malformed. A missing key returns
            // false without logging.
            LogFacade.error("Cannot find valid button text for " + MOBILE_CORE_NEWS_PREFIX + versionKey + " in mobile core!");
        }

        return false;
    }
}
