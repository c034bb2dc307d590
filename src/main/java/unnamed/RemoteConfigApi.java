/*
 * Adapts CMS client requests for settings, translated strings and translation tables to
 * ResponseCallback. Each adapter passes a normalized status code, or UNKNOWN_ERROR with localized
 * text when the response has an unexpected type. ConfigFetchAction is a task that fetches the
 * settings for the session's version code, applies any endpoint URL overrides found in them to the
 * network clients, and then passes the values to RequestDispatcher. The task succeeds only if that
 * last call returns true. A filter builder produces the URL-encoded key and language query used
 * for translations.
 */
package unnamed;

import static unnamed.ErrorCodes.getUnknownErrorMessage;
import static unnamed.ErrorCodes.normalizeStatusCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import unnamed.ErrorCodes.ResponseCallback;

public class RemoteConfigApi {

    public static VoidTask createConfigFetchAction(GameSettings settings) {
        return new ConfigFetchAction(settings);
    }

    /**
     * The handler is called for every response, including non-OK statuses, so callers must check
     * the result code before using the map.
     */
    private static void fetchConfigById(final GameContext gameContext, int configId, final ResponseCallback<Hashtable<String, Object>> handler, Lifecycle lifecycle) {
        gameContext.getCmsClient().getSettings(configId, new ResponseStatusListener() {
            @Override
            public void onResult(ResponseStatus response) {
                if (response instanceof SettingsResponse) {
                    final SettingsResponse typed = (SettingsResponse) response;
                    handler.onResult(normalizeStatusCode(response.getStatusCode()), typed.settingsMap, typed, typed.message);
                } else {
                    handler.onResult(ResponseCallback.UNKNOWN_ERROR, null, response, getUnknownErrorMessage(gameContext));
                }
            }
        }, lifecycle);
    }

    /**
     * Uses the same pattern as fetchConfigById, with the StringContentResponse content as the
     * payload.
     */
    public static void fetchLocalizedStrings(final GameContext gameContext, String tag, String fallback, final ResponseCallback<String> onComplete, Lifecycle lifecycle) {
        gameContext.getCmsClient().getTranslations(tag, fallback, new ResponseStatusListener() {
            @Override
            public void onResult(ResponseStatus response) {
                if (response instanceof StringContentResponse) {
                    final StringContentResponse typed = (StringContentResponse) response;
                    onComplete.onResult(normalizeStatusCode(response.getStatusCode()), typed.content, typed, typed.message);

                } else {
                    onComplete.onResult(ResponseCallback.UNKNOWN_ERROR, null, response, getUnknownErrorMessage(gameContext));
                }
            }
        }, lifecycle);
    }

    public static void fetchTranslationTable(final GameContext gameContext, String shortCode, final ResponseCallback<Hashtable<String, Hashtable<String, String>>> onComplete, Lifecycle lifecycle) {
        gameContext.getCmsClient().getTranslationsV2(shortCode, new ResponseStatusListener() {
            @Override
            public void onResult(ResponseStatus response) {
                if (response instanceof TranslationsResponse) {
                    final TranslationsResponse t = (TranslationsResponse) response;
                    onComplete.onResult(normalizeStatusCode(response.getStatusCode()), t.translations, t, t.message);
                } else {
                    // This inline lookup uses the same key as getUnknownErrorMessage.
                    onComplete.onResult(ResponseCallback.UNKNOWN_ERROR, null, response, gameContext.getTextResolver().lookupInContext("loc_error_msg_unknown"));
                }
            }
        }, lifecycle);
    }

    /**
     * Joins the given key filters with " and ", requires at least one of them, and then adds a
     * clause that matches either language. For example, startsWith "loc_", language "de" and
     * default "en" give startswith(Key,'loc_') and (Language_ShortCode eq 'de' or
     * Language_ShortCode eq 'en') before encoding.
     */
    public static String buildTranslationFilter(String language, String defaultLanguage, String startsWith, String contains, String endsWith) {
        StringBuffer buffer = new StringBuffer();
        if (startsWith != null) {
            buffer.append("startswith(Key,'" + escapeLiteral(startsWith) + "')");
        }

        if (contains != null) {
            if (buffer.length() > 0) {
                buffer.append(" and ");
            }
            buffer.append("contains(Key,'" + escapeLiteral(contains) + "')");
        }

        if (endsWith != null) {
            if (buffer.length() > 0) {
                buffer.append(" and ");
            }
            buffer.append("endswith(Key,'" + escapeLiteral(endsWith) + "')");
        }

        if (buffer.length() == 0) {
            throw new IllegalArgumentException("You must specify at least one of the string filters (startsWIdth, contains or endsWidth)");
        }

        String result = buffer.toString() + " and (Language_ShortCode eq '" + escapeLiteral(language) + "' or Language_ShortCode eq '" + escapeLiteral(defaultLanguage) + "')";

        try {
            // URLEncoder uses form encoding, so the spaces between clauses become '+'; every JVM
            // supports UTF-8, so the deprecated fallback is reached only if that lookup fails.
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException ex1) {
            result = URLEncoder.encode(result);
        }

        return result;
    }

    // Escapes single quotes for use inside a quoted filter literal.
    private static String escapeLiteral(String value) {
        // Doubling a quote keeps it inside the literal; for example, it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    // --------------------------------------------------------------------------------

    static class ConfigFetchAction extends VoidTask {
        private GameSettings settings;

        ConfigFetchAction(GameSettings settings) {
            this.settings = settings;
        }

        @Override
        public void process(Object input) {
            final NamedVersion session = settings.getModel().getSessionInfo();

            // The session's version code is used as the settings id for the CMS request.
            final int configId = session.getVersionCode();

            final ResponseCallback<Hashtable<String, Object>> handler = new ResponseCallback<Hashtable<String, Object>>() {
                @Override
                public void onResult(int result, Hashtable<String, Object> content, Object response, String errorMessage) {
                    // 0. does the callback indicate failure?
                    if (result != ResponseCallback.OK) {
                        onConfigError(result, errorMessage);
                        return;
                    }

                    // 1. continue response evaluation
                    onConfigLoaded(content);
                }

            };

            // The request is sent with a null lifecycle.
            fetchConfigById(settings.getModel(), configId, handler, null);
        }

        /**
         * URL overrides are applied before RequestDispatcher runs, so they stay in effect even if
         * populateRequest then fails.
         */
        private void onConfigLoaded(Hashtable<String, Object> configValues) {
            final GameContext gameContext = settings.getModel();

            // NOTE: assign possible server url overrides
            applyUrlOverrides(gameContext, configValues);

            String environment = gameContext.getEnvironment().name();

            if (RequestDispatcher.populateRequest(environment, gameContext.getUserSettings(), configValues)) {
                onSuccess(null);
                return;
            }

            // The message is the localized unknown-error text followed by " (#", whatever
            // ClassNameAbbreviator.abbreviate returns for this class, and ")"; no error code is
            // passed.
            onFailure((Object) null, gameContext.getTextResolver().lookupInContext("loc_error_msg_unknown") + ClassNameAbbreviator.abbreviate(getClass(), " (#") + ")");
        }

        /**
         * A connection error fails with the network-error text and no code; any other code is kept
         * and paired with the server message, or with the unknown-error text when that message is
         * null.
         */
        private void onConfigError(int errorCode, String errorMessage) {
            if (errorCode == ResponseCallback.CONNECTION_ERROR) {
                onFailure((Object) null, settings.getModel().getTextResolver().lookupInContext("loc_network_error") + ClassNameAbbreviator.abbreviate(getClass(), " (#") + ")");
                return;
            }

            onFailure(errorCode, errorMessage != null ? errorMessage :
                // NOTE: display unspecified if no error message could be resolved
                settings.getModel().getTextResolver().lookupInContext("loc_error_msg_unknown") + ClassNameAbbreviator.abbreviate(getClass(), " (#") + ")"
            );
        }

        /**
         * An override is applied only when its value is a String that is not empty after trimming,
         * and the trimmed value is what gets set. Keys for the per-category endpoints are built
         * from each ApiCategory's toString, and values of any other type are ignored.
         */
        static void applyUrlOverrides(GameContext gameContext, Hashtable<String, Object> configValues) {
            // 0. reassign individual http endpoints for nrgs client
            for (ApiCategory key : ApiCategory.values()) {
                Object value = configValues.get("api_url_override_nrgs_" + key.toString());
                if (value instanceof String) {
                    String path = ((String) value).trim();
                    if (path.length() > 0) {
                        gameContext.getNrgsClient().setBaseUrl(key, path);
                    }
                }
            }

            // 1. reassign nrgs ws endpoint
            {
                Object override = configValues.get("api_url_override_nrgs_websocket");
                if (override instanceof String) {
                    String path = ((String) override).trim();
                    if (path.length() > 0) {
                        gameContext.getNrgsSocket().setUrl(path);
                    }
                }
            }

            // 2. reassign mc ws endpoint
            {
                Object override = configValues.get("api_url_override_mobilecore_websocket");
                if (override instanceof String) {
                    String path = ((String) override).trim();
                    if (path.length() > 0) {
                        gameContext.getMobileCoreSocket().setUrl(path);
                    }
                }
            }

            // 3. reassign crm api endpoint
            {
                Object override = configValues.get("api_url_override_crm");
                if (override instanceof String) {
                    String path = ((String) override).trim();
                    if (path.length() > 0) {
                        gameContext.getCrmClient().setBaseUrl(path);
                    }
                }
            }
        }
    }
}
