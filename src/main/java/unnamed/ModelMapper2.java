package unnamed;

import java.util.Vector;

/**
 * Copies server responses into the UserModel. Each public apply method returns false only for a
 * null response and then leaves the session untouched.
 */
public class ModelMapper2 {

    public static boolean applyDeviceInfoResponse(LoginResponse response, UserModel session) {
        if (response != null) {
            session.setUserLanguage(response.userLanguage);
            session.setDeviceToken(response.deviceToken);
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean applyDeviceInfoRequest(DeviceTokenLoginResponse request, UserModel session) {
        if (request != null) {
            session.setUserLanguage(request.userLanguage);
            session.setDeviceToken(request.deviceToken);
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean applyNotifications(NotificationsResponse response, UserModel session) {
        if (response != null) {

            // The session's notifications are always replaced. A response without a notification
            // list clears them to an empty array rather than keeping the old ones.
            Vector<VipNotification> notList = new Vector<VipNotification>();
            if (response.notifications != null) {
                for (NotificationData napi : response.notifications) {
                    VipNotification notImp = new VipNotification(napi.priority, napi.type, napi.message, napi.link, napi.extras);
                    notList.add(notImp);
                }
            }
            session.setNotifications(notList.toArray(new VipNotification[notList.size()]));

            return true;
        }
        else {
            return false;
        }
    }

    public static boolean applyXpLevelDetails(XpLevelDetailsResponse response, UserModel session) {
        if (response != null) {

            // Experience is updated only when tryUpgradeLevel accepts the reported level. The next
            // level max XP and level-up bonus below are set either way.
            if (session.tryUpgradeLevel(response.currentLevel)) {
                session.updateExperience(response.currentLevelXP, response.currentLevelMaxXP);
            }

            session.setNextLevelMaxXP(response.nextLevelMaxXP);

            // Bet settings and reward factor are copied field by field, and only when present.
            // Missing values keep whatever the session already holds for the current and next
            // level.
            if (response.currentLevelBetSettings != null) {
                if (response.currentLevelBetSettings.defaultBet != null) {
                    session.setDefaultBetValue(response.currentLevelBetSettings.defaultBet);
                }
                if (response.currentLevelBetSettings.minBet != null) {
                    session.setMinBetValue(response.currentLevelBetSettings.minBet);
                }
                if (response.currentLevelBetSettings.maxBet != null) {
                    session.setMaxBetValue(response.currentLevelBetSettings.maxBet);
                }
            }

            if (response.nextLevelBetSettings != null) {
                if (response.nextLevelBetSettings.defaultBet != null) {
                    session.setNextLevelDefaultBetValue(response.nextLevelBetSettings.defaultBet);
                }
                if (response.nextLevelBetSettings.minBet != null) {
                    session.setNextLevelMinBetValue(response.nextLevelBetSettings.minBet);
                }
                if (response.nextLevelBetSettings.maxBet != null) {
                    session.setNextLevelMaxBetValue(response.nextLevelBetSettings.maxBet);
                }
            }

            if (response.rewardFactor != null) {
                session.setRewardFactor(response.rewardFactor);
            }

            session.setLevelUpBonus(response.levelUpBonus);

            return true;
        }
        else {
            return false;
        }
    }

    public static boolean applyPlayerInfo(UserStateResponse response, UserModel session, boolean updateBalances) {
        if (response != null) {

            // Each setter runs only when the stored value is null or differs from the response.
            // When they are equal, the session is left as it was.
            String prev_userId = session.getUserId();
            if (prev_userId == null || !prev_userId.equals(response.userId)) {
                session.setUserId(response.userId);
            }
            String prev_nickName = session.getNickname();
            if (prev_nickName == null || !prev_nickName.equals(response.nickname)) {
                session.setNickname(response.nickname);
            }
            Boolean prev_realMoneyPlayer = session.getRealMoneyPlayer();
            if (prev_realMoneyPlayer == null || prev_realMoneyPlayer != response.realMoneyPlayer) {
                session.setRealMoneyPlayer(response.realMoneyPlayer);
            }
            Integer prev_levelPoints = session.getLevelPoints();
            if (prev_levelPoints == null || !prev_levelPoints.equals(response.levelPoints)) {
                session.setLevelPoints(response.levelPoints);
            }
            String prev_lastLoginSuccess = session.getLastLoginSuccess();
            if (prev_lastLoginSuccess == null || !prev_lastLoginSuccess.equals(response.lastLoginSuccess)) {
                session.setLastLoginSuccess(response.lastLoginSuccess);
            }
            String prev_languageCode = session.getLanguageCode();
            if (prev_languageCode == null || !prev_languageCode.equals(response.languageCode)) {
                session.setLanguageCode(response.languageCode);
            }
            Boolean prev_hasConfirmedEmail = session.getHasConfirmedEmail();
            if (prev_hasConfirmedEmail == null || prev_hasConfirmedEmail != response.emailConfirmed) {
                session.setHasConfirmedEmail(response.emailConfirmed);
            }
            String prev_documentState = session.getDocumentState();
            if (prev_documentState == null || !prev_documentState.equals(response.documentState)) {
                session.setDocumentState(response.documentState);
            }
            Boolean prev_securityAnswerSet = session.getSecurityAnswerSet();
            if (prev_securityAnswerSet == null || prev_securityAnswerSet != response.securityAnswerSet) {
                session.setSecurityAnswerSet(response.securityAnswerSet);
            }
            
            String prev_state = session.getState();
            // A null response state always takes this branch and stores null. Otherwise the state
            // is compared and stored as its string form.
            if (prev_state == null || response.state == null || !prev_state.equals(response.state.toString())) {
                session.setState(response.state != null ? response.state.toString() : null);
            }

            String prev_stateReason = session.getStateReason();
            if (prev_stateReason == null || !prev_stateReason.equals(response.stateReason)) {
                session.setStateReason(response.stateReason);
            }
            
            Boolean prev_birthDayProvided = session.getBirthDayProvided();
            if (prev_birthDayProvided == null || prev_birthDayProvided != response.birthDayProvided) {
                session.setBirthDayProvided(response.birthDayProvided);
            }

            // Balances change only when the caller asks for it. Currency and country are applied
            // whenever the response carries them.
            if (updateBalances) {
                applyBalance(session, response.balance);
            }
            applyCurrency(session, response.currency);
            applyCountry(session, response.geoIpCountry);

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * A null balance leaves all four money values as they were.
     */
    private static void applyBalance(UserModel session, BalanceInfo response) {
        if (response != null) {

            session.setRealMoney(response.realMoney);
            session.setFunMoney(response.funMoney);
            session.setBonusMoney(response.bonusMoney);
            session.setTotalMoney(response.totalMoney);
        }
    }

    private static void applyCurrency(UserModel session, CurrencyInfo info) {
        if (info != null) {

            session.setCurrencyCode(info.name);
            session.setCurrencyName(info.symbol);
            session.setCurrencySymbol(info.format);
        }
    }

    /**
     * Public so country info can be applied without a full player info response. A null info
     * changes nothing.
     */
    public static void applyCountry(UserModel session, CountryInfo info) {
        if (info != null) {
            session.setCountryCode(info.countryCode);
            session.setCountry(info.name);
            session.setCountryName(info.countryName);
            session.setCountryIso3Code(info.code2);
            session.setMinAgeToRegister(info.minDeposit);
            session.setMinAgeNoParentalConsent(info.maxDeposit);
        }
    }

    public static void applyPlayerProfile(PlayerProfile response, UserModel session) {
        if (response != null) {

            session.setFirstName(response.firstName);
            session.setLastName(response.lastName);
            session.setBirthday(response.birthday);
            session.setMale(response.male);
            session.setReceivingNewsletterSms(response.newsletterSms);
            session.setReceivingNewsletterSnailMail(response.newsletterSnailMail);
            // The country code and name are set only when the profile includes a country. The
            // other profile fields are copied even when null.
            if (response.country != null) {
                session.setCountryCode(response.country.code);
                session.setCountryName(response.country.message);
            }
            session.setZipCode(response.zip);
            session.setCity(response.city);
            session.setStreet(response.street);
            session.setParentConsent(response.parentalConsent);

            session.setPhoneNumber(response.phoneNumber);
            session.setPhonePrefix(response.phonePrefix);
            session.setRegistrationDate(response.registrationDate);
        }
    }

}
