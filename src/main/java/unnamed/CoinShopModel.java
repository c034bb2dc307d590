/*
 * Holds the coin shop's state as typed keys in a record backed by StateStorage: coin packs, timed
 * coin packs, boosters, a price map, purchase receipt details, VIP gain figures, a failed payment
 * counter and an active sale flag. Every write goes through beginTransaction().put(...).commit().
 * The item setters first copy matching entries from the stored price map onto the items, then
 * store them. setShopItemPrices stores a new map and then re-stores all three item lists so the
 * items already held pick up the new prices. Timed coin packs are also sorted by credits per
 * currency before they are stored.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoinShopModel extends BaseRecord {

    /**
     * Prefix for the log lines written by the failed payment counter methods and by setActiveSale.
     */
    private static final String LOG_TAG = "COIN SHOP MODEL - ";

    /**
     * Passed to the superclass as this record's key.
     */
    public static final String MODEL_KEY = "ParseCoinShop";

    public static final String COINPACKS = "coinpacks";

    public static final String TIMED_COINPACKS = "timed_coinpacks";

    private static final String BOOSTERS = "boosters";

    private static final String PERCENTAGE = "percentage";

    private static final String FAILED_PAY_ATTEMPTS = "failedPayAttempts";

    private static final String PURCHASE_RECEIPT = "PurchaseReceipt";

    private static final String PURCHASE_RECEIPT_CHECK = "PurchaseReceiptCheck";

    private static final String PURCHASE_TRANSACTION_ID = "PurchaseTransactionId";

    private static final String PURCHASE_CUSTOMER_ACTION_ID = "PurchaseCustomerActionId";

    private static final String PURCHASE_DEPOSIT_ID = "PurchaseDepositId";

    private static final String TWISTGAIN = "TwistGain";

    private static final String VIP_POINTS_GAIN = "VipPointsGain";

    private static final String VIP_POINTS_GAIN_VALUE = "VipPointsGainValue";

    private static final String VIP_POINTS_AFTER_PURCHASE= "VipPointsAfterPurchase";

    public static final String ACTIVE_SALE = "ActiveSale";

    private static final String LAST_BOUGHT_COIN_PACKAGE_ID = "LastBoughtCoinPkgId";

    private static final String LAST_BOUGHT_XP_BOOSTER_ID = "LastBoughtXpBoosterId";

    private static final String LAST_BOUGHT_TIMEBONUS_BOOSTER_ID = "LastBoughtTimebonusBoosterId";

    private static final String SHOP_ITEM_PRICES = "shopItemPrices";

    /**
     * Registers each key with the type of value it holds; receipt, transaction, deposit, twist
     * gain, VIP gain and last bought ids use addPersistent, the rest use add.
     */
    public CoinShopModel(StateStorage store) {
        super(MODEL_KEY, store);

        add(COINPACKS, CoinPack[].class);
        add(TIMED_COINPACKS, TimedCoinpackShopItem[].class);
        add(BOOSTERS, RankedCoinPack[].class);
        add(PERCENTAGE, Integer.class);
        add(FAILED_PAY_ATTEMPTS, Integer.class);
        addPersistent(TWISTGAIN, Long.class);
        addPersistent(VIP_POINTS_GAIN, String.class);
        addPersistent(VIP_POINTS_GAIN_VALUE, Integer.class);
        add(VIP_POINTS_AFTER_PURCHASE,Long.class);
        addPersistent(PURCHASE_RECEIPT, String.class);
        addPersistent(PURCHASE_RECEIPT_CHECK, String.class);
        addPersistent(PURCHASE_TRANSACTION_ID, String.class);
        addPersistent(PURCHASE_CUSTOMER_ACTION_ID, Integer.class);
        addPersistent(PURCHASE_DEPOSIT_ID, Long.class);
        addPersistent(LAST_BOUGHT_COIN_PACKAGE_ID, String.class);
        addPersistent(LAST_BOUGHT_TIMEBONUS_BOOSTER_ID, String.class);
        addPersistent(LAST_BOUGHT_XP_BOOSTER_ID, String.class);
        add(SHOP_ITEM_PRICES, Map.class);
        add(ACTIVE_SALE, Boolean.class);
    }

    public String getPurchaseReceipt() {
        return get(PURCHASE_RECEIPT);
    }

    public String getPurchaseReceiptCheck() {
        return get(PURCHASE_RECEIPT_CHECK);
    }

    public String getPurchaseTransactionId() {
        return get(PURCHASE_TRANSACTION_ID);
    }

    public Integer getPurchaseCustomerActionId() {
        return get(PURCHASE_CUSTOMER_ACTION_ID);
    }

    public Long getPurchaseDepositId() {
        return get(PURCHASE_DEPOSIT_ID);
    }

    public Long getTwistGain() {
        return get(TWISTGAIN);
    }

    public String getVipPointsGain() {
        // Falls back to "-" when no VIP gain text is stored.
        return get(VIP_POINTS_GAIN, "-");
    }

    public Integer getVipPointsGainValue() {
        // Returns -1 when unset, so callers can tell a missing value from a real gain of 0.
        return get(VIP_POINTS_GAIN_VALUE, -1);
    }

    public Long getVipPointsAfterPurchase() {
        // Also returns -1 when unset.
        return get(VIP_POINTS_AFTER_PURCHASE, -1L);
    }

    public void setPurchaseReceipt(String receipt) {
        beginTransaction().put(PURCHASE_RECEIPT, receipt).commit();
    }

    public void setPurchaseReceiptCheck(String check) {
        beginTransaction().put(PURCHASE_RECEIPT_CHECK, check).commit();
    }

    public void setPurchaseTransactionId(String purchaseTransactionId) {
        beginTransaction().put(PURCHASE_TRANSACTION_ID, purchaseTransactionId).commit();
    }

    public void setPurchaseCustomerActionId(Integer customerActionId) {
        beginTransaction().put(PURCHASE_CUSTOMER_ACTION_ID, customerActionId).commit();
    }

    public void setPurchaseDepositId(Long depositId) {
        beginTransaction().put(PURCHASE_DEPOSIT_ID, depositId).commit();
    }

    /**
     * All three values go into one transaction, so they are committed together rather than one key
     * at a time.
     */
    public void setTwistGainInfo(Long twistgain, String vipPointsGain, int vipPointsGainValue) {
        beginTransaction()
                .put(TWISTGAIN, twistgain)
                .put(VIP_POINTS_GAIN, vipPointsGain)
                .put(VIP_POINTS_GAIN_VALUE, vipPointsGainValue)
                .commit();
    }

    /** The cheats' name for {@link #setTwistGainInfo}. */
    public void setPurchaseResult(Long twistgain, String vipPointsGain, int vipPointsGainValue) {
        setTwistGainInfo(twistgain, vipPointsGain, vipPointsGainValue);
    }

    public void setVipPointsAfterPurchase(long vip_points_after_purchase) {
        beginTransaction().put(VIP_POINTS_AFTER_PURCHASE, vip_points_after_purchase).commit();
    }

    /**
     * Only copies prices onto the list's CoinPack objects; the array from toArray holds the same
     * objects, so the list sees the change, but nothing is stored here.
     */
    public void setCoinpacksFromList(List<CoinPack> coinpacks) {
        applyShopItemPrices(coinpacks.toArray(new CoinPack[0]));
    }

    /**
     * For each non-null item, looks up its id in the stored price map and copies price, formatted
     * price (as subtitle) and currency code onto it; items with no entry keep their current
     * values. With no map stored, getShopItemPrices returns an empty map and nothing changes.
     */
    private void applyShopItemPrices(ShopItem[] coinpacks) {
        final Map<String, PriceInfo> prices = getShopItemPrices();
        CollectionUtils.forEach(coinpacks, new ValueConsumer<ShopItem>() {
            @Override
            public void accept(ShopItem item) {
                if (item != null) {
                    PriceInfo priceInfo = prices.get(item.getId());
                    if (priceInfo != null) {
                        item.setPrice(priceInfo.price);
                        item.setSubtitle(priceInfo.formattedPrice);
                        item.setCurrency(priceInfo.currencyCode);
                    }
                }
            }
        });
    }

    /**
     * A null array is ignored and the previously stored packs remain, unlike setTimedCoinpacks,
     * which clears on null.
     */
    public synchronized void setCoinpacks(CoinPack[] coinpacks) {
        if(coinpacks!=null) {
            applyShopItemPrices(coinpacks);
            beginTransaction().put(COINPACKS, coinpacks).commit();
        }
    }

    /**
     * Prices are applied before sorting, and the sort orders items by ascending credits per
     * currency, e.g. 50 comes before 120.
     */
    public synchronized void setTimedCoinpacks(TimedCoinpackShopItem[] timedCoinpacks) {
        if(timedCoinpacks!=null) {
            applyShopItemPrices(timedCoinpacks);
            // Arrays.asList is backed by the given array, so the sort below also reorders the
            // caller's array.
            List<TimedCoinpackShopItem> timedCoinpacksList = Arrays.asList(timedCoinpacks);
            Collections.sort(timedCoinpacksList, new Comparator<TimedCoinpackShopItem>() {
                @Override
                public int compare(TimedCoinpackShopItem o1, TimedCoinpackShopItem o2) {
                    return compareByCreditsPerCurrency(o1, o2);
                }

                public int compareByCreditsPerCurrency(TimedCoinpackShopItem a, TimedCoinpackShopItem b) {
                    return Long.valueOf(a.getCreditsPerCurrency()).compareTo(b.getCreditsPerCurrency());
                }
            });
            // Stores a new array in the sorted order.
            beginTransaction().put(TIMED_COINPACKS, timedCoinpacksList.toArray(new TimedCoinpackShopItem[0])).commit();
        } else {
            // remove
            beginTransaction().put(TIMED_COINPACKS, new TimedCoinpackShopItem[0]).commit();
        }
    }

    /**
     * As with setCoinpacks, a null array leaves the stored boosters unchanged.
     */
    public void setBoosters(RankedCoinPack[] boosters) {
        if(boosters!=null) {
            applyShopItemPrices(boosters);
            beginTransaction().put(BOOSTERS, boosters).commit();
        }
    }

    public CoinPack[] getCoinpacks() {
        return get(COINPACKS);
    }

    public TimedCoinpackShopItem[] getTimedCoinpacks() {
        // Returns an empty array when nothing is stored.
        return get(TIMED_COINPACKS, new TimedCoinpackShopItem[0]);
    }

    public RankedCoinPack[] getBoosters() {
        // Returns null when unset, so callers must check for null.
        return get(BOOSTERS, null);
    }

    public void setLastBoughtCoinPkgId(String coinPkgId) {
        beginTransaction().put(LAST_BOUGHT_COIN_PACKAGE_ID, coinPkgId).commit();
    }

    public String getLastBoughtCoinPkgId() {
        return get(LAST_BOUGHT_COIN_PACKAGE_ID);
    }

    public String getLastBoughtTimebonusBoosterId() {
        return get(LAST_BOUGHT_TIMEBONUS_BOOSTER_ID);
    }

    public String getLastBoughtXpBoosterId() {
        return get(LAST_BOUGHT_XP_BOOSTER_ID);
    }

    public void setLastBoughtXpBoosterId(String xpBoosterId) {
        beginTransaction().put(LAST_BOUGHT_XP_BOOSTER_ID, xpBoosterId).commit();
    }

    public void setLastBoughtTimebonusBoosterId(String timeBonusBoosterId) {
        beginTransaction().put(LAST_BOUGHT_TIMEBONUS_BOOSTER_ID, timeBonusBoosterId).commit();
    }

    /**
     * Reads the current count and stores one more; starting from unset (read as 0), the first
     * failure stores 1.
     */
    public void recordPayFailure() {
        LogFacade.info(LOG_TAG+"pay failed");
        beginTransaction().put(FAILED_PAY_ATTEMPTS, getFailedPayAttempts() + 1).commit();
    }

    public int getFailedPayAttempts() {
        // Unset counts as 0.
        int attempts = get(FAILED_PAY_ATTEMPTS, 0);
        LogFacade.info(LOG_TAG+"number of failed pay attempts: " + attempts);
        return attempts;
    }

    public void resetFailedPayAttempts() {
        LogFacade.info(LOG_TAG+"reset failed pay attempts");
        // Stores 0 rather than clearing the key; getFailedPayAttempts reads either one as 0.
        beginTransaction().put(FAILED_PAY_ATTEMPTS, 0).commit();
    }

    public void setActiveSale(boolean activeSale) {
        LogFacade.info(LOG_TAG +"updated active sale flag to: " + String.valueOf(activeSale));
        beginTransaction().put(ACTIVE_SALE, activeSale).commit();
    }

    public boolean isActiveSale() {
        return get(ACTIVE_SALE, false);
    }

    /** The user bar's name for {@link #isActiveSale()}: its buy button shows the promo frames. */
    public boolean isActive() {
        return isActiveSale();
    }

    /**
     * The map must be committed first, because each setter below reads it through
     * getShopItemPrices when re-applying prices. A null coin pack or booster list is skipped by
     * its setter, and an unset timed list comes back empty and is re-stored empty.
     */
    public void setShopItemPrices(Map<String, PriceInfo> shopItemPrices) {
        beginTransaction().put(SHOP_ITEM_PRICES, shopItemPrices).commit();
        // re-stores all ShopItems with the new prices applied
        setCoinpacks(getCoinpacks());
        setTimedCoinpacks(getTimedCoinpacks());
        setBoosters(getBoosters());
    }

    public Map<String, PriceInfo> getShopItemPrices() {
        // Returns a new empty map when no prices are stored.
        return get(SHOP_ITEM_PRICES, new HashMap<>());
    }

    /**
     * One entry of the price map: numeric price, display text used as the item's subtitle, and
     * currency code.
     */
    public static class PriceInfo {
        public double price;
        public String formattedPrice;
        public String currencyCode;
    }
 }
