/*
 * Declares how per-game settings are applied and fetched, and defines the types those settings are
 * parsed into. ConfigEntry holds one entry's fields and an ordered list of keyword rules. Rule
 * maps a keyword to a RuleAction, and the Variant and Visibility enums turn strings into
 * constants. To find the action for a URL or keyword, an entry walks its rules in order and
 * returns the first match's action, or None. Each parse method compares case-insensitively and
 * returns null when nothing matches.
 */
package unnamed;

import java.util.List;
import java.util.Locale;

public interface ConfigProvider {
    void applySettings(GameInfo info, AbortableEventListener settingsListener);

    VoidTask getSettings(GameInfo info);

    class ConfigEntry {
        public String name;
        public String label;
        public String header;
        public String title;
        public String text;
        public Variant variant;
        /**
         * Must be set before findAction, hasRules or needsWebViewClient is called, since each of
         * them reads the list directly.
         */
        public List<Rule> rules;
        public String enabledFlag;
        public boolean testOnly;
        public boolean tracked;
        public boolean secure;
        public boolean autoStart;
        public Visibility visibility;
        public String code;
        public String url;

        /**
         * Rules are checked in list order and the first whose keyword occurs in the input wins.
         * For example, with rules [Ignore:"ads", CloseGame:"exit"], the input "Page/EXIT" gives
         * CloseGame. With no match or an empty list the result is None.
         */
        public Rule.RuleAction findAction(String keyword) {
            for (Rule rule : rules) {
                if (rule.matchesKeyword(keyword)) {
                    return rule.action;
                }
            }
            return Rule.RuleAction.None;
        }

        public boolean hasRules() {
            return !rules.isEmpty();
        }

        public boolean isEnabled() {
            // Only the exact string "1" counts as enabled, so null, "true" or " 1" all give false.
            return enabledFlag != null && enabledFlag.equals("1");
        }

        /** The names the game screens use: the external message API flag, the URL rules. */
        public boolean usesEmApi() {
            return isEnabled();
        }

        /**
         * Gives the same result as isEnabled and usesEmApi.
         */
        public boolean isEmApi() {
            return isEnabled();
        }

        /**
         * Delegates to findAction, so the URL is tested as a case-insensitive substring against
         * each rule's keyword in turn.
         */
        public Rule.RuleAction parseAction(String url) {
            return findAction(url);
        }

        /**
         * True as soon as the entry has one or more rules.
         */
        public boolean needsWebViewClient() {
            return hasRules();
        }
    }

    class Rule {
        public Rule.RuleAction action;
        public String keyword;

        /**
         * Both the input and the keyword must be non-null.
         */
        public boolean matchesKeyword(String input) {
            // Case-insensitive substring test. The input and the keyword are both lowercased with
            // Locale.ROOT.
            return input.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
        }

        /**
         * Each constant carries a lowercase label, which toString returns and parse matches
         * against.
         */
        public enum RuleAction {
            None("none"),
            CloseGame("closegame"),
            Ignore("ignore");

            private String label;

            private RuleAction(String label) {
                this.label = label;
            }

            public String toString() {
                return this.label;
            }

            /**
             * The name is compared with each label ignoring case, so "CloseGame" and "CLOSEGAME"
             * both give CloseGame. A null or unknown name gives null, not None.
             */
            public static RuleAction parse(String name) {
                if (name != null) {
                    RuleAction[] values = values();
                    for (RuleAction action : values) {
                        if (name.equalsIgnoreCase(action.toString())) {
                            return action;
                        }
                    }
                }
                return null;
            }
        }

        /**
         * Wraps RuleAction.parse so the caller never gets null: an unknown or null name becomes
         * None.
         */
        public static RuleAction parseAction(String actionName) {
            RuleAction action = RuleAction.parse(actionName);
            if (action == null) {
                action = RuleAction.None;
            }
            return action;
        }
    }

    enum Variant {
        v1,
        v2;

        /**
         * Compares against the constant names v1 and v2 ignoring case. Null or any other string
         * gives null.
         */
        public static Variant parse(String variant) {
            if (variant != null) {
                Variant[] values = values();

                for (Variant value : values) {
                    if (variant.equalsIgnoreCase(value.toString())) {
                        return value;
                    }
                }
            }
            return null;
        }
    }

    enum Visibility {
        Full("full"),
        SettingsCloseBuy("settingsclosebuy"),
        SettingsClose("settingsclose"),
        Hidden("hidden");

        private String label;

        private Visibility(String label) {
            this.label = label;
        }

        public String toString() {
            return this.label;
        }

        /**
         * Matches labels ignoring case: "SettingsClose" gives SettingsClose, while "settings
         * close" gives null. Null input also gives null.
         */
        public static Visibility parse(String visibility) {
            if (visibility != null) {
                Visibility[] values = values();
                for (Visibility value : values) {
                    if (visibility.equalsIgnoreCase(value.toString())) {
                        return value;
                    }
                }
            }
            return null;
        }
    }
}
