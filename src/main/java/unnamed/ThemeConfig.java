/*
 * Holds the colors, font sizes and icon names for the FAQ, contact, virtual advisor and chat
 * screens, starting from defaults set at construction. parseTheme overrides only the keys present
 * in a JSON object, so absent keys keep their current values. Colors go through Color.parseColor,
 * fonts through Integer.parseInt, and icon names are stored as given.
 */
package unnamed;

import android.graphics.Color;

import org.json.JSONObject;

public final class ThemeConfig {
    //FAQ Centre
    public int faqCentreViewBackgroundColor = Color.parseColor("#FFFFFF");
    /**
     * Colors are ARGB ints; "#FFFFFF" has no alpha digits, so parseColor yields opaque 0xFFFFFFFF.
     */
    public int faqCentreCellBackgroundColor = Color.parseColor("#FFFFFF");
    public int faqCenterSelectedCellBackgroundColor = Color.parseColor("#E0E0E0");
    public int faqCentreDefaultTextColor = Color.parseColor("#000000");
    public int faqCentreContextTextColor = Color.parseColor("#000000");
    public int faqCentreQuestionTextColor = Color.parseColor("#DE391B");
    public int faqCentreAnswerTextColor = Color.parseColor("#000000");
    public int faqCentreSectionHeaderTextColor = Color.parseColor("#888888");
    public int faqCentreDonateButtonsBackgroundColor = Color.parseColor("#DE391B");
    /**
     * Plain integer size; parseTheme replaces it only with a value Integer.parseInt accepts.
     */
    public int faqCentreCellFont = 16;
    //Contact Center
    public int mailContactViewBackgroundColor = Color.parseColor("#FFFFFF");
    /**
     * Stored as a string; parseTheme copies the JSON value without any parsing.
     */
    public String virtualAdvisorAgentIconName = "agenticon";
    public int virtualAdvisorCellFont = 16;
    public int virtualAdvisorViewBackgroundColor = Color.parseColor("#EBEBF1");
    /**
     * An orange default that the chat screen's agent message background shares.
     */
    public int virtualAdvisorAgentMessageBackgroundColor = Color.parseColor("#FC683A");
    public int virtualAdvisorAgentMessageTextColor = Color.parseColor("#000000");
    public int virtualAdvisorUserMessageBackgroundColor = Color.parseColor("#9DA1A9");
    public int virtualAdvisorUserMessageTextColor = Color.parseColor("#000000");
    //Live chat
    public String chatAgentIconName = "agenticon";
    /**
     * Icon names for the call controls, replaced as plain strings like the agent icon.
     */
    public String chatVideoCallIconName = "video_call";
    public String chatRejectCallIconName = "reject_call";
    public int chatCellFont = 16;
    public int chatViewBackgroundColor = Color.parseColor("#EBEBF1");
    /**
     * Fill for neutral info cells, distinct from agent and user message fills.
     */
    public int chatInfoCellBackgroundColor = Color.parseColor("#DDDDDD"); // neutral message
    public int chatTimestampTextColorForAgentCell = Color.parseColor("#D3D3D3");
    public int chatTimestampTextColorForUserCell = Color.parseColor("#DDDDDD");
    public int chatUserMessageTextColor = Color.parseColor("#000000");
    public int chatAgentMessageBackgroundColor = Color.parseColor("#FC683A");
    public int chatUserMessageBackgroundColor = Color.parseColor("#9DA1A9");
    public int chatAgentMessageTextColor = Color.parseColor("#000000");
    public int chatInfoMessageTextColor = Color.parseColor("#000000");

    /**
     * A new instance has only the defaults until parseTheme runs.
     */
    public ThemeConfig() {}

    /**
     * Package-private. An invalid color string throws IllegalArgumentException from parseColor,
     * and an invalid font throws NumberFormatException. Keys checked before the bad one keep their
     * new values and later ones their old values, so a failed parse leaves a partly updated theme.
     */
    void parseTheme(JSONObject theme) {
        // Each key is tested with has before being read, so {"chatCellFont":"18"} changes only
        // chatCellFont to 18 and leaves every other field at its default.
        if (theme.has("faqCentreViewBackgroundColor"))
            faqCentreViewBackgroundColor = Color.parseColor(JsonUtils.getString("faqCentreViewBackgroundColor", theme));
        if (theme.has("faqCentreCellBackgroundColor"))
            faqCentreCellBackgroundColor = Color.parseColor(JsonUtils.getString("faqCentreCellBackgroundColor", theme));
        if (theme.has("faqCenterSelectedCellBackgroundColor"))
            faqCenterSelectedCellBackgroundColor = Color.parseColor(JsonUtils.getString("faqCenterSelectedCellBackgroundColor", theme));
        if (theme.has("faqCentreDefaultTextColor"))
            faqCentreDefaultTextColor = Color.parseColor(JsonUtils.getString("faqCentreDefaultTextColor", theme));
        if (theme.has("faqCentreContextTextColor"))
            faqCentreContextTextColor = Color.parseColor(JsonUtils.getString("faqCentreContextTextColor", theme));
        if (theme.has("faqCentreQuestionTextColor"))
            faqCentreQuestionTextColor = Color.parseColor(JsonUtils.getString("faqCentreQuestionTextColor", theme));
        if (theme.has("faqCentreAnswerTextColor"))
            faqCentreAnswerTextColor = Color.parseColor(JsonUtils.getString("faqCentreAnswerTextColor", theme));
        if (theme.has("faqCentreSectionHeaderTextColor"))
            faqCentreSectionHeaderTextColor = Color.parseColor(JsonUtils.getString("faqCentreSectionHeaderTextColor", theme));
        if (theme.has("faqCentreDonateButtonsBackgroundColor"))
            faqCentreDonateButtonsBackgroundColor = Color.parseColor(JsonUtils.getString("faqCentreDonateButtonsBackgroundColor", theme));
        // Font keys are read as strings and parsed to int; "18.5" would throw
        // NumberFormatException here.
        if (theme.has("faqCentreCellFont"))
            faqCentreCellFont = Integer.parseInt(JsonUtils.getString("faqCentreCellFont", theme));
        // The contact screen has only a background color to override.
        if (theme.has("mailContactViewBackgroundColor"))
            mailContactViewBackgroundColor = Color.parseColor(JsonUtils.getString("mailContactViewBackgroundColor", theme));
        // Icon names are copied as read, so an empty string replaces the default name.
        if (theme.has("virtualAdvisorAgentIconName"))
            virtualAdvisorAgentIconName = JsonUtils.getString("virtualAdvisorAgentIconName", theme);
        if (theme.has("virtualAdvisorViewBackgroundColor"))
            virtualAdvisorViewBackgroundColor = Color.parseColor(JsonUtils.getString("virtualAdvisorViewBackgroundColor", theme));
        if (theme.has("virtualAdvisorAgentMessageBackgroundColor"))
            virtualAdvisorAgentMessageBackgroundColor = Color.parseColor(JsonUtils.getString("virtualAdvisorAgentMessageBackgroundColor", theme));
        if (theme.has("virtualAdvisorAgentMessageTextColor"))
            virtualAdvisorAgentMessageTextColor = Color.parseColor(JsonUtils.getString("virtualAdvisorAgentMessageTextColor", theme));
        if (theme.has("virtualAdvisorUserMessageBackgroundColor"))
            virtualAdvisorUserMessageBackgroundColor = Color.parseColor(JsonUtils.getString("virtualAdvisorUserMessageBackgroundColor", theme));
        if (theme.has("virtualAdvisorUserMessageTextColor"))
            virtualAdvisorUserMessageTextColor = Color.parseColor(JsonUtils.getString("virtualAdvisorUserMessageTextColor", theme));
        // Parsed the same way as faqCentreCellFont.
        if (theme.has("virtualAdvisorCellFont"))
            virtualAdvisorCellFont = Integer.parseInt(JsonUtils.getString("virtualAdvisorCellFont", theme));
        // Icon names for the chat screen, copied as read like the virtual advisor icon.
        if (theme.has("chatAgentIconName"))
            chatAgentIconName = JsonUtils.getString("chatAgentIconName", theme);
        if (theme.has("chatVideoCallIconName"))
            chatVideoCallIconName = JsonUtils.getString("chatVideoCallIconName", theme);
        if (theme.has("chatRejectCallIconName"))
            chatRejectCallIconName = JsonUtils.getString("chatRejectCallIconName", theme);
        // Parsed the same way as the other font keys.
        if (theme.has("chatCellFont"))
            chatCellFont = Integer.parseInt(JsonUtils.getString("chatCellFont", theme));
        // Chat colors follow the same has-then-parseColor pattern as the FAQ colors above.
        if (theme.has("chatViewBackgroundColor"))
            chatViewBackgroundColor = Color.parseColor(JsonUtils.getString("chatViewBackgroundColor", theme));
        if (theme.has("chatInfoCellBackgroundColor"))
            chatInfoCellBackgroundColor = Color.parseColor(JsonUtils.getString("chatInfoCellBackgroundColor", theme));
        if (theme.has("chatInfoMessageTextColor"))
            chatInfoMessageTextColor = Color.parseColor(JsonUtils.getString("chatInfoMessageTextColor", theme));
        // The timestamp colors for agent and user cells are set separately, so a theme can set one
        // and keep the other default.
        if (theme.has("chatTimestampTextColorForAgentCell"))
            chatTimestampTextColorForAgentCell = Color.parseColor(JsonUtils.getString("chatTimestampTextColorForAgentCell", theme));
        if (theme.has("chatTimestampTextColorForUserCell"))
            chatTimestampTextColorForUserCell = Color.parseColor(JsonUtils.getString("chatTimestampTextColorForUserCell", theme));
        if (theme.has("chatUserMessageTextColor"))
            chatUserMessageTextColor = Color.parseColor(JsonUtils.getString("chatUserMessageTextColor", theme));
        if (theme.has("chatUserMessageBackgroundColor"))
            chatUserMessageBackgroundColor = Color.parseColor(JsonUtils.getString("chatUserMessageBackgroundColor", theme));
        if (theme.has("chatAgentMessageBackgroundColor"))
            chatAgentMessageBackgroundColor = Color.parseColor(JsonUtils.getString("chatAgentMessageBackgroundColor", theme));
        // Like the rest, this assignment runs only when the key exists and parseColor accepts its
        // value.
        if (theme.has("chatAgentMessageTextColor"))
            chatAgentMessageTextColor = Color.parseColor(JsonUtils.getString("chatAgentMessageTextColor", theme));
        if (theme.has("chatInfoMessageTextColor"))
            chatInfoMessageTextColor = Color.parseColor(JsonUtils.getString("chatInfoMessageTextColor", theme));
    }
}
