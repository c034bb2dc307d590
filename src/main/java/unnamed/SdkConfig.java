/*
 * Reads a JSON configuration from the app's assets and applies its server endpoints, theme and
 * localization. The constructor loads and parses the file, then applyConfig handles the "server",
 * "style" and "localization" sections, each optional. Server parsing picks an agent for the device
 * locale and builds the help, mail and chat base URLs into static fields, so the last instance
 * built sets them for all callers. The theme and translations live on the instance.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {
    public static String serverUrl;
    public static String mailUrl;
    public static String chatUrl;
    public static boolean enabled;
    /**
     * Filled by selectAgent from the chosen agent; stays empty if none matches.
     */
    public static String questionNumber = "";
    public static String sessionToken;
    public static String defaultChannel = "VIDEO";
    private static String agentId = "";
    private static final String defaultPort = "443";
    private static final String iChatDefaultPath = "/chatRest/";
    private static final String iMailDefaultPath = "/api/";
    private static final String iMailPathExtension = "mails";
    private static final String iHelpDefaultPath = "/nmIQ/rest/iq/";
    public static Boolean initialized = false;
    public final ThemeConfig style = new ThemeConfig();
    public final LocalizationTable localization = new LocalizationTable();
    public String faqRootContextId = "";
    private String hostname;
    private final Context context;

    public SdkConfig(Context context, String configJsonPath) {
        this.context = context;
        JSONObject jsonFile = loadConfigFile(configJsonPath);
        applyConfig(jsonFile);
    }

    /**
     * Returns "" when no agent is selected, otherwise a query fragment such as "agent=42" for
     * agentId 42.
     */
    public static String buildAgentQuery() {
        if (agentId.isEmpty()) {
            return "";
        }

        return "agent=" + agentId;
    }

    private JSONObject loadConfigFile(String configJsonPath) {
        String content = "";
        try {
            InputStream inputStream = context.getAssets().open(configJsonPath);
            content = HttpRequestTask.readStream(inputStream);
        } catch (IOException e) {
            SdkLog.logDebug("Configuration file '" + configJsonPath + "' not found");
        }
        return JsonHelper.parse(content);
    }

    private void applyConfig(JSONObject configuration) {
        if (configuration == null) {
            SdkLog.logDebug("Cannot parse json configuraion file");
            return;
        }

        JSONObject server = JsonHelper.getObject("server", configuration);
        if (server != null) {
            parseServers(server);
        }

        JSONObject style = JsonHelper.getObject("style", configuration);
        if (style != null) {
            this.style.parseTheme(style);
        }

        JSONArray localization = JsonHelper.getArray("localization", configuration);
        if (localization != null) {
            // loadTranslations keeps only values for the session key, so that key is set first: to
            // the device language when it is empty or when Sdk.instance.ready is true.
            if (Sdk.instance.sessionKey.isEmpty() || Sdk.instance.ready)
                Sdk.instance.sessionKey = Locale.getDefault().getLanguage();
            this.localization.loadTranslations(localization);
        }
    }

    private void selectAgent(JSONArray array) {
        try {
            // Keyed by "country-language"; a later entry with the same pair replaces an earlier
            // one.
            Map<String, JSONObject> agentList = new HashMap<>(0);

            for (int i = 0, n = array.length(); i < n; ++i) {
                JSONObject entry = array.getJSONObject(i);
                // Entries without "agentId" are skipped, and the rest of the array is still read.
                if (entry.has("agentId")) {
                    agentList.put(JsonHelper.getString("country", entry) + '-' + JsonHelper.getString("language", entry), entry);
                }
            }

            String country = context.getResources().getConfiguration().locale.getCountry();
            String language = context.getResources().getConfiguration().locale.getLanguage();

            // For a device locale of Austria and German the lookups run "AT-de", then "AT-" (an
            // entry with an empty language), then "-de" (an entry with an empty country).
            String key = country + '-' + language;

            JSONObject entry = null;

            if (agentList.get(key) != null) {
                entry = agentList.get(key);
            } else if (agentList.get(country + "-") != null) {
                entry = agentList.get(country + "-");
            } else if (agentList.get("-" + language) != null) {
                entry = agentList.get("-" + language);
            }

            // With no match, questionNumber, agentId and faqRootContextId keep their earlier
            // values, and the log line still reports that agentId.
            if (entry != null) {
                questionNumber = JsonHelper.getString("questionNumber", entry);
                agentId = JsonHelper.getString("agentId", entry);
                faqRootContextId = JsonHelper.getString("faqRootContextId", entry);
            }

            SdkLog.logDebug("Agent '" + agentId + "' selected");
        } catch (JSONException e) {
            SdkLog.logError("Agent Array parsing error");
        }
    }


    private void parseServers(JSONObject server) {
        String port;
        String path;

        // Extract iHelp
        JSONObject help = JsonHelper.getObject("iHELP_configuration", server);
        if (help != null) {
            JSONArray agents = JsonHelper.getArray("configuration", help);
            if (agents != null) {
                // Agent selection runs before the help URL is built but does not change it.
                selectAgent(agents);
            }

            port = JsonHelper.getString("port", help);
            if (port.isEmpty()) {
                port = defaultPort;
            }

            hostname = JsonHelper.getString("hostname", help);

            path = JsonHelper.getString("path", help);
            if (path.isEmpty()) {
                path = iHelpDefaultPath;
            }

            // path is appended as given, so it must begin with "/" to join the port into a valid
            // URL.
            serverUrl = "https://" + hostname + ":" + port + path;

        }

        // Extract iMail
        JSONObject mail = JsonHelper.getObject("iMAIL_configuration", server);
        if (mail != null) {
            port = JsonHelper.getString("port", mail);
            if (port.isEmpty()) {
                port = defaultPort;
            }

            path = JsonHelper.getString("path", mail);
            if (path.isEmpty()) {
                path = iMailDefaultPath;
            }

            String iMailHostname = JsonHelper.getString("hostname", mail);

            mailUrl = "https://" + iMailHostname + ":" + port + path + iMailPathExtension + "?apiKey=" + JsonHelper.getString("apiKey", mail);
        }

        // Extract iChat
        JSONObject chat = JsonHelper.getObject("iCHAT_configuration", server);
        if (chat != null) {
            port = JsonHelper.getString("port", chat);
            if (port.isEmpty()) {
                port = defaultPort;
            }

            path = JsonHelper.getString("path", chat);
            if (path.isEmpty()) {
                path = iChatDefaultPath;
            }

            String iChatHostname = JsonHelper.getString("hostname", chat);

            // Unlike the help section, the mail and chat hostnames are kept only in local
            // variables, not in the hostname field.
            chatUrl = "https://" + iChatHostname + ":" + port + path;
        }
    }

}
