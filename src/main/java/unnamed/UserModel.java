/*
 * Keeps a user's account, profile, wallet, level, bet limits, consents and boosters as typed
 * entries in a record named by MODEL_KEY inside a StateStorage. The constructor registers each key
 * with its value type first. After that, getters read through get, some passing a default
 * argument. Setters write through a Transaction obtained from beginTransaction. Most setters
 * commit a single put straight away. getLevelProgressPercent, hasLevelData,
 * hasValidXpDetailResponse and getBoostersAbove derive answers from stored values instead of
 * returning a single entry.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.List;

/**
 * Typed accessors over the "User" record in a StateStorage. Every setter opens and commits its own
 * transaction, so consecutive setters are separate commits. Writes that must land together share
 * one editor, as in setUserId, resetUser and updateExperience.
 */
public class UserModel extends BaseRecord {
    /**
     * Passed to the BaseRecord constructor as this record's name within the StateStorage.
     */
    public static final String MODEL_KEY = "User";
    /**
     * The string values, not the constant names, are the keys under which data is stored. For
     * example, LAST_GAME_ID maps to "lastPlayedGameName" and CLOSED_GAME_ID maps to
     * "lastPlayedGameId". Changing a value means entries already stored under the old string are
     * no longer read.
     */
    public static final String USER_ID = "userId";
    public static final String NICKNAME = "nickname";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String USER_LANGUAGE = "userLanguage";
    public static final String LANGUAGE_CODE = "languageCode";
    public static final String STATE = "state";
    public static final String STATE_REASON = "stateReason";
    public static final String UPGRADED_GUEST_USER = "updatedGuestUser";
    public static final String IS_GUEST_USER = "isGuestUser";
    public static final String HAS_CONFIRMED_EMAIL = "hasConfirmedEmail";
    public static final String LAST_LOGIN_SUCCESS = "lastLoginSuccess";
    public static final String DOCUMENT_STATE = "documentState";
    public static final String IS_SECURITY_ANSWER_SET = "isSecurityAnswerSet";
    public static final String IS_BIRTHDAY_PROVIDED = "isBirthDayProvided";
    public static final String IS_REAL_MONEY_PLAYER = "isRealMoneyPlayer";
    public static final String IS_RECEIVING_NEWSLETTER = "isReceivingNewsletter";
    public static final String IS_UNAVAILABLE_FOR_LEGAL_REASONS = "isUnavailableForLegalReasons";
    public static final String DPP_CONSENT = "dppConsent";
    public static final String GTC_CONSENT = "gtcConsent";
    public static final String MP_CONSENT = "mpConsent";
    public static final String NOTIFICATIONS = "notifications";
    public static final String TRANSACTIONS = "transactions";
    public static final String VIP_STATUS = "vipStatus";
    public static final String SECURITY_QUESTION = "securityQuestion";
    public static final String REAL_MONEY = "realMoney";
    public static final String FUN_MONEY = "funMoney";
    public static final String BOOSTERS = "boosters";
    public static final String BONUS_MONEY = "bonusMoney";
    public static final String TOTAL_MONEY = "totalMoney";
    public static final String REGISTRATION_DATE = "registrationDate";
    public static final String CURRENCY_CODE = "currencyCode";
    public static final String CURRENCY_NAME = "currencyName";
    public static final String CURRENCY_SYMBOL = "currencySymbol";
    public static final String LEVEL_POINTS = "levelPoints";
    public static final String LEVEL = "level";
    public static final String XP = "experiencePoints";
    public static final String CURRENT_LEVEL_MAX_XP = "currentLevelMaxXP";
    public static final String NEXT_LEVEL_MAX_XP = "nextLevelMaxXP";
    public static final String LAST_GAME_ID = "lastPlayedGameName";
    public static final String CLOSED_GAME_ID = "lastPlayedGameId";
    /**
     * These three keys are private, so other classes reach them only through this class's methods,
     * such as setLastVipStatusResponseCode and setLastXpDetailResponseCode.
     */
    private static final String LAST_VIP_STATUS_RESPONSE_CODE = "lastVipStatusResponseCode";
    private final static String LAST_XP_LEVEL_DETAILS_RESPONSE_CODE = "lastXpDetailResponseCode";
    private final static String LAST_LAST_PLAYED_GAMES_RESPONSE_CODE = "lastLastPlayedGamesResponseCode";
    public static final String TIMED_BONUS_CLAIM_COUNT = "timedBonusClaimCount";
    public static final String SHOP_BONUS_CLAIM_COUNT = "shopBonusClaimCount";
    public static final String INBOX_BADGE_COUNT = "inboxBadgeCount";
    public static final String LEVEL_NAME = "levelName";
    public static final String FROM_POINTS = "fromPoints";
    public static final String POINTS_FACTOR = "pointsFactor";
    public static final String BONUS_MONEY_AWARD = "bonusMoneyAward";
    public static final String FIRSTNAME = "firstName";
    public static final String LASTNAME = "lastName";
    public static final String BIRTHDAY = "birthday";
    public static final String COUNTRY = "country";
    public static final String MIN_AGE_TO_REGISTER = "minAgeToRegister";
    public static final String MIN_AGE_NO_PARENTAL_CONSENT = "minAgeNoParentalConsent";
    public static final String PHONECALL_CODE = "phoneCallCode";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String COUNTRY_NAME = "countryName";
    public static final String COUNTRY_ISO3_CODE = "countryIso3Code";
    public static final String ZIP_CODE = "zipCode";
    public static final String CITY = "city";
    public static final String STREET = "street";
    public static final String PHONENUMBER = "phoneNumber";
    public static final String PHONEPREFIX = "phonePrefix";
    public static final String PARENT_CONSENT = "parentConsent";
    public static final String IS_MALE = "isMale";
    public static final String IS_RECEIVING_NEWSLETTER_SMS = "isReceivingNewsletterSms";
    public static final String IS_RECEIVING_NEWSLETTER_SNAIL_MAIL = "isReceivingNewsletterSnailMail";

    public static final String LEVEL_UP_BONUS = "levelUpBonus";
    public static final String FIRST_SESSION = "firstSession";
    public static final String NUM_DEPOSITS = "numDeposits";
    public static final String NUM_PURCHASES = "numPurchases";
    public static final String LAST_PLAYED_GAMES = "lastPlayedGames";
    public static final String DOWNLOAD_HINT_LIST = "downloadHintList";
    public static final String MAX_BET_VALUE = "maxBetValue";
    public static final String MIN_BET_VALUE = "minBetValue";
    public static final String DEFAULT_BET_VALUE = "defaultBetValue";
    public static final String REWARD_FACTOR = "rewardFactor";
    public static final String NEXT_LEVEL_MAX_BET_VALUE = "nextLevelMaxBetValue";
    public static final String NEXT_LEVEL_MIN_BET_VALUE = "nextLevelMinBetValue";
    public static final String NEXT_LEVEL_DEFAULT_BET_VALUE = "nextLevelDefaultBetValue";

    public final int ageLimit = 21;
    public final int ageThreshold = 21;
    public final int schemaVersion = 1;

    /**
     * Every key that a getter or setter below uses is registered here with the class of value it
     * holds. That class has to match what the setters put and what the getters return. For
     * example, FUN_MONEY is registered as Long, setFunMoney takes a Long and getFunMoney passes 0L
     * as its default.
     */
    public UserModel(StateStorage dataStore) {
        // MODEL_KEY names the record; dataStore is handed to BaseRecord, which the get and
        // beginTransaction calls in this class go through.
        super(MODEL_KEY, dataStore);

        // Nine keys go through addPersistent instead of add. They are NICKNAME, DEVICE_TOKEN, the
        // three count fields, LAST_GAME_ID and the three current bet values.
        addPersistent(NICKNAME, String.class);
        addPersistent(DEVICE_TOKEN, String.class);

        addPersistent(INBOX_BADGE_COUNT, Integer.class);

        addPersistent(TIMED_BONUS_CLAIM_COUNT, Integer.class);
        addPersistent(SHOP_BONUS_CLAIM_COUNT, Integer.class);

        // Everything else goes through add, including the security fields, money, currency, level
        // and address data.
        add(PASSWORD, String.class);
        add(USER_ID, String.class);
        add(EMAIL, String.class);
        add(STATE, String.class);
        add(STATE_REASON, String.class);
        add(USER_LANGUAGE, String.class);
        add(LANGUAGE_CODE, String.class);
        add(HAS_CONFIRMED_EMAIL, Boolean.class);
        add(DOCUMENT_STATE, String.class);
        add(IS_SECURITY_ANSWER_SET, Boolean.class);
        add(IS_BIRTHDAY_PROVIDED, Boolean.class);
        add(IS_REAL_MONEY_PLAYER, Boolean.class);
        add(IS_RECEIVING_NEWSLETTER, Boolean.class);
        add(IS_UNAVAILABLE_FOR_LEGAL_REASONS, Boolean.class);
        add(REAL_MONEY, Double.class);
        add(FUN_MONEY, Long.class);
        add(BONUS_MONEY, Double.class);
        add(TOTAL_MONEY, Double.class);
        add(CURRENCY_CODE, String.class);
        add(CURRENCY_NAME, String.class);
        add(CURRENCY_SYMBOL, String.class);
        add(LEVEL_POINTS, Integer.class);
        add(XP, Double.class);
        add(LAST_LOGIN_SUCCESS, String.class);
        add(LEVEL_NAME, String.class);
        add(LEVEL, Integer.class);
        add(FROM_POINTS, Long.class);
        add(POINTS_FACTOR, Double.class);
        add(BONUS_MONEY_AWARD, Double.class);
        add(FIRSTNAME, String.class);
        add(LASTNAME, String.class);
        add(BIRTHDAY, String.class);
        add(COUNTRY, String.class);
        add(MIN_AGE_TO_REGISTER, Integer.class);
        add(MIN_AGE_NO_PARENTAL_CONSENT, Integer.class);
        add(PHONECALL_CODE, Integer.class);
        add(COUNTRY_CODE, String.class);
        add(COUNTRY_NAME, String.class);
        add(COUNTRY_ISO3_CODE, String.class);
        add(ZIP_CODE, String.class);
        add(CITY, String.class);
        add(STREET, String.class);
        add(PHONENUMBER, String.class);
        add(PHONEPREFIX, Integer.class);
        add(PARENT_CONSENT, Boolean.class);
        // Array-valued keys are registered with their array class; the matching setters and
        // getters pass whole arrays, not single elements.
        add(NOTIFICATIONS, VipNotification[].class);
        add(TRANSACTIONS, ExtendedRecord[].class);
        add(LAST_PLAYED_GAMES, TaggedValue[].class);
        add(CURRENT_LEVEL_MAX_XP, Double.class);
        add(NEXT_LEVEL_MAX_XP, Double.class);
        // VIP_STATUS holds a whole VipStatus object, which setVipStatus writes and getVipStatus
        // returns.
        add(VIP_STATUS, VipStatus.class);
        add(LAST_VIP_STATUS_RESPONSE_CODE, Integer.class);
        add(LEVEL_UP_BONUS, Long.class);

        add(SECURITY_QUESTION, String.class);

        add(IS_MALE, Boolean.class);
        add(IS_RECEIVING_NEWSLETTER_SMS, Boolean.class);
        add(IS_RECEIVING_NEWSLETTER_SNAIL_MAIL, Boolean.class);

        add(IS_GUEST_USER, Boolean.class);

        add(DOWNLOAD_HINT_LIST, Integer[].class);

        add(UPGRADED_GUEST_USER, Boolean.class);
        add(FIRST_SESSION, Boolean.class);
        add(NUM_DEPOSITS, Integer.class);
        add(NUM_PURCHASES, Integer.class);
        add(CLOSED_GAME_ID, Integer.class);
        addPersistent(LAST_GAME_ID, Integer.class);

        addPersistent(MAX_BET_VALUE, Integer.class);
        addPersistent(MIN_BET_VALUE, Integer.class);
        addPersistent(DEFAULT_BET_VALUE, Integer.class);

        add(REWARD_FACTOR, Long.class);
        add(NEXT_LEVEL_MAX_BET_VALUE, Integer.class);
        add(NEXT_LEVEL_MIN_BET_VALUE, Integer.class);
        add(NEXT_LEVEL_DEFAULT_BET_VALUE, Integer.class);
        add(REGISTRATION_DATE, String.class);
        add(LAST_XP_LEVEL_DETAILS_RESPONSE_CODE, Integer.class);

        // The three consent keys each hold a ConfigEntry; resetUser(true) puts null into all
        // three.
        add(GTC_CONSENT, ConfigEntry.class);
        add(DPP_CONSENT, ConfigEntry.class);
        add(MP_CONSENT, ConfigEntry.class);
        add(LAST_LAST_PLAYED_GAMES_RESPONSE_CODE, Integer.class);
        // Registered with the raw Collection class; setBoosters stores a Collection<Booster>, and
        // getBoostersAbove reads it back with that element type.
        add(BOOSTERS, java.util.Collection.class);
    }

    /**
     * Returns false when the flag is unset. get is called a second time only after the null test,
     * because unboxing a null Boolean to boolean would throw a NullPointerException.
     */
    public boolean isGuestUser() {
        if (get(IS_GUEST_USER) != null) {
            return (Boolean) get(IS_GUEST_USER);
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * A null argument is ignored, so the stored flag can be changed here but never cleared back to
     * null.
     */
    public void setGuestUser(Boolean isGuestUser) {
        if (isGuestUser != null) {
            beginTransaction().put(IS_GUEST_USER, isGuestUser).commit();
        }
    }

    /**
     * Unlike setTransactions and setLastPlayedGames, this one has no null check, so passing null
     * overwrites the stored array with null.
     */
    public void setNotifications(VipNotification[] notifications) {
        beginTransaction().put(NOTIFICATIONS, notifications).commit();
    }

    public VipNotification[] getNotifications() {
        return get(NOTIFICATIONS);
    }

    /**
     * A null argument skips the write entirely and leaves the previously stored array in place.
     */
    public void setTransactions(ExtendedRecord[] transactions) {
        if (transactions != null) {
            beginTransaction().put(TRANSACTIONS, transactions).commit();
        }
    }

    public ExtendedRecord[] getTransactions() {
        return get(TRANSACTIONS);
    }

    /**
     * Same rule as setTransactions: null leaves the earlier list of last played games untouched.
     */
    public void setLastPlayedGames(TaggedValue[] lastPlayedGames) {
        if (lastPlayedGames != null) {
            beginTransaction().put(LAST_PLAYED_GAMES, lastPlayedGames).commit();
        }
    }

    public TaggedValue[] getLastPlayedGames() {
        return get(LAST_PLAYED_GAMES);
    }

    public String getNickname() {
        return get(NICKNAME);
    }

    public void setNickname(String nickname) {
        beginTransaction().put(NICKNAME, nickname).commit();
    }

    /**
     * Client preference field
     */
    public int getInboxBadgeCount() {
        // Passes 0 as the default argument so the result can be unboxed into the primitive int
        // return type.
        return get(INBOX_BADGE_COUNT, 0);
    }

    /**
     * Client preference field
     */
    public void setInboxBadgeCount(int count) {
        beginTransaction().put(INBOX_BADGE_COUNT, count).commit();
    }

    /**
     * Client preference field
     */
    public int getTimedBonusClaimCount() {
        // Read with 0 as the default, like the other two count getters, so the int return is never
        // unboxed from null.
        return get(TIMED_BONUS_CLAIM_COUNT, 0);
    }

    /**
     * Client preference field
     */
    public void setTimedBonusClaimCount(int count) {
        beginTransaction().put(TIMED_BONUS_CLAIM_COUNT, count).commit();
    }

    /**
     * Client preference field
     */
    public int getShopBonusClaimCount() {
        return get(SHOP_BONUS_CLAIM_COUNT, 0);
    }

    /**
     * Client preference field
     */
    public void setShopBonusClaimCount(int count) {
        beginTransaction().put(SHOP_BONUS_CLAIM_COUNT, count).commit();
    }

    public void setPassword(String password) {
        beginTransaction().put(PASSWORD, password).commit();
    }

    public String getEmail() {
        return get(EMAIL);
    }

    public void setEmail(String email) {
        beginTransaction().put(EMAIL, email).commit();
    }

    public String getDeviceToken() {
        return get(DEVICE_TOKEN);
    }

    public void setDeviceToken(String devicetoken) {
        beginTransaction().put(DEVICE_TOKEN, devicetoken).commit();
    }

    public void setUserLanguage(String userLanguage) {
        beginTransaction().put(USER_LANGUAGE, userLanguage).commit();
    }

    public String getState() {
        return get(STATE);
    }

    public void setState(String state) {
        beginTransaction().put(STATE, state).commit();
    }

    public String getUserId() {
        return get(USER_ID);
    }

    /**
     * All puts go onto one Transaction, so the experience reset and the new id are committed
     * together or not at all.
     */
    public void setUserId(String userId) {
        Transaction prefEditor = beginTransaction();

        // user changed: reset experience
        if (userId == null || !userId.equals(get(USER_ID))) {
            // Writes level 0. getLevel then returns 0, not its default of 1, and a later
            // tryUpgradeLevel(1) succeeds because 0 < 1.
            prefEditor.put(LEVEL, 0);
            prefEditor.put(XP, 0d);
        }

        // USER_ID is put last on the same editor, and the single commit here also carries the
        // LEVEL and XP writes when the branch ran.
        prefEditor.put(USER_ID, userId).commit();
    }

    public String getLanguageCode() {
        return get(LANGUAGE_CODE);
    }

    public void setLanguageCode(String languageCode) {
        beginTransaction().put(LANGUAGE_CODE, languageCode).commit();
    }

    public String getStateReason() {
        return get(STATE_REASON);
    }

    public void setStateReason(String stateReason) {
        beginTransaction().put(STATE_REASON, stateReason).commit();
    }

    public Boolean getHasConfirmedEmail() {
        return get(HAS_CONFIRMED_EMAIL);
    }

    public void setHasConfirmedEmail(Boolean hasConfirmedEmail) {
        beginTransaction().put(HAS_CONFIRMED_EMAIL, hasConfirmedEmail).commit();
    }

    public String getDocumentState() {
        return get(DOCUMENT_STATE);
    }

    public void setDocumentState(String state) {
        beginTransaction().put(DOCUMENT_STATE, state).commit();
    }

    public Boolean getSecurityAnswerSet() {
        return get(IS_SECURITY_ANSWER_SET);
    }

    public void setSecurityAnswerSet(Boolean securityAnswerSet) {
        beginTransaction().put(IS_SECURITY_ANSWER_SET, securityAnswerSet).commit();
    }

    public Boolean getBirthDayProvided() {
        return get(IS_BIRTHDAY_PROVIDED);
    }

    public void setBirthDayProvided(Boolean birthDayProvided) {
        beginTransaction().put(IS_BIRTHDAY_PROVIDED, birthDayProvided).commit();
    }

    public Boolean getReceivingNewsletter() {
        return get(IS_RECEIVING_NEWSLETTER);
    }

    public void setReceivingNewsletter(Boolean isReceivingNewsletter) {
        beginTransaction().put(IS_RECEIVING_NEWSLETTER, isReceivingNewsletter).commit();
    }

    public boolean isUnavailableForLegalReasons() {
        // The primitive boolean return relies on the false default; an unset entry therefore reads
        // as false instead of null.
        return get(IS_UNAVAILABLE_FOR_LEGAL_REASONS, false);
    }

    public void setUnavailableForLegalReasons(Boolean bool) {
        beginTransaction().put(IS_UNAVAILABLE_FOR_LEGAL_REASONS, bool).commit();
    }

    public Boolean getRealMoneyPlayer() {
        return get(IS_REAL_MONEY_PLAYER);
    }

    public void setRealMoneyPlayer(Boolean realMoneyPlayer) {
        beginTransaction().put(IS_REAL_MONEY_PLAYER, realMoneyPlayer).commit();
    }

    public void setRealMoney(Double realMoney) {
        beginTransaction().put(REAL_MONEY, realMoney).commit();
    }

    public long getFunMoney() {
        // Read with 0L as the default, matching the Long type FUN_MONEY is registered with, so an
        // unset balance reads as 0.
        return get(FUN_MONEY, 0L);
    }

    public void setFunMoney(Long playMoney) {
        beginTransaction().put(FUN_MONEY, playMoney).commit();
    }

    public void setBonusMoney(Double bonusMoney) {
        beginTransaction().put(BONUS_MONEY, bonusMoney).commit();
    }

    public void setTotalMoney(Double totalMoney) {
        beginTransaction().put(TOTAL_MONEY, totalMoney).commit();
    }

    public void setCurrencyCode(String currencyCode) {
        beginTransaction().put(CURRENCY_CODE, currencyCode).commit();
    }

    public void setCurrencyName(String currencyName) {
        beginTransaction().put(CURRENCY_NAME, currencyName).commit();
    }

    public void setCurrencySymbol(String currencySymbol) {
        beginTransaction().put(CURRENCY_SYMBOL, currencySymbol).commit();
    }

    public Integer getLevelPoints() {
        return get(LEVEL_POINTS);
    }

    public void setLevelPoints(Integer levelPoints) {
        beginTransaction().put(LEVEL_POINTS, levelPoints).commit();
    }

    public String getLastLoginSuccess() {
        return get(LAST_LOGIN_SUCCESS);
    }

    public void setLastLoginSuccess(String lastLoginSuccess) {
        beginTransaction().put(LAST_LOGIN_SUCCESS, lastLoginSuccess).commit();
    }

    public int getLevel() {
        // Passes 1 as the default, so a user with no stored level reads as level 1.
        return get(LEVEL, 1);
    }

    /**
     * Stores the new level only when it is strictly higher than the current one and reports
     * whether it wrote. The comparison uses a default of 0, not getLevel's 1. For example, with
     * nothing stored, level 1 gives 0 < 1, so it writes and returns true. With 3 stored, passing 3
     * or 2 returns false and changes nothing. A null level also returns false.
     */
    public boolean tryUpgradeLevel(Integer level) {
        if (level != null && get(LEVEL, 0) < level) {
            beginTransaction().put(LEVEL, level).commit();
            return true;
        } else {
            return false;
        }
    }

    public String getFirstName() {
        return get(FIRSTNAME);
    }

    public void setFirstName(String firstName) {
        beginTransaction().put(FIRSTNAME, firstName).commit();
    }

    public String getLastName() {
        return get(LASTNAME);
    }

    public void setLastName(String lastName) {
        beginTransaction().put(LASTNAME, lastName).commit();
    }

    public String getBirthday() {
        return get(BIRTHDAY);
    }

    public void setBirthday(String birthday) {
        beginTransaction().put(BIRTHDAY, birthday).commit();
    }

    public void setCountry(String country) {
        beginTransaction().put(COUNTRY, country).commit();
    }

    public void setMinAgeToRegister(Integer minAgeToRegister) {
        beginTransaction().put(MIN_AGE_TO_REGISTER, minAgeToRegister).commit();
    }

    public void setMinAgeNoParentalConsent(Integer minAgeNoParentalConsent) {
        beginTransaction().put(MIN_AGE_NO_PARENTAL_CONSENT, minAgeNoParentalConsent).commit();
    }

    public String getCountryCode() {
        return get(COUNTRY_CODE);
    }

    public void setCountryCode(String countryCode) {
        beginTransaction().put(COUNTRY_CODE, countryCode).commit();
    }

    public String getCountryName() {
        return get(COUNTRY_NAME);
    }

    public void setCountryName(String countryName) {
        beginTransaction().put(COUNTRY_NAME, countryName).commit();
    }

    public String getCountryIso3Code() {
        return get(COUNTRY_ISO3_CODE);
    }

    public void setCountryIso3Code(String countryIso3Code) {
        beginTransaction().put(COUNTRY_ISO3_CODE, countryIso3Code).commit();
    }

    public void setPhoneCallCode(Integer phoneCallCode) {
        beginTransaction().put(PHONECALL_CODE, phoneCallCode).commit();
    }

    public String getZipCode() {
        return get(ZIP_CODE);
    }

    public void setZipCode(String zipCode) {
        beginTransaction().put(ZIP_CODE, zipCode).commit();
    }

    public String getCity() {
        return get(CITY);
    }

    public void setCity(String city) {
        beginTransaction().put(CITY, city).commit();
    }

    public String getStreet() {
        return get(STREET);
    }

    public void setStreet(String street) {
        beginTransaction().put(STREET, street).commit();
    }

    public String getPhoneNumber() {
        return get(PHONENUMBER);
    }

    public void setPhoneNumber(String phoneNumber) {
        beginTransaction().put(PHONENUMBER, phoneNumber).commit();
    }

    public Integer getPhonePrefix() {
        return get(PHONEPREFIX);
    }

    public void setPhonePrefix(Integer phonePrefix) {
        beginTransaction().put(PHONEPREFIX, phonePrefix).commit();
    }

    public void setParentConsent(Boolean parentConsent) {
        beginTransaction().put(PARENT_CONSENT, parentConsent).commit();
    }

    /**
     * Always clears USER_ID and DEVICE_TOKEN. With resetUser true it also clears credentials,
     * level, VIP and bet data, the newsletter flag, consents and boosters. Keys not listed, such
     * as EMAIL, the address fields and the count fields, keep their values either way.
     */
    public void resetUser(boolean resetUser) {
        Transaction beginTransaction = beginTransaction()
                .put(USER_ID, null)
                .put(DEVICE_TOKEN, null);

        // The flag only adds puts to the already opened editor; nothing is committed until the end
        // of the method.
        if (resetUser) {
            beginTransaction.put(NICKNAME, null).put(PASSWORD, null);
            //reset level
            beginTransaction.put(LEVEL, 1);
            beginTransaction.put(XP, 0d);
            beginTransaction.put(VIP_STATUS, null);
            beginTransaction.put(CURRENT_LEVEL_MAX_XP, 0D);
            // Bet limits are written as 0, not null. getMaxBetValue therefore returns 0 afterwards
            // instead of its default of 1000.
            beginTransaction.put(DEFAULT_BET_VALUE, 0);
            beginTransaction.put(MIN_BET_VALUE, 0);
            beginTransaction.put(MAX_BET_VALUE, 0);

            beginTransaction.put(NEXT_LEVEL_MAX_XP, 0D);
            beginTransaction.put(NEXT_LEVEL_DEFAULT_BET_VALUE, 0);
            beginTransaction.put(NEXT_LEVEL_MIN_BET_VALUE, 0);
            beginTransaction.put(NEXT_LEVEL_MAX_BET_VALUE, 0);

            // Stored as 0L because REWARD_FACTOR is registered as Long.
            beginTransaction.put(REWARD_FACTOR, 0L);

            //Reset newsletter flag
            beginTransaction.put(IS_RECEIVING_NEWSLETTER, null);

            //reset consents
            beginTransaction.put(GTC_CONSENT, null);
            beginTransaction.put(DPP_CONSENT, null);
            beginTransaction.put(MP_CONSENT, null);
            // BOOSTERS becomes null, the same value getBoostersAbove passes as its default
            // argument.
            beginTransaction.put(BOOSTERS, null);
        }

        // One commit covers either two or about twenty puts, depending on the flag.
        beginTransaction.commit();
    }

    /**
     * Stores experience points and the current level's maximum experience
     *
     * @return false if either value is null
     */
    public boolean updateExperience(Double xp, Double maxLevelPoints) {
        // Both values are required. If either is null, nothing is written and the stored XP and
        // maximum stay as they were.
        if (xp != null && maxLevelPoints != null) {
            // XP and CURRENT_LEVEL_MAX_XP share one commit, so getLevelProgressPercent never reads
            // a new XP with an old maximum written by this method.
            beginTransaction()
                    .put(XP, xp)
                    .put(CURRENT_LEVEL_MAX_XP, maxLevelPoints)
                    .commit();
            return true;
        }

        return false;
    }

    /**
     * @return xp
     */
    public double getExperiencePoints() {
        // Defaults to 0.0, so an unset XP counts as no progress in getLevelProgressPercent.
        return get(XP, 0.0D);
    }

    /**
     * Computes XP as a whole percentage of the current level's maximum XP. For example, with xp
     * 250 and max 1000, one percent is 10, and 250 / 10 = 25. The int cast truncates toward zero,
     * so 259 also gives 25. The result is not clamped, so xp 1500 against max 1000 gives 150.
     */
    public int getLevelProgressPercent() {
        double xp = getExperiencePoints();
        double currentLevelMaxXp = getCurrentLevelMaxXP();

        // A maximum of 0, which is also the default when unset, or a negative maximum returns 0.
        // This avoids dividing by zero, which would give Infinity or NaN before the int cast.
        if (currentLevelMaxXp > 0) {
            double currentLevelProgressPercent = currentLevelMaxXp / 100;
            return (int) (xp / currentLevelProgressPercent);
        } else {
            return 0;
        }
    }

    public void setVipStatus(VipStatus status) {
        beginTransaction()
                .put(VIP_STATUS, status)
                .commit();
    }

    public VipStatus getVipStatus() {
        // Passes null as the default argument, so an unset status comes back as null.
        return get(VIP_STATUS, null);
    }

    public void setLastVipStatusResponseCode(int responseCode) {
        beginTransaction()
                .put(LAST_VIP_STATUS_RESPONSE_CODE, responseCode)
                .commit();
    }

    /**
     * A null argument leaves the stored value unchanged, so this method cannot clear the next
     * level's maximum.
     */
    public void setNextLevelMaxXP(Double nextLevelMaxXp) {
        if (nextLevelMaxXp != null) {
            beginTransaction()
                    .put(NEXT_LEVEL_MAX_XP, nextLevelMaxXp)
                    .commit();
        }
    }

    public void setLevelUpBonus(Long bonus) {
        beginTransaction().put(LEVEL_UP_BONUS, bonus).commit();
    }

    public void setSecurityQuestion(String securityQuestion) {
        beginTransaction().put(SECURITY_QUESTION, securityQuestion).commit();
    }

    public String getSecurityQuestion() {
        return get(SECURITY_QUESTION);
    }

    public double getCurrentLevelMaxXP() {
        return get(CURRENT_LEVEL_MAX_XP, 0D);
    }

    public double getNextLevelMaxXP() {
        // Defaults to 0 when unset, the same value resetUser(true) writes.
        return get(NEXT_LEVEL_MAX_XP, 0D);
    }

    public long getLevelUpBonus() {
        return get(LEVEL_UP_BONUS, 0L);
    }

    public void setMale(Boolean isMale) {
        beginTransaction().put(IS_MALE, isMale).commit();
    }

    public Boolean getMale() {
        return get(IS_MALE);
    }

    public void setReceivingNewsletterSms(Boolean isReceivingNewsletterSms) {
        beginTransaction().put(IS_RECEIVING_NEWSLETTER_SMS, isReceivingNewsletterSms).commit();
    }

    public void setReceivingNewsletterSnailMail(Boolean isReceivingNewsletterSnailMail) {
        beginTransaction().put(IS_RECEIVING_NEWSLETTER_SNAIL_MAIL, isReceivingNewsletterSnailMail).commit();
    }

    public void setRegistrationDate(String dateOfRegistration) {
        beginTransaction().put(REGISTRATION_DATE, dateOfRegistration).commit();
    }

    public String getRegistrationDate() {
        return get(REGISTRATION_DATE);
    }

    public Boolean getUpdatedGuestUser() {
        // Returns Boolean.FALSE instead of null when unset; the key constant is
        // UPGRADED_GUEST_USER and its stored string is "updatedGuestUser".
        return get(UPGRADED_GUEST_USER, Boolean.FALSE);
    }

    public void setUpdatedGuestUser(Boolean updatedGuestUser) {
        beginTransaction().put(UPGRADED_GUEST_USER, updatedGuestUser).commit();
    }

    public Boolean getFirstSession() {
        // Like getUpdatedGuestUser, an unset entry reads as Boolean.FALSE.
        return get(FIRST_SESSION, Boolean.FALSE);
    }

    public void setFirstSession(Boolean firstSession) {
        beginTransaction().put(FIRST_SESSION, firstSession).commit();
    }

    public void setNumDeposits(int numDeposits) {
        beginTransaction().put(NUM_DEPOSITS, numDeposits).commit();
    }

    public void setNumPurchases(int numPurchases) {
        beginTransaction().put(NUM_PURCHASES, numPurchases).commit();
    }

    public int getNumPurchases() {
        // Defaults to 0 when unset.
        return get(NUM_PURCHASES, 0);
    }

    /**
     * Writes CLOSED_GAME_ID, whose stored key string is "lastPlayedGameId". getLastPlayedGameId
     * reads the same key.
     */
    public void setLastPlayedGameId(int lastPlayedGameId) {
        beginTransaction().put(CLOSED_GAME_ID, lastPlayedGameId).commit();
    }

    /**
     * Writes LAST_GAME_ID, whose stored key string is "lastPlayedGameName". It stores an int, and
     * getLastPlayedGameName reads it back.
     */
    public void setLastPlayedGameName(int lastPlayedGameName) {
        beginTransaction().put(LAST_GAME_ID, lastPlayedGameName).commit();
    }

    public Integer getLastPlayedGameId() {
        // Returns -1 when no id is stored.
        return get(CLOSED_GAME_ID, -1);
    }

    public Integer getLastPlayedGameName() {
        // Returns -1 when nothing is stored under LAST_GAME_ID.
        return get(LAST_GAME_ID, -1);
    }

    public void setMaxBetValue(int maxBetValue) {
        beginTransaction().put(MAX_BET_VALUE, maxBetValue).commit();
    }

    public Integer getMaxBetValue() {
        // Passes 1000 as the default. getMinBetValue and getDefaultBetValue pass no default and
        // can return null.
        return get(MAX_BET_VALUE, 1000);
    }

    public void setMinBetValue(int minBetValue) {
        beginTransaction().put(MIN_BET_VALUE, minBetValue).commit();
    }

    public Integer getMinBetValue() {
        // No default is passed, so callers must handle null before unboxing.
        return get(MIN_BET_VALUE);
    }

    public void setDefaultBetValue(int defaultBetValue) {
        beginTransaction().put(DEFAULT_BET_VALUE, defaultBetValue).commit();
    }

    public Integer getDefaultBetValue() {
        return get(DEFAULT_BET_VALUE);
    }

    public void setLastXpDetailResponseCode(int responseCode) {
        beginTransaction().put(LAST_XP_LEVEL_DETAILS_RESPONSE_CODE, responseCode).commit();
    }

    /**
     * Returns true when the last stored code is 200, and also when no code has been stored yet,
     * because HTTP_OK is passed as the default. For example, a stored 500 returns false, and an
     * empty record returns true.
     */
    public boolean hasValidXpDetailResponse() {
        // 200 is the HTTP OK status code
        return get(LAST_XP_LEVEL_DETAILS_RESPONSE_CODE, HttpURLConnection.HTTP_OK) == HttpURLConnection.HTTP_OK;
    }

    public void setRewardFactor(Long rewardFactor) {
        beginTransaction().put(REWARD_FACTOR, rewardFactor).commit();
    }

    public Long getRewardFactor() {
        // No default is passed, so an unset factor comes back as null; resetUser(true) stores 0L
        // instead.
        return get(REWARD_FACTOR);
    }

    public void setNextLevelMaxBetValue(int nextLevelMaxBetValue) {
        beginTransaction().put(NEXT_LEVEL_MAX_BET_VALUE, nextLevelMaxBetValue).commit();
    }

    public Integer getNextLevelMaxBetValue() {
        // No default is passed, so this returns null until a value is stored; resetUser(true)
        // stores 0.
        return get(NEXT_LEVEL_MAX_BET_VALUE);
    }

    public void setNextLevelMinBetValue(int nextLevelMinBetValue) {
        beginTransaction().put(NEXT_LEVEL_MIN_BET_VALUE, nextLevelMinBetValue).commit();
    }

    public void setNextLevelDefaultBetValue(int nextLevelDefaultBetValue) {
        beginTransaction().put(NEXT_LEVEL_DEFAULT_BET_VALUE, nextLevelDefaultBetValue).commit();
    }

    /**
     * Uses get without defaults on purpose. The defaulting getters getExperiencePoints,
     * getCurrentLevelMaxXP and getLevel would report 0 or 1 for missing entries and hide that
     * level data was never stored.
     */
    public boolean hasLevelData() {
        return get(XP) != null && get(CURRENT_LEVEL_MAX_XP) != null && get(LEVEL) != null;
    }

    public ConfigEntry getGtcConsent() {
        return get(GTC_CONSENT);
    }

    public void setGtcConsent(ConfigEntry gtcConsent) {
        beginTransaction().put(GTC_CONSENT, gtcConsent).commit();
    }

    public ConfigEntry getDppConsent() {
        return get(DPP_CONSENT);
    }

    public void setDppConsent(ConfigEntry dppConsent) {
        beginTransaction().put(DPP_CONSENT, dppConsent).commit();
    }

    public ConfigEntry getMpConsent() {
        return get(MP_CONSENT);
    }

    public void setMpConsent(ConfigEntry mpConsent) {
        beginTransaction().put(MP_CONSENT, mpConsent).commit();
    }

    public void setBoosters(java.util.Collection<Booster> boosters) {
        beginTransaction().put(BOOSTERS, boosters).commit();
    }

    public List<Booster> getBoostersAbove(final long time) {
        // The null passed as the default is cast to Collection<Booster> so get's type parameter
        // resolves to that collection type. The anonymous Function is the predicate filter applies
        // to each element.
        return CollectionUtils.filter(get(BOOSTERS, (java.util.Collection<Booster>) null), new Function<Boolean, Booster>() {
            @Override
            public Boolean apply(Booster booster) {
                // Null entries are dropped, and an end time equal to the given time is excluded.
                // For example, with time 100, boosters ending at 150 are kept and boosters ending
                // at 100 or 90 are dropped.
                return booster != null && booster.getEndTime() > time;
            }
        });
    }
}
