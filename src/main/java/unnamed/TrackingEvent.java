/*
 * Models one analytics event as a category, action, label and value string, plus an optional map
 * of custom dimensions whose values may be strings, numbers or nested lists and maps. The nested
 * Events class assembles the events. A few are static fields, each holding one shared instance.
 * The rest are factory methods that build a fresh event each call, and many fill the dimensions
 * map through double-brace initialised HashMap subclasses. An event can be extended after creation
 * with addCustomDimension, which creates the map on first use, and read back through the getters
 * and getActionLabel.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackingEvent {
    /**
     * Category, action, label and value are set only by the constructor; any of them may be null,
     * and several factories below pass null for label and value.
     */
    private String _category;
    private String _action;
    private String _label;
    private String _value;
    /**
     * May be null until addCustomDimension creates it; several factories pass null when they have
     * no extra data.
     */
    private HashMap<String, Object> _customDimensions;

    /**
     * Stores the given map itself without copying, so a caller that keeps a reference and later
     * changes that map also changes this event.
     */
    public TrackingEvent(
            String category,
            String action,
            String label,
            String value,
            HashMap<String, Object> customDimensions
    ) {
        this._category = category;
        this._action = action;
        this._label = label;
        this._value = value;
        this._customDimensions = customDimensions;
    }

    public String getCategory() {
        return _category;
    }

    public String getAction() {
        return _action;
    }

    public String getLabel() {
        return _label;
    }

    public String getValue() {
        return _value;
    }

    /**
     * Answers false instead of throwing when no dimensions map exists.
     */
    public boolean hasCustomDimension(String key) {
        if (_customDimensions != null) {
            return _customDimensions.containsKey(key);
        }
        return false;
    }

    /**
     * Returns the live map, not a copy, and may return null when the event was built without
     * dimensions and nothing was added since.
     */
    public HashMap<String, Object> getCustomDimensions() {
        return _customDimensions;
    }

    /**
     * Creates the map lazily so an event built with null dimensions can still take values; an
     * existing key is overwritten. On the shared static events in Events the change persists for
     * every later use of that instance.
     */
    public void addCustomDimension(String key, String value) {
        if (_customDimensions == null) {
            _customDimensions = new HashMap<>();
        }
        _customDimensions.put(key, value);
    }

    /**
     * Joins action and label with one space, e.g. screen("Lobby") gives "Lobby Viewed"; with a
     * null label the action is returned unchanged.
     */
    public String getActionLabel() {
        String result = _action;
        if (_label != null) {
            result += " " + _label;
        }
        return result;
    }

    /**
     * Single-quotes each string field for logging; the map is printed through HashMap's own
     * toString, so nested lists and maps appear inline.
     */
    @Override
    public String toString() {
        return "TrackingEvent{" +
                "_category='" + _category + '\'' +
                ", _action='" + _action + '\'' +
                ", _label='" + _label + '\'' +
                ", _value='" + _value + '\'' +
                ", _customDimensions=" + _customDimensions +
                '}';
    }

    /**
     * The static fields are created once when the class initialises and are shared by all callers,
     * while each factory method returns a new instance with its own map.
     */
    public static final class Events {
        /**
         * The nonInteraction flag is stored as the string "true", not a Boolean, as in every other
         * factory here that sets it.
         */
        public static TrackingEvent lobbyResume = new TrackingEvent(
                "App",
                "Lobby Resume",
                "Viewed",
                null,
                new HashMap<String, Object>() {{
                    put("nonInteraction", String.valueOf(true));
                }}
        );

        /**
         * Carries no label, value or dimensions, so getActionLabel returns just "Logout".
         */
        public static TrackingEvent logout = new TrackingEvent(
                "User",
                "Logout",
                null,
                null,
                null
        );

        public static TrackingEvent changedPassword = new TrackingEvent(
                "User",
                "Changed Password",
                null,
                null,
                null
        );

        public static TrackingEvent feedback = new TrackingEvent(
                "App",
                "Feedback",
                "Started",
                null,
                null
        );

        public static TrackingEvent reportError = new TrackingEvent(
                "App",
                "Report Error",
                "Started",
                null,
                null
        );

        public static TrackingEvent supportChat = new TrackingEvent(
                "App",
                "Support Chat",
                "Started",
                null,
                null
        );

        public static TrackingEvent likeUs = new TrackingEvent(
                "App",
                "Like Us",
                "Started",
                null,
                new HashMap<String, Object>() {{
                    put("nonInteraction", String.valueOf(true));
                }}
        );

        public static TrackingEvent help = new TrackingEvent(
                "App",
                "Help",
                "Started",
                null,
                null
        );

        /**
         * The screen name becomes the action and the label is always "Viewed", so all screens
         * share one category and label and differ only by action.
         */
        public static TrackingEvent screen(String label) {
            return new TrackingEvent(
                    "Screen",
                    label,
                    "Viewed",
                    null,
                    null
            );
        }

        /**
         * Checks upgrade before downgrade, so an object reporting both counts as a level up; when
         * neither holds, the action is the down warning. vipLevel must be non-null because its
         * toString becomes the label.
         */
        public static TrackingEvent vipLevelChange(VipNotification levelUp, RankTier vipLevel) {
            String action;
            if (levelUp.isVipUpgrade()) {
                action = "Vip Level Up";
            } else if (levelUp.isVipDowngrade()) {
                action = "Vip Level Down";
            } else {
                action = "Vip Level Down Warning";
            }

            return new TrackingEvent(
                    "Vip",
                    action,
                    vipLevel.toString(),
                    null,
                    new HashMap<String, Object>() {{
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        /**
         * Only the five listed campaign types get the nonInteraction flag; any other type, and a
         * null type, leave the dimensions null. The action is the type's text plus " Bonus", or
         * "Unknown Bonus" for null, and the reward goes into value as decimal text, e.g. 500
         * becomes "500".
         */
        public static TrackingEvent bonusReward(CampaignMessage.CampaignType campaignType, long rewardedValue) {
            HashMap<String, Object> customDimensions = null;
            if (campaignType != null) {
                // With no default branch, types not listed fall out of the switch with
                // customDimensions still null.
                switch (campaignType) {
                    case Compensation:
                    case DOI:
                    case LevelUp:
                    case MemberGetsMember:
                    case SOI:
                        customDimensions = new HashMap<String, Object>() {
                            {
                                put("nonInteraction", String.valueOf(true));
                            }
                        };
                        break;
                }
            }

            return new TrackingEvent(
                    "Bonus",
                    (campaignType != null ? campaignType.toString() : "Unknown") + " Bonus",
                    "Claimed",
                    Long.toString(rewardedValue),
                    customDimensions
            );
        }

        /**
         * Value holds the twist count as text; streak and bonus are stored as strings too, so a
         * 3-day streak with a 10 percent bonus becomes "3" and "10.0".
         */
        public static TrackingEvent dailyBonus(int rewardedTwists, int dayStreak, double percentageBonus) {
            return new TrackingEvent(
                    "Bonus",
                    "Daily Bonus",
                    "Claimed",
                    Integer.toString(rewardedTwists),
                    new HashMap<String, Object>() {{
                        put("DayStreak", Integer.toString(dayStreak));
                        put("BonusPercentage", Double.toString(percentageBonus));
                    }}
            );
        }

        /**
         * Same shape as dailyBonus in its first four fields, but with no dimensions at all.
         */
        public static TrackingEvent shopBonus(int rewardedTwists) {
            return new TrackingEvent(
                    "Bonus",
                    "Shop Bonus",
                    "Claimed",
                    Integer.toString(rewardedTwists),
                    null
            );
        }

        /**
         * The stamp count is written only into the dimensions, never into the value field.
         */
        public static TrackingEvent stamp(long rewardedStamps) {
            return new TrackingEvent(
                    "User",
                    "Stamp",
                    "Collected",
                    null,
                    new HashMap<String, Object>() {{
                        put("stampsRedeemed", String.valueOf(rewardedStamps));
                    }}
            );
        }

        /**
         * Unlike buildPurchase, stores the item's id, price and currency as returned, without
         * string conversion or null defaults, so a null price or currency is kept as null.
         */
        public static TrackingEvent firstPurchase(ShopItem shopItem) {
            return new TrackingEvent(
                    "Purchase",
                    "Purchase",
                    "FirstPurchase",
                    null,
                    new HashMap<String, Object>() {{
                        put("CoinpackName", shopItem.getId());
                        put("Price", shopItem.getPrice());
                        put("CurrencyCode", shopItem.getCurrency());
                    }}
            );
        }

        /**
         * Expects a CoinPack or RankedCoinPack: any other non-null ShopItem reaches the cast in
         * the else branch and throws ClassCastException. A null price becomes 0 and a null
         * currency "EUR" before the values reach buildPurchase.
         */
        public static TrackingEvent purchaseSuccessful(
                final ShopItem shopItem,
                final int purchased,
                PurchaseData purchaseData,
                boolean isLargePurchase,
                String triggeredFrom,
                int gameId
        ) {
            // Coin packs pass their credits, percentage and VIP benefit; getBonus fills the
            // vipPoints slot, so it ends up under the VIPPoints key.
            if (shopItem instanceof CoinPack) {
                CoinPack coinPack = (CoinPack) shopItem;
                return buildPurchase(
                        "Purchase",
                        "Successful",
                        shopItem.getId(),
                        (long) coinPack.getTotalCredits(),
                        shopItem.getPrice() != null ? shopItem.getPrice() : 0,
                        shopItem.getCurrency() != null ? shopItem.getCurrency() : "EUR",
                        coinPack.getPercentage(),
                        shopItem.getBonus(),
                        coinPack.getVipBenefitPercentage(),
                        purchased,
                        purchaseData,
                        isLargePurchase,
                        false,
                        null,
                        triggeredFrom,
                        gameId
                );
            } else {
                // Ranked packs pass zero for credits, percentage and VIP benefit, mark the
                // purchase as a booster and turn the pack's rank into a booster type through
                // BoosterType.fromCode.
                RankedCoinPack rankedCoinPack = (RankedCoinPack)shopItem;
                return buildPurchase(
                        "Purchase",
                        "Successful",
                        shopItem.getId(),
                        0,
                        shopItem.getPrice() != null ? shopItem.getPrice() : 0,
                        shopItem.getCurrency() != null ? shopItem.getCurrency() : "EUR",
                        0,
                        shopItem.getBonus(),
                        0,
                        purchased,
                        purchaseData,
                        isLargePurchase,
                        true,
                        Booster.BoosterType.fromCode(rankedCoinPack.getRank()),
                        triggeredFrom,
                        gameId
                );
            }
        }

        /**
         * Builds the same payload as purchaseSuccessful; only the action becomes
         * "ecommerce_purchase" and the label stays null.
         */
        public static TrackingEvent ecommercePurchase(
                final ShopItem shopItem,
                final int purchased,
                PurchaseData purchaseData,
                boolean isLargePurchase,
                String triggeredFrom,
                int gameId
        ) {
            if (shopItem instanceof CoinPack) {
                CoinPack coinPack = (CoinPack) shopItem;
                return buildPurchase(
                        "ecommerce_purchase",
                        null,
                        shopItem.getId(),
                        (long) coinPack.getTotalCredits(),
                        shopItem.getPrice() != null ? shopItem.getPrice() : 0,
                        shopItem.getCurrency() != null ? shopItem.getCurrency() : "EUR",
                        coinPack.getPercentage(),
                        shopItem.getBonus(),
                        coinPack.getVipBenefitPercentage(),
                        purchased,
                        purchaseData,
                        isLargePurchase,
                        false,
                        null,
                        triggeredFrom,
                        gameId
                );
            } else {
                RankedCoinPack rankedCoinPack = (RankedCoinPack)shopItem;
                return buildPurchase(
                        "ecommerce_purchase",
                        null,
                        shopItem.getId(),
                        0,
                        shopItem.getPrice() != null ? shopItem.getPrice() : 0,
                        shopItem.getCurrency() != null ? shopItem.getCurrency() : "EUR",
                        0,
                        shopItem.getBonus(),
                        0,
                        purchased,
                        purchaseData,
                        isLargePurchase,
                        true,
                        Booster.BoosterType.fromCode(rankedCoinPack.getRank()),
                        triggeredFrom,
                        gameId
                );
            }
        }

        /**
         * The returned event always has category "Purchase": the category argument becomes its
         * action and the action argument its label, so purchaseSuccessful yields action "Purchase"
         * with label "Successful". Value types are mixed: price as a Double and quantity as a Long
         * inside the items entry, GameID as an Integer, and the rest as strings.
         */
        private static TrackingEvent buildPurchase(
                String category,
                String action,
                final String shopItemId,
                long credits,
                double price,
                String currency,
                double percentage,
                int vipPoints,
                int bonusPercentage,
                final int purchased,
                PurchaseData purchaseData,
                boolean isLargePurchase,
                boolean isBooster,
                final Booster.BoosterType boosterType,
                String triggeredFrom,
                int gameId
        ) {
            return new TrackingEvent(
                    "Purchase",
                    category,
                    action,
                    null,
                    new HashMap<String, Object>() {{
                        // items is a one-entry list describing the bought pack; item_id carries
                        // the credit count as text, so a ranked pack always has item_id "0".
                        put("items", new ArrayList<HashMap<String, Object>>() {{
                            add(new HashMap<String, Object>() {{
                                put("item_name", shopItemId);
                                put("price", price);
                                put("currency", currency);
                                put("quantity", 1L);
                                put("item_id", Long.toString(credits));
                                // Only purchased == 1 is tagged first_purchase; 0, 2 or any other
                                // count is tagged purchase.
                                put("item_category", purchased == 1 ? "first_purchase" : "purchase");
                            }});
                        }});
                        put("CoinpackName", shopItemId);
                        // These top-level keys repeat name, price and currency as strings, e.g. a
                        // price of 4.99 is stored here as "4.99" while the items entry keeps the
                        // Double.
                        put("LargePurchase", Boolean.toString(isLargePurchase));
                        put("Price", Double.toString(price));
                        put("CurrencyCode", currency);
                        put("VIPPoints", Integer.toString(vipPoints));
                        put("NumberOfPurchase", String.valueOf(purchased));
                        put("booster", Boolean.toString(isBooster));
                        put("TriggeredFrom", triggeredFrom);
                        put("GameID", gameId);
                        // Booster purchases record only the booster type, falling back to "-" when
                        // fromCode gave null; coin packs record twists and both percentage keys
                        // instead, so exactly one of the two key sets is present.
                        if (isBooster) {
                            put("boosterType", boosterType != null ? boosterType.toString() : "-");
                        } else {
                            put("Twists", Long.toString(credits));
                            put("BonusPercentage", Double.toString(percentage));
                            put("VIPBonusPercentage", Integer.toString(bonusPercentage));
                        }
                        // Added only when purchase data and its verification data both exist, so
                        // the key may be absent.
                        if (purchaseData != null && purchaseData.getVerificationData() != null) {
                            put("transaction_id", purchaseData.getVerificationData());
                        }
                    }}
            );
        }

        /**
         * The reason is the label, so getActionLabel gives "Purchase Cancelled" followed by a
         * space and the reason, or just the action when reason is null.
         */
        public static TrackingEvent purchaseCancelled(String reason) {
            return new TrackingEvent(
                    "Purchase",
                    "Purchase Cancelled",
                    reason,
                    null,
                    null
            );
        }

        /**
         * triggeredFrom is stored as given, so a null source becomes a key with a null value.
         */
        public static TrackingEvent purchaseStarted(String triggeredFrom) {
            return new TrackingEvent(
                    "Purchase",
                    "Purchase Started",
                    null,
                    null,
                    new HashMap<String, Object>() {{
                        put("TriggeredFrom", triggeredFrom);
                    }}
            );
        }

        /**
         * Category and action are both "App"; only the label varies between calls.
         */
        public static TrackingEvent app(String label) {
            return new TrackingEvent(
                    "App",
                    "App",
                    label,
                    null,
                    null
            );
        }

        public static TrackingEvent challengeClick() {
            return new TrackingEvent(
                    "User",
                    "Challenge",
                    "Click",
                    null,
                    null
            );
        }

        /**
         * milestoneNumber is stored as an Integer, not text; milestoneType and rewardTriggerSource
         * must be non-null because toString is called on each while the map is built.
         */
        public static TrackingEvent challengeMilestone(
            int milestoneNumber,
            String challengeId,
            TaskType milestoneType,
            ChallengeRewardController.RewardTriggerSource rewardTriggerSource
        ) {
            return new TrackingEvent(
                    "User",
                    "Challenge",
                    "Milestone",
                    null,
                    new HashMap<String, Object>() {{
                        put("milestoneNumber", milestoneNumber);
                        put("challengeId", challengeId);
                        put("milestoneType", milestoneType.toString());
                        put("milestoneDecision", rewardTriggerSource.toString());
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        /**
         * Same keys as challengeMilestone, but without milestoneDecision and nonInteraction.
         */
        public static TrackingEvent challengeCompleted(int milestoneNumber, String challengeId, TaskType milestoneType) {
            return new TrackingEvent(
                    "User",
                    "Challenge",
                    "Completed",
                    null,
                    new HashMap<String, Object>() {{
                        put("milestoneNumber", milestoneNumber);
                        put("challengeId", challengeId);
                        put("milestoneType", milestoneType.toString());
                    }}
            );
        }

        /**
         * boosterType must be non-null for its toString; the decision text is stored as given.
         */
        public static TrackingEvent boosterExpired(final String boosterExpiredDecision, final Booster.BoosterType boosterType) {
            return new TrackingEvent(
                    "User",
                    "Booster",
                    "Expired",
                    null,
                    new HashMap<String, Object>() {{
                        put("boosterType", boosterType.toString());
                        put("boosterExpiredDecision", boosterExpiredDecision);
                    }}
            );
        }

        /**
         * boosterType must be non-null, since its toString runs while the map is built.
         */
        public static TrackingEvent boosterActivated(final Booster.BoosterType boosterType) {
            return new TrackingEvent(
                    "User",
                    "Booster",
                    "Activated",
                    null,
                    new HashMap<String, Object>() {{
                        put("boosterType", boosterType.toString());
                    }}
            );
        }

        /**
         * GameID is turned into text here, unlike the Integer stored by buildPurchase.
         */
        public static TrackingEvent gamblingStarted(final int gameId, final String gameName, final String artId) {
            return new TrackingEvent(
                    "Game",
                    "Game Session",
                    "Gambling Started",
                    null,
                    new HashMap<String, Object>() {{
                        put("GameID", String.valueOf(gameId));
                        put("GameShortName", gameName);
                        put("GameShortNameID", artId);
                    }}
            );
        }
        /**
         * Uses the same three game keys as gamblingStarted but lets the caller choose the label.
         */
        public static TrackingEvent gameSession(String action, final int gameId, final String gameName, final String artId) {
            return new TrackingEvent(
                    "Game",
                    "Game Session",
                    action,
                    null,
                    new HashMap<String, Object>() {{
                        put("GameID", String.valueOf(gameId));
                        put("GameShortName", gameName);
                        put("GameShortNameID", artId);
                    }}
            );
        }

        /**
         * Writes an info log line before building the event. The session id becomes the value as
         * text, and the three Boolean flags must be non-null because toString is called on each
         * while the map is built.
         */
        public static TrackingEvent gameSessionStarted(
                int sessionId,
                final int gameId,
                final String gameName,
                final String artId,
                final Boolean challenges,
                final String challengeIds,
                final String triggeredFrom,
                final Boolean brokenGameSession,
                final Boolean leaderboard
        ) {
            LogFacade.info("gameSessionStarted");
            return new TrackingEvent(
                    "Game",
                    "Game Session",
                    "Started",
                    String.valueOf(sessionId),
                    new HashMap<String, Object>() {{
                        put("GameID", String.valueOf(gameId));
                        put("GameShortName", gameName);
                        put("GameShortNameID", artId);
                        put("challenges", challenges.toString());
                        put("challengeId", challengeIds);
                        put("TriggeredFrom", triggeredFrom);
                        put("brokenGameSession", brokenGameSession.toString());
                        put("leaderboard", leaderboard.toString());
                    }}
            );
        }

        /**
         * Stakes and wins go through String.valueOf, so a null Double is stored as "null", while a
         * null brokenGameSession throws. extraData is merged last, so any of its keys replaces the
         * same key set above, and it must be non-null because HashMap.putAll throws on null.
         */
        public static TrackingEvent gameSessionFinished(
                int sessionId,
                final int gameId,
                final String gameName,
                final String artId,
                final Double stakes,
                final Double wins,
                final long sessionDuration,
                HashMap<String, Object> extraData,
                final Boolean brokenGameSession
        ) {
            return new TrackingEvent(
                    "Game",
                    "Game Session",
                    "Finished",
                    String.valueOf(sessionId),
                    new HashMap<String, Object>() {{
                        put("GameID", String.valueOf(gameId));
                        put("GameShortName", gameName);
                        put("GameShortNameID", artId);
                        put("Stakes", String.valueOf(stakes));
                        put("Wins", String.valueOf(wins));
                        put("Duration", String.valueOf(sessionDuration));
                        put("brokenGameSession", brokenGameSession.toString());
                        putAll(extraData);
                    }}
            );
        }

        /**
         * Every download event carries nonInteraction, whichever label the caller passes.
         */
        public static TrackingEvent gameDownload(String action, final int gameId, final String gameName, final String artId) {
            return new TrackingEvent(
                    "Game",
                    "Game Download",
                    action,
                    null,
                    new HashMap<String, Object>() {{
                        put("GameID", String.valueOf(gameId));
                        put("GameShortName", gameName);
                        put("GameShortNameID", artId);
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        public static TrackingEvent forgotPassword(String action) {
            return new TrackingEvent(
                    "User",
                    "Forgot Password",
                    action,
                    null,
                    null
            );
        }

        public static TrackingEvent register(String action) {
            return new TrackingEvent(
                    "User",
                    "Register",
                    action,
                    null,
                    null
            );
        }

        /**
         * true gives the label "FinishedFull" and false "FinishedGuest".
         */
        public static TrackingEvent registerFinished(boolean fullAccount) {
            String label;
            if (fullAccount) {
                label = "FinishedFull";
            } else {
                label = "FinishedGuest";
            }

            return new TrackingEvent(
                    "User",
                    "Register",
                    label,
                    null,
                    new HashMap<String, Object>() {{
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        public static TrackingEvent registerFailed() {
            return new TrackingEvent(
                    "User",
                    "Register",
                    "Failed",
                    null,
                    new HashMap<String, Object>() {{
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        /**
         * String.valueOf turns a null step into the text "null" rather than a null value.
         */
        public static TrackingEvent registerCancelled(String cancelStep) {
            return new TrackingEvent(
                    "User",
                    "Register",
                    "Cancelled",
                    null,
                    new HashMap<String, Object>() {{
                        put("CancelStep", String.valueOf(cancelStep));
                    }}
            );
        }

        public static TrackingEvent nativeStoreRating() {
            return new TrackingEvent(
                    "App",
                    "Rate Us",
                    "NativeStoreRating",
                    null,
                    null
            );
        }

        /**
         * The notification type's enum name becomes the value, or null when no type is given.
         */
        public static TrackingEvent localNotification(boolean activated, LocalNotificationScheduler.NotificationType notificationType) {
            return new TrackingEvent(
                    "Notification",
                    "Local Notification",
                    activated ? "Activated" : "Deactivated",
                    notificationType != null ? notificationType.name() : null,
                    null
            );
        }

        /**
         * Differs from pushNotificationFirstStart only in the action text.
         */
        public static TrackingEvent pushNotification(boolean activated) {
            return new TrackingEvent(
                    "Notification",
                    "Push Notification",
                    activated ? "Activated" : "Deactivated",
                    null,
                    null
            );
        }

        public static TrackingEvent pushNotificationFirstStart(boolean activated) {
            return new TrackingEvent(
                    "Notification",
                    "Push Notification FirstStart",
                    activated ? "Activated" : "Deactivated",
                    null,
                    null
            );
        }

        /**
         * Only the label "Forced Login" gets the nonInteraction dimension; equals is called on the
         * constant, so a null label is accepted and yields no dimensions.
         */
        public static TrackingEvent welcome(String label) {
            return new TrackingEvent(
                    "App",
                    "Welcome",
                    label,
                    null,
                    "Forced Login".equals(label) ? new HashMap<String, Object>() {{
                        put("nonInteraction", String.valueOf(true));
                    }} : null
            );
        }

        public static TrackingEvent redirectGta() {
            return new TrackingEvent(
                    "User",
                    "Redirect",
                    "GTA",
                    null,
                    new HashMap<String, Object>() {{
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        /**
         * Each field passes through String.valueOf, so a null user type or VIP level is stored as
         * "null".
         */
        public static TrackingEvent loginSuccessful(String userType, int userLevel, String vipLevel) {
            return new TrackingEvent(
                    "User",
                    "Login",
                    "Successful",
                    null,
                    new HashMap<String, Object>() {{
                        put("UserType", String.valueOf(userType));
                        put("UserLevel", String.valueOf(userLevel));
                        put("VipLevel", String.valueOf(vipLevel));
                    }}
            );
        }

        /**
         * reason is stored as given, null included.
         */
        public static TrackingEvent loginFailed(String reason) {
            return new TrackingEvent(
                    "User",
                    "Login",
                    "Failed",
                    null,
                    new HashMap<String, Object>() {{
                        put("ErrorReason", reason);
                    }}
            );
        }

        /**
         * The level number becomes the label as text, e.g. 12 makes getActionLabel return "Level
         * Up 12".
         */
        public static TrackingEvent levelUp(int level) {
            return new TrackingEvent(
                    "User",
                    "Level Up",
                    String.valueOf(level),
                    null,
                    new HashMap<String, Object>() {{
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        /**
         * The room name is appended to a fixed prefix, so a null name yields "Entered null".
         */
        public static TrackingEvent enterRoom(String roomName) {
            return new TrackingEvent(
                    "App",
                    "Room",
                    "Entered " + roomName,
                    null,
                    null
            );
        }

        /**
         * A null overlay yields the label "Opened From null", by the same string concatenation.
         */
        public static TrackingEvent shopOpened(String overlay) {
            return new TrackingEvent(
                    "Shop",
                    "Shop",
                    "Opened From " + overlay,
                    null,
                    null
            );
        }

        /**
         * The promotion id is stored as text under PromotionID; popupPromotion uses the same key.
         */
        public static TrackingEvent bannerPromotion(int promotionId) {
            return new TrackingEvent(
                    "Promotion",
                    "Banner Promotion",
                    "Started",
                    null,
                    new HashMap<String, Object>() {{
                        put("PromotionID", String.valueOf(promotionId));
                    }}
            );
        }

        public static TrackingEvent popupPromotion(String action, int promotionId) {
            return new TrackingEvent(
                    "Promotion",
                    "PopUp Promotion",
                    action,
                    null,
                    new HashMap<String, Object>() {{
                        put("PromotionID", String.valueOf(promotionId));
                    }}
            );
        }

        /**
         * Network error events have no label; host, path and status go into the dimensions as
         * given, nulls included.
         */
        public static TrackingEvent networkError(final String host, final String path, final String networkStatus) {
            return new TrackingEvent(
                    "Network Error",
                    "Network Error",
                    null,
                    null,
                    new HashMap<String, Object>() {{
                        put("NetworkStatus", networkStatus);
                        put("Host", host);
                        put("Path", path);
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        /**
         * The category matches networkError, so both kinds group together and differ only by
         * action.
         */
        public static TrackingEvent networkException(final String reason) {
            return new TrackingEvent(
                    "Network Error",
                    "Network Exception",
                    null,
                    null,
                    new HashMap<String, Object>() {{
                        put("ErrorReason", reason);
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        /**
         * The reason is kept in the dimensions rather than the label, so getActionLabel returns
         * just "MessageBox Error".
         */
        public static TrackingEvent messageBoxError(final String reason) {
            return new TrackingEvent(
                    "MessageBox Setup Error",
                    "MessageBox Error",
                    null,
                    null,
                    new HashMap<String, Object>() {{
                        put("ErrorReason", reason);
                    }});
        }

        /**
         * The favourite direction selects the action and the game name becomes the label.
         */
        public static TrackingEvent gameFavourite(boolean toFavourites, String gameName, final String gameArtId) {
            return new TrackingEvent(
                    "Game",
                    toFavourites ? "Favourized" : "Unfavourized",
                    gameName,
                    null,
                    new HashMap<String, Object>() {{
                        put("GameShortNameID", gameArtId);
                    }});
        }

        public static TrackingEvent filterActivated(String filter) {
            return new TrackingEvent(
                    "App",
                    "Filter",
                    "Activated " + filter,
                    null,
                    null
            );
        }

        /**
         * true maps to "Activated", false to "Deactivated".
         */
        public static TrackingEvent megaBigWinAnimation(boolean skipped) {
            return new TrackingEvent(
                    "App",
                    "MegaBigWin Animation",
                    skipped ? "Activated" : "Deactivated",
                    null,
                    null
            );
        }

        public static TrackingEvent maxBet(boolean activated) {
            return new TrackingEvent(
                    "App",
                    "Max Bet",
                    activated ? "Activated" : "Deactivated",
                    null,
                    null
            );
        }

        public static TrackingEvent music(boolean activated) {
            return new TrackingEvent(
                    "App",
                    "Music",
                    activated ? "Activated" : "Deactivated",
                    null,
                    new HashMap<String, Object>() {{
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        public static TrackingEvent sound(boolean activated) {
            return new TrackingEvent(
                    "App",
                    "Sound",
                    activated ? "Activated" : "Deactivated",
                    null,
                    new HashMap<String, Object>() {{
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        /**
         * The package name is stored as given in outOfTwistPackage, next to the nonInteraction
         * flag.
         */
        public static TrackingEvent outOfTwist(final String packageName) {
            return new TrackingEvent(
                    "Game",
                    "Out Of Twist",
                    "Popup",
                    null,
                    new HashMap<String, Object>() {{
                        put("outOfTwistPackage", packageName);
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        public static TrackingEvent highRoller() {
            return new TrackingEvent(
                    "Game",
                    "High Roller",
                    "Popup",
                    null,
                    new HashMap<String, Object>() {{
                        put("nonInteraction", String.valueOf(true));
                    }}
            );
        }

        /**
         * upgrade is unboxed, so a null Boolean throws; true records "Upgraded", false "Closed".
         */
        public static TrackingEvent guestAccountUpgrade(final Boolean upgrade) {
            return new TrackingEvent(
                    "User",
                    "Guest Account",
                    "Upgrade",
                    null,
                    new HashMap<String, Object>() {{
                        put("guestAccountUpgrade", upgrade ? "Upgraded" : "Closed");
                    }}
            );
        }

        /**
         * Counts which of the four reward parts are non-null. With more than one, typeOfReward is
         * that count as text, e.g. VIP points plus free spins gives "2". Otherwise it is the twist
         * bonus type when a twist bonus exists, and an empty string for a single non-twist reward
         * or for none.
         */
        public static TrackingEvent rewardReceived(RaceRewardData reward) {
            int rewardCount = (reward.vipPoints != null ? 1 : 0)
                    + (reward.freeSpins != null ? 1 : 0)
                    + (reward.boosterPackage != null ? 1 : 0)
                    + (reward.twistBonus != null ? 1 : 0);

            final String typeOfReward = rewardCount > 1 ? rewardCount + "" : reward.twistBonus != null ? reward.twistBonus.type.toString() : "";

            return new TrackingEvent(
                    "Races",
                    "Reward",
                    null,
                    null,
                    new HashMap<String, Object>() {{
                        put("typeOfReward", typeOfReward);
                        put("nonInteraction", String.valueOf(true));
                    }});
        }

        public static TrackingEvent rules() {
            return new TrackingEvent(
                    "Races",
                    "Rules",
                    "Click",
                    null,
                    null
            );
        }

        /**
         * raceType must be non-null; its toString is the label.
         */
        public static TrackingEvent raceOverview(Race.RaceType raceType) {
            return new TrackingEvent(
                    "Races",
                    "Overview",
                    raceType.toString(),
                    null,
                    null
            );
        }

        /**
         * true maps to the label "Shown", false to "Hide".
         */
        public static TrackingEvent inGame(boolean shown) {
            return new TrackingEvent(
                    "Races",
                    "InGame",
                    shown ? "Shown" : "Hide",
                    null,
                    null
            );
        }
    }
}
