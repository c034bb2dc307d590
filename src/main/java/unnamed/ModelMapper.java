/*
 * Static helpers that copy server response objects into models: the coin shop, the shop bonus, the
 * stamp card and the user session. For the coin shop, updateCoinShop picks a path by response
 * type. The converters build shop items from CoinpackEntry objects, and the coin pack path applies
 * prices, assigns badges, sorts, stores and then sets the active sale flag. Timed offsets given in
 * seconds become absolute epoch milliseconds based on the current time. Most apply methods return
 * true after writing and false when the response is null.
 */
package unnamed;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Utility class to map data from service DTOs to data models.
 */
public class ModelMapper {

    /**
     * Returns false when coinShop is null or the response is neither kind. A
     * LastPurchasedCoinpackResponse is passed on as a CoinpackListResponse.
     */
    public static boolean updateCoinShop(ResponseStatus response, AppConfig config, CoinShopModel coinShop) {
        if(coinShop!=null) {
            if(response instanceof LastPurchasedCoinpackResponse) {
                return applyCoinPacks((CoinpackListResponse) response, config, coinShop);
            } else if(response instanceof TimedCoinpacksResponse) {
                return applyTimedCoinPacks((TimedCoinpacksResponse) response, coinShop);
            }
        }
        return false;
    }

    /**
     * Converts every entry and stores the result; setTimedCoinpacks then applies prices and sorts.
     * Returns true whenever it is reached.
     */
    private static boolean applyTimedCoinPacks(TimedCoinpacksResponse timedCoinpacksResponse, CoinShopModel coinShop) {
        List<TimedCoinpackShopItem> timedCoinpacks = CollectionUtils.map(timedCoinpacksResponse.coinpacks, timedCoinPackConverter());

        Long currentTime = System.currentTimeMillis();
        coinShop.setTimedCoinpacks(timedCoinpacks.toArray(new TimedCoinpackShopItem[0]));
        return true;
    }

    /**
     * A sale is active when at least one pack's percentage is strictly above the configured
     * threshold: with threshold 20, percentages 10 and 25 give true, while 20 alone gives false.
     */
    private static boolean applyCoinPacks(CoinpackListResponse list, AppConfig config, CoinShopModel coinshop) {

        // Read into a final local so the anonymous predicate below can use it.
        final int activeSaleThreshold = config.getActiveSaleThreshold();
        List<CoinPack> coinPacks = CollectionUtils.map(list.coinpacks, coinPackConverter());
        boolean result = CollectionUtils.anyMatch(coinPacks, new Function<Boolean, CoinPack>() {
            @Override
            public Boolean apply(CoinPack it) {
                return it.getPercentage() > activeSaleThreshold;
            }
        });
        // prices are applied to the packs before they are sorted
        coinshop.setCoinpacksFromList(coinPacks);
        // The returned list replaces the old one, so the sort below works on the list with badges
        // assigned.
        coinPacks = CoinPack.sortAndAssignBadges(coinPacks);
        Collections.sort(coinPacks, new CoinShopComponent.ItemPriceComparator());
        // setCoinpacks applies prices again and stores the sorted array; the sale flag is written
        // only after the packs are stored.
        coinshop.setCoinpacks(coinPacks.toArray(new CoinPack[0]));
        coinshop.setActiveSale(result);
        return true;
    }

    /**
     * Twists are widened to double and the promotion percentage is passed as a whole number
     * converted to double; the fifth argument is always null.
     */
    private static Function<? extends CoinPack, ? super CoinpackEntry> coinPackConverter() {
        return new Function<CoinPack, CoinpackEntry>() {
            @Override
            public CoinPack apply(CoinpackEntry it) {
                // id is passed as both the first and the third argument; promotionPercentage must be
                // non-null because intValue() is called on it.
                return new CoinPack(
                        it.id,
                        (double)it.twists,
                        it.id,
                        (double)it.promotionPercentage.intValue(),
                        null,
                        it.campaignId,
                        it.campaignActionId,
                        it.vipBenefitPercentage
                );
            }
        };
    }

    /**
     * Builds the same fields as coinPackConverter plus duration, customer action id and the
     * scheduled and end times.
     */
    private static Function<TimedCoinpackShopItem, ? super CoinpackEntry> timedCoinPackConverter() {
        return new Function<TimedCoinpackShopItem, CoinpackEntry>() {
            @Override
            public TimedCoinpackShopItem apply(CoinpackEntry it) {
                // Read once for each entry, so items in one batch can get slightly different base
                // times.
                long startTime = System.currentTimeMillis();
                // Second-based offsets become absolute milliseconds: with startTime 1,000,000 and
                // timeToScheduledInSeconds 3600, expiry is 4,600,000. durationSeconds is also scaled by 1000.
                return new TimedCoinpackShopItem(
                        it.id,
                        (double)it.twists,
                        it.id,
                        (double)it.promotionPercentage.intValue(),
                        null,
                        it.campaignId,
                        it.campaignActionId,
                        it.vipBenefitPercentage,
                        it.durationSeconds * 1000,
                        it.customerActionId,
                        startTime + it.timeToScheduledInSeconds * 1000,
                        startTime + it.timeToEndInSeconds * 1000
                );
            }
        };
    }

    /**
     * Sets bonuses in place on the stored items of each list and re-stores a list only if at least
     * one of its items matched. Re-storing applies prices again, and for timed packs sorts them
     * again.
     */
    public static void applyMultipliers(Map<String, Integer> multipliers, CoinShopModel coinShop) {
        // simple brute force approach
        CoinPack[] coinPacks = coinShop.getCoinpacks();
        if(applyMultipliersToItems(coinPacks, multipliers)) {
            coinShop.setCoinpacks(coinPacks);
        }
        TimedCoinpackShopItem[] timedCoinpacks = coinShop.getTimedCoinpacks();
        if(applyMultipliersToItems(timedCoinpacks, multipliers)) {
            coinShop.setTimedCoinpacks(timedCoinpacks);
        }
        RankedCoinPack[] boosters = coinShop.getBoosters();
        if(applyMultipliersToItems(boosters, multipliers)) {
            coinShop.setBoosters(boosters);
        }
    }

    /**
     * With map {"pack": 2}, an item with id "pack_10" has no exact entry, falls back to "pack",
     * gets bonus 2, and the method returns true. An id without "_" is looked up again unchanged.
     * Returns false when the array or the map is null.
     */
    private static boolean applyMultipliersToItems(ShopItem[] shopItems, Map<String, Integer> multipliers) {
        boolean changesMade = false;
        if(shopItems!=null && multipliers!=null) {
            for(ShopItem item: shopItems) {
                String id = item.getId();
                Integer multi = multipliers.get(id);
                if(multi==null) {
                    // fall back to the part of the id before the first "_"
                    id = id.split("_")[0];
                    multi = multipliers.get(id);
                }
                if(multi!=null) {
                    item.setBonus(multi);
                    changesMade = true;
                }
            }
        }
        return changesMade;
    }

    /**
     * Both the bonus value and the timeout must be present. The end time is now plus the timeout:
     * with now at 1,000,000 and timeout 60,000, the end time is 1,060,000. A bonus value outside
     * the int range makes Integer.valueOf throw NumberFormatException.
     */
    public static boolean applyShopBonus(ShopBonusValuesResponse shopBonusValuesResponse, ShopBonusModel shopBonusModel) {
        if(shopBonusValuesResponse != null){
            Long timeout = shopBonusValuesResponse.nextShopBonusAvailableInMilliseconds;
            Long winningAmount = shopBonusValuesResponse.shopBonusValue;
            if(timeout != null && winningAmount != null){
                shopBonusModel.saveShopBonus(Integer.valueOf(winningAmount.toString()), timeout, System.currentTimeMillis() + timeout);
                // These log lines read the values back from the model, so they show what was
                // committed.
                LogFacade.info("[SB] next available in Millis: " + shopBonusModel.getNextAvailableMillis());
                LogFacade.info("[SB] Multiplier: " + shopBonusModel.getWinningAmount());
                return true;
            }
        }
        return false;
    }

    /**
     * expireAt is parsed as an ISO date-time only when present; a missing or unparsed date stores
     * a null expiration. Any non-null response returns true.
     */
    public static boolean applyStampCard(StampCardResponse stampCardResponse, StampCardModel stampCardModel) {
        if(stampCardResponse != null){
            Date date = null;
            if(stampCardResponse.expireAt != null) {
                date = DateUtils.parseIsoDateTime(stampCardResponse.expireAt);
            }
            stampCardModel.saveStampCard(stampCardResponse.collectedStamps,
                    stampCardResponse.requiredStamps,
                    stampCardResponse.bonusAmount,
                    stampCardResponse.timeToEndInSeconds,
                    date != null ? date.getTime() : null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the response exists and carries an awarded bonus amount.
     */
    public static boolean isPresent(ShopBonusCollectResponse response) {
        if(response != null && response.awardedBonusAmount != null)
            return true;
        return false;
    }

    /*
     * Copies server responses into the UserModel. Each public apply method returns false only for a
     * null response and then leaves the session untouched.
     */

    public static boolean applyDeviceInfoResponse(LoginResponse response, UserModel session) {
        // Copies the language and device token.
        if (response != null) {
            session.setUserLanguage(response.userLanguage);
            session.setDeviceToken(response.deviceToken);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same as applyDeviceInfoResponse, but reads from a DeviceTokenLoginResponse.
     */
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

    /**
     * A null notification list still stores an empty array, which replaces any previous
     * notifications; the order of the response is kept.
     */
    public static boolean applyNotifications(NotificationsResponse response, UserModel session) {
        if (response != null) {

            Vector<VipNotification> notList = new Vector<VipNotification>();
            if (response.notifications != null) {
                for (NotificationData napi : response.notifications) {
                    VipNotification notImp = new VipNotification(napi.id, napi.type, napi.message, napi.date, napi.extras);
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

    /**
     * Experience is updated only when tryUpgradeLevel accepts the level. Each bet limit is written
     * only when present, so a missing value keeps the old one. Next level max XP and the level-up
     * bonus are always written.
     */
    public static boolean applyXpLevelDetails(XpLevelDetailsResponse response, UserModel session) {
        if (response != null) {

            if (session.tryUpgradeLevel(response.currentLevel)) {
                session.updateExperience(response.currentLevelXP, response.currentLevelMaxXP);
            }

            session.setNextLevelMaxXP(response.nextLevelMaxXP);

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

    /**
     * Each field is written only when the stored value is null or differs from the response.
     * Balances are copied only when updateBalances is true, while currency and country are copied
     * whenever present.
     */
    public static boolean applyPlayerInfo(UserStateResponse response, UserModel session, boolean updateBalances) {
        if (response != null) {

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
            // A null response state always triggers the write and stores null, so a stored value
            // such as "ACTIVE" is cleared; otherwise the state is compared and stored as its
            // string form.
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
     * A null balance leaves all four money fields unchanged.
     */
    private static void applyBalance(UserModel session, BalanceInfo response) {
        if (response != null) {

            session.setRealMoney(response.realMoney);
            session.setFunMoney(response.funMoney);
            session.setBonusMoney(response.bonusMoney);
            session.setTotalMoney(response.totalMoney);
        }
    }

    /**
     * A null currency leaves the code, name and symbol unchanged.
     */
    private static void applyCurrency(UserModel session, CurrencyInfo info) {
        if (info != null) {

            session.setCurrencyCode(info.code);
            session.setCurrencyName(info.name);
            session.setCurrencySymbol(info.symbol);
        }
    }

    /**
     * Writes the same country code and name setters as applyPlayerProfile, so whichever of the two
     * runs last decides the stored values; the href goes to setCountry.
     */
    public static void applyCountry(UserModel session, CountryInfo info) {
        if (info != null) {
            session.setCountryCode(info.countryCode);
            session.setCountry(info.href);
            session.setCountryName(info.countryName);
            session.setCountryIso3Code(info.iso3);
            session.setMinAgeToRegister(info.minAgeToRegister);
            session.setMinAgeNoParentalConsent(info.minAgeNoParentalConsent);
        }
    }

    /**
     * Unlike the other apply methods it returns nothing; country fields are written only when the
     * profile includes a country.
     */
    public static void applyPlayerProfile(PlayerProfile response, UserModel session) {
        if (response != null) {

            session.setFirstName(response.firstName);
            session.setLastName(response.lastName);
            session.setBirthday(response.birthday);
            session.setMale(response.male);
            session.setReceivingNewsletterSms(response.newsletterSms);
            session.setReceivingNewsletterSnailMail(response.newsletterSnailMail);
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
