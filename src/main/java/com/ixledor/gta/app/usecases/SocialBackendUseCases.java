/*
 * Static wrappers around the application's social backend requests for state, single values and
 * translations. Each wrapper turns the Response into a callback with a status code, the data, the
 * raw response and a message. A response of the wrong type is reported as code -1 with null data
 * and a localized error text. The class also builds the encoded filter query for translation keys.
 * Its SettingsLoadTask loads the social state, applies URL overrides from it, parses it into the
 * application settings, and then completes or fails.
 */
package com.ixledor.gta.app.usecases;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import unnamed.ApiType;
import unnamed.AppClient;
import unnamed.ErrorCodes;
import unnamed.GameApplication;
import unnamed.RequestOptions;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.SettingsParser;
import unnamed.SocialResults;
import unnamed.SocialStateResponse;
import unnamed.SocialValueResponse;
import unnamed.Task;
import unnamed.TranslationsResponse;

public class SocialBackendUseCases {

    /**
     * Shortcut for {@link #requestSocialState}.
     */
    public static void loadSocialState(final GameApplication application,
                                       final int localeId,
                                       final SocialResults.Callback<Hashtable<String, Object>> promise,
                                       final RequestOptions loptions) {
        requestSocialState(application, localeId, promise, loptions);
    }

    /**
     * Request game settings stored on Social Backend.
     */
    public static void requestSocialState(final GameApplication application,
                                          final int localeId,
                                          final SocialResults.Callback<Hashtable<String, Object>> promise,
                                          final RequestOptions loptions) {
        // The status code passes through SocialResults.toStatusCode before reaching the callback,
        // and SettingsLoadTask compares that converted code with 200.
        application.getSocialBackend().requestState(localeId, new ResponseListener() {
            @Override
            public void onResponse(Response response) {
                if (response instanceof SocialStateResponse) {
                    SocialStateResponse res = (SocialStateResponse) response;

                    promise.onResult(SocialResults.toStatusCode(response.getStatusCode()), res.data, res, res.message);
                } else {
                    // The -1 code marks a response that is not a SocialStateResponse, and no data
                    // is passed in that case.
                    promise.onResult(-1, null, response, SocialResults.getErrorMessage(application));
                }
            }
        }, loptions);
    }

    /**
     * Requests a single value from the Social Backend.
     */
    public static void requestSocialValue(final GameApplication application,
                                          final String key,
                                          final String genericSetting,
                                          final SocialResults.Callback<String> promise,
                                          final RequestOptions loptions) {
        application.getSocialBackend().requestValue(key, genericSetting, new ResponseListener() {
            @Override
            public void onResponse(Response response) {
                if (response instanceof SocialValueResponse) {
                    final SocialValueResponse res = (SocialValueResponse) response;
                    promise.onResult(SocialResults.toStatusCode(response.getStatusCode()), res.data, res, res.message);
                } else {
                    promise.onResult(-1, null, response, SocialResults.getErrorMessage(application));
                }
            }
        }, loptions);
    }

    /**
     * Requests translations from the Social Backend.
     */
    public static void requestTranslations(final GameApplication application,
                                           final String genericSetting,
                                           final SocialResults.Callback<Hashtable<String, Hashtable<String, String>>> promise,
                                           final RequestOptions loptions) {

        application.getSocialBackend().requestTranslations(genericSetting, new ResponseListener() {
            @Override
            public void onResponse(Response response) {
                if (response instanceof TranslationsResponse) {

                    final TranslationsResponse res = (TranslationsResponse) response;
                    promise.onResult(SocialResults.toStatusCode(response.getStatusCode()), res.data, res, res.message);
                } else {
                    // Unlike the other two requests, this fallback message comes straight from the
                    // localization key rather than from SocialResults.getErrorMessage.
                    promise.onResult(-1, null, response, application.getLocalization().getString("loc_error_msg_unknown"));
                }
            }
        }, loptions);
    }

    /**
     * Builds the URL-encoded filter query for translation keys.
     */
    public static String buildTranslationQuery(final String languageShortCode,
                                               final String fallbackLanguageShortCode,
                                               final String startsWith,
                                               final String isContains,
                                               final String endsWith) {

        // Each filter adds " and " only when the buffer already has text, so the first filter has
        // no leading connector.
        final StringBuffer buf = new StringBuffer();

        if (startsWith != null) {
            buf.append("startswith(Key,'" + startsWith + "')");
        }

        if (isContains != null) {
            if (buf.length() > 0) {
                buf.append(" and ");
                buf.append("contains(Key,'" + isContains + "')");
            } else {
                buf.append("contains(Key,'" + isContains + "')");
            }
        }

        if (endsWith != null) {
            if (buf.length() > 0) {
                buf.append(" and ");
                buf.append("endswith(Key,'" + endsWith + "')");
            } else {
                buf.append("endswith(Key,'" + endsWith + "')");
            }
        }

        // At least one key filter is required, so with all three null the method throws
        // IllegalArgumentException.
        if (buf.length() == 0) {
            throw new IllegalArgumentException("You must specify at least one of the string filters (startsWIdth, contains or endsWidth)");
        }

        // append returns the same buffer, so finalFilter and buf are one object.
        final StringBuffer finalFilter = buf.append(" and ");

        // The language clause is wrapped in parentheses so the "or" joins only the two language
        // codes. For example, startsWith "menu_" with languages "de" and "en" gives
        // startswith(Key,'menu_') and (Language_ShortCode eq 'de' or Language_ShortCode eq 'en')
        // before encoding.
        finalFilter.append("(Language_ShortCode eq '" + languageShortCode + "'");
        finalFilter.append(" or ");
        finalFilter.append("Language_ShortCode eq '" + fallbackLanguageShortCode + "')");

        String query = finalFilter.toString();

        try {
            // URLEncoder turns spaces into '+' and percent-encodes quotes and parentheses. UTF-8
            // is a charset every Java platform must support, and the catch falls back to the
            // single-argument overload, which uses the platform default encoding.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = URLEncoder.encode(query);
        }
        return query;
    }

    /**
     * Create task for loading settings from server.
     */
    public static Task createSettingsTask(AppClient client) {
        return new SettingsLoadTask(client);
    }

    /**
     * run starts the state request. The callback sends code 200 to handleSettings and every other
     * code to handleError, and each of those ends the task with a single complete or fail.
     */
    public static class SettingsLoadTask extends Task {

        public AppClient client;

        public SettingsLoadTask(final AppClient client) { this.client = client; }

        public final void handleSettings(final Hashtable<String, Object> raw) {
            final GameApplication application = client.getApplication();
            // Overrides are applied before parsing, so they take effect even when
            // SettingsParser.parse returns false.
            applyUrlOverrides(application, raw);

            // A false result fails the task with the generic error text plus a tag from
            // ErrorCodes.tag in the form " (#...)".
            final boolean result = SettingsParser.parse(application.getDevice().getPlatform().name(), application.getSettings(), raw);

            if (result) {
                complete(null);
            } else {
                fail(null, application.getLocalization().getString("loc_error_msg_unknown") + ErrorCodes.tag(SettingsLoadTask.class, " (#") + ")");
            }
        }

        public final void handleError(final int code, final String message) {
            // Code 10 fails with the network error text and a null first argument. Any other code
            // is passed on, together with the server message or, if that is null, the tagged
            // generic error.
            if (code == 10) {
                fail(null, client.getApplication().getLocalization().getString("loc_network_error") + ErrorCodes.tag(SettingsLoadTask.class, " (#") + ")");
            } else {
                fail(code, (message == null) ? (client.getApplication().getLocalization().getString("loc_error_msg_unknown") + ErrorCodes.tag(SettingsLoadTask.class, " (#") + ")") : message);
            }
        }


        @Override
        public void run(final Object data) {
            // The locale id chooses which locale's state is requested, and no request options are
            // given.
            final int lid = client.getApplication().getLocale().getId();
            
            SocialBackendUseCases.loadSocialState(client.getApplication(), lid, new SocialResults.Callback<Hashtable<String, Object>>() {
                @Override
                public void onResult(int code, Hashtable<String, Object> result, Object rawResponse, String message) {
                    // Only exactly 200 counts as success, so -1 for a wrong response type also
                    // goes to handleError.
                    if (code == 200) {
                        handleSettings(result);
                    } else {
                        handleError(code, message);
                    }
                }
            }, null);
        }

        /**
         * Applies the API URL overrides found in the settings.
         */
        public static void applyUrlOverrides(final GameApplication application, final Hashtable<String, Object> raw) {
            // For each ApiType the key is "api_url_override_nrgs_" followed by the type's
            // toString(). Only string values that are non-blank after trimming change the URL, so
            // a value of "  " or a non-string value leaves it unchanged.
            for (final ApiType type : ApiType.values()) {
                final Object urlOverrideRaw = raw.get("api_url_override_nrgs_" + type.toString());
                if (urlOverrideRaw instanceof String) {
                    final String targetUrl = ((String) urlOverrideRaw).trim();
                    if (targetUrl.length() > 0) {
                        application.getSession().setApiUrl(type, targetUrl);
                    }
                }
            }
            // Three more keys override the two websocket URLs and the CRM URL, using the same
            // non-blank string rule.
            final Object urlRawWebsocket = raw.get("api_url_override_nrgs_websocket");
            if (urlRawWebsocket instanceof String) {
                final String targetUrlWebsocket = ((String) urlRawWebsocket).trim();
                if (targetUrlWebsocket.length() > 0) {
                    application.getNrgsWebSocket().setUrl(targetUrlWebsocket);
                }
            }
            final Object urlRawMobileCore = raw.get("api_url_override_mobilecore_websocket");
            if (urlRawMobileCore instanceof String) {
                final String targetUrlWebsocket = ((String) urlRawMobileCore).trim();
                if (targetUrlWebsocket.length() > 0) {
                    application.getMobileCoreWebSocket().setUrl(targetUrlWebsocket);
                }
            }
            final Object urlRawCRM = raw.get("api_url_override_crm");
            if (urlRawCRM instanceof String) {
                final String targetUrlCRM = ((String) urlRawCRM).trim();
                if (targetUrlCRM.length() > 0) {
                    application.getCrm().setUrl(targetUrlCRM);
                }
            }
        }
    }
}
