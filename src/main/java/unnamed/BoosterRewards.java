/*
 * Fetches boosters from the server and turns the replies into RankedCoinPack shop offers or
 * Booster timers with absolute expiry times. Small helpers post an expiry message, format a
 * duration and classify a reward text. Both fetch methods return a ResultTask. A disabled feature
 * yields an immediate empty list with no request, a non-OK status fails with a resolved message
 * ending in "#1", and an unexpected response type fails with a fixed text. Only the shop list is
 * also stored in CoinShopModel when one is given.
 */
package unnamed;

import java.net.HttpURLConnection;
import unnamed.Booster.BoosterType;
import unnamed.AppConfig.FeatureState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BoosterRewards {

    /**
     * Any state other than ON, null included, skips the request.
     */
    public static ResultTask<List<RankedCoinPack>> getBoosterListWithCallback(final NrgsClient nrgsClient, final CoinShopModel coinShopModel, final StringResolver stringResolver, final Lifecycle lifecycle, final FeatureState boosters) {
        if (!FeatureState.ON.equals(boosters)) {
            return ResultTask.immediate(new ArrayList<RankedCoinPack>());
        }
        return new ResultTask<List<RankedCoinPack>>() {
            @Override
            public void process(Object context) {
                nrgsClient.getBoosters(new ResponseStatusListener() {
                    public void onResult(ResponseStatus params) {
                        if (params instanceof BoostersResponse) {
                            if (params.getStatusCode() != HttpURLConnection.HTTP_OK) {
                                onFailure(params, stringResolver.getErrorMessage(params.getStatusCode(), BoosterRewards.class) + "#1");
                                return;
                            }
                            // Each ProductInfo becomes a pack whose two constructor arguments are
                            // both its id; percentage sets priority, typeId sets rank and
                            // durationInMinutes the sort key.
                            List<RankedCoinPack> boosters = CollectionUtils.map(((BoostersResponse) params).boosters, new Function<RankedCoinPack, ProductInfo>() {
                                public RankedCoinPack apply(ProductInfo desc) {
                                    RankedCoinPack pack = new RankedCoinPack(desc.id, desc.id);
                                    pack.setPriority(desc.percentage);
                                    pack.setPrice(desc.price);
                                    pack.setRank(desc.typeId);
                                    pack.setSortKey((long) desc.durationInMinutes);
                                    return pack;
                                }
                            });
                            // Without a model, the list only goes to the success handler.
                            if (coinShopModel != null) {
                                coinShopModel.setBoosters(boosters.toArray(new RankedCoinPack[0]));
                            }
                            onSuccess(boosters);
                            return;
                        }
                        onFailure(params, "Unexpected response type. #BOUSCA#1");
                    }
                }, lifecycle);
            }
        };
    }

    /**
     * Unlike the shop list, only null or OFF skips the request here, so any other state fetches.
     */
    public static ResultTask<List<Booster>> getRewardListObservable(final NrgsClient nrgsClient, final StringResolver stringResolver, final Lifecycle lifecycle, FeatureState boosters) {
        if (boosters == null || FeatureState.OFF.equals(boosters)) { // boosters unset or off
            return ResultTask.immediate(new ArrayList<Booster>());
        }
        return new ResultTask<List<Booster>>() {
            @Override
            public void process(Object input) {
                nrgsClient.getPlayersBoosters(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus params) {
                        if (params instanceof PlayerBoostersResponse) {
                            if (params.getStatusCode() != HttpURLConnection.HTTP_OK) {
                                // With no resolver, the message falls back to plain text, e.g.
                                // "Request failed with status 500#1".
                                String message = stringResolver != null ? stringResolver.getErrorMessage(params.getStatusCode(), BoosterRewards.class) : "Request failed with status " + params.getStatusCode();
                                onFailure(params, message + "#1");
                                return;
                            }
                            PlayerBoostersResponse boostersResponse = (PlayerBoostersResponse) params;
                            // Read once so every booster in a reply shares the same base time.
                            final long currentTimeMillis = System.currentTimeMillis();
                            List<Booster> boosterList = CollectionUtils.map(boostersResponse.boosters, new Function<Booster, ProgressInfo>() {
                                @Override
                                public Booster apply(ProgressInfo defaultProgressInfo) {
                                    // timeRemainingInSeconds is read as seconds and turned into an absolute
                                    // expiry time, e.g. 3600 gives now + 3,600,000 ms.
                                    return new Booster(BoosterType.fromCode(defaultProgressInfo.boosterTypeId), defaultProgressInfo.percentage, currentTimeMillis + defaultProgressInfo.timeRemainingInSeconds * 1000L);
                                }
                            });
                            onSuccess(boosterList);
                        } else {
                            onFailure(params, "Unexpected response type. #BOUSCA#2");
                        }
                    }
                }, lifecycle);
            }
        };
    }

            /**
             * Queues a BOOSTER_EXPIRED message carrying the type on the LOBBY queue.
             */
            public static void notifyBoosterExpired(LobbyNavigator lobbyNavigator, BoosterType type) {
                lobbyNavigator.isMuted().getAppStateModel().addMessage(AppStateModel.MessageType.BOOSTER_EXPIRED, type, AppStateModel.MessageQueueType.LOBBY);
            }

            /**
             * duration is multiplied by 60 before formatting, e.g. 90 gives 5400. Every unit label
             * is looked up and upper-cased with the default locale.
             */
            public static String formatBoosterDuration(StringLookup provider, long duration) {
                return AdvantageHelper.formatLongDuration(Long.valueOf(duration * 60), null, null,
                        provider.lookupInContext("loc_hours_abbrev").toUpperCase(),
                        provider.lookupInContext("loc_hour_abbrev").toUpperCase(),
                        provider.lookupInContext("loc_minutes_abbrev").toUpperCase(),
                        provider.lookupInContext("loc_minute_abbrev").toUpperCase(),
                        provider.lookupInContext("loc_seconds_abbrev").toUpperCase(),
                        provider.lookupInContext("loc_second_abbrev").toUpperCase(),
                        false, true, false);
            }

    /**
     * Lowercasing with Locale.ROOT makes the match case-insensitive without depending on the
     * device locale. "xp" is checked first, so "Time XP" gives the xp icon; null or no match gives
     * null.
     */
    public static String getBoosterIconName(String rewardDescription) {
        if (rewardDescription != null) {
            rewardDescription = rewardDescription.toLowerCase(Locale.ROOT);
            if (rewardDescription.contains("xp")) {
                return "xpbooster_icon";
            }
            if (rewardDescription.contains("time")) {
                return "timebooster_icon";
            }
        }
        return null;
    }

    /**
     * Uses the same matching as getBoosterIconName, so icon and type agree for any text, e.g. "XP
     * Boost" gives Xp.
     */
    public static BoosterType getBoosterType(String rewardDescription) {
        if (rewardDescription != null) {
            rewardDescription = rewardDescription.toLowerCase(Locale.ROOT);
            if (rewardDescription.contains("xp")) {
                return Booster.BoosterType.Xp;
            }
            if (rewardDescription.contains("time")) {
                return Booster.BoosterType.TimeBonus;
            }
        }
        return null;
    }
}
