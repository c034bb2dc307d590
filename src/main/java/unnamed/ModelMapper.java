package unnamed;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Utility class to map data from service DTOs to data models.
 */
public class ModelMapper {

    /**
     * Returns true only when a handled response type was applied; a null model or any other
     * response type gives false.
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

    private static boolean applyTimedCoinPacks(TimedCoinpacksResponse timedCoinpacksResponse, CoinShopModel coinShop) {
        List<TimedCoinpackShopItem> timedCoinpacks = CollectionUtils.map(timedCoinpacksResponse.coinpacks, timedCoinPackConverter());

        Long currentTime = System.currentTimeMillis();
        coinShop.setTimedCoinpacks(timedCoinpacks.toArray(new TimedCoinpackShopItem[0]));
        return true;
    }

    private static boolean applyCoinPacks(CoinpackListResponse list, AppConfig config, CoinShopModel coinshop) {

        // The sale is active when any pack's percentage is strictly above the threshold: with a
        // threshold of 20, a pack at 20 does not count and one at 25 does.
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
        // Packs are sorted for badges first, then given their final order by price before being
        // stored.
        coinPacks = CoinPack.sortAndAssignBadges(coinPacks);
        Collections.sort(coinPacks, new CoinShopComponent.ItemPriceComparator());
        coinshop.setCoinpacks(coinPacks.toArray(new CoinPack[0]));
        // The flag is stored after the packs, even when no pack crosses the threshold.
        coinshop.setActiveSale(result);
        return true;
    }

    private static Function<? extends CoinPack, ? super CoinpackEntry> coinPackConverter() {
        return new Function<CoinPack, CoinpackEntry>() {
            @Override
            public CoinPack apply(CoinpackEntry it) {
                // title is passed as both the first and the third argument; maxLevel must be
                // non-null because intValue() is called on it.
                return new CoinPack(
                        it.title,
                        (double)it.timestamp,
                        it.title,
                        (double)it.maxLevel.intValue(),
                        null,
                        it.quantity,
                        it.minLevel,
                        it.rank
                );
            }
        };
    }

    private static Function<TimedCoinpackShopItem, ? super CoinpackEntry> timedCoinPackConverter() {
        return new Function<TimedCoinpackShopItem, CoinpackEntry>() {
            @Override
            public TimedCoinpackShopItem apply(CoinpackEntry it) {
                // Taken once per item, so expiry and update times are relative to the moment each
                // item is converted.
                long startTime = System.currentTimeMillis();
                // Second-based offsets become absolute milliseconds: with startTime 1,000,000 and
                // expiryTime 3600, expiry is 4,600,000. position is also scaled by 1000.
                return new TimedCoinpackShopItem(
                        it.title,
                        (double)it.timestamp,
                        it.title,
                        (double)it.maxLevel.intValue(),
                        null,
                        it.quantity,
                        it.minLevel,
                        it.rank,
                        it.position * 1000,
                        it.score,
                        startTime + it.expiryTime * 1000,
                        startTime + it.updatedTime * 1000
                );
            }
        };
    }

    /**
     * Each group is stored again only when at least one of its items got a bonus.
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
     * Looks up the full id first, then the part before the first "_": "gold_big" with no entry
     * uses "gold". An id without "_" repeats the same lookup. Null items or a null map give false.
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

    public static boolean applyShopBonus(ShopBonusValuesResponse shopBonusValuesResponse, ShopBonusModel shopBonusModel) {
        if(shopBonusValuesResponse != null){
            Long timeout = shopBonusValuesResponse.nextShopBonusAvailableInMilliseconds;
            Long winningAmount = shopBonusValuesResponse.shopBonusValue;
            if(timeout != null && winningAmount != null){
                // The amount must fit in an int, or Integer.valueOf throws. End time is now plus
                // the delay: a delay of 60,000 at time T gives T + 60,000.
                shopBonusModel.saveShopBonus(Integer.valueOf(winningAmount.toString()), timeout, System.currentTimeMillis() + timeout);
                LogFacade.info("[SB] next available in Millis: " + shopBonusModel.getNextAvailableMillis());
                LogFacade.info("[SB] Multiplier: " + shopBonusModel.getWinningAmount());
                return true;
            }
        }
        return false;
    }

    public static boolean applyStampCard(StampCardResponse stampCardResponse, StampCardModel stampCardModel) {
        if(stampCardResponse != null){
            Date date = null;
            // Without expireAt, or if parsing yields null, the expiration is stored as null.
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
     * A response counts as present only when it carries an awarded bonus amount.
     */
    public static boolean isPresent(ShopBonusCollectResponse response) {
        if(response != null && response.awardedBonusAmount != null)
            return true;
        return false;
    }
}
