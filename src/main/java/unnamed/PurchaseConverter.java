package unnamed;

import com.rennonex.app.mvc.components.coin_shop.models.PurchasedBooster;
import com.rennonex.app.mvc.components.coin_shop.models.PurchasedCoinpack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Converter class for transforming transactions to {@link ExtendedRecord}
 * and shop purchases, like boosters and coinpacks, to {@link PurchaseHistory}
 */
public class PurchaseConverter {

    /**
     * Converts Fun transactions to ExtendedRecord objects and hands them to the user profile
     *
     * @param funTransactionsResponse response bean from NRGS
     * @param userProfile             profile that receives the transactions
     * @return true if response and transactions are not null
     */
    public static boolean convertAndDeliver(FunTransactionsResponse funTransactionsResponse,
                                            UserProfile userProfile) {
        if (funTransactionsResponse != null) {
            List<ExtendedRecord> extendedRecords = new ArrayList<ExtendedRecord>();

            Calendar.getInstance(Locale.getDefault());
            // Null transactions return false before the profile is touched. An empty list still
            // sets an empty array and returns true.
            if (funTransactionsResponse.transactions == null) return false;
            for (int i = 0, len = funTransactionsResponse.transactions.size(); i < len; ++i) {
                TransactionFunData t = (TransactionFunData) funTransactionsResponse.transactions.get(i);
                // Each timestamp is parsed as an ISO date-time, and the response order is kept.
                Date date = DateUtils.parseIsoDateTime(t.date);
                extendedRecords.add(new ExtendedRecord(date,
                        t.entityId,
                        t.transactionId,
                        t.transactionTypeId,
                        t.name,
                        t.balance,
                        t.funMoneyBefore,
                        false));
            }

            ExtendedRecord[] extendedRecordsArr = extendedRecords.toArray(new ExtendedRecord[extendedRecords.size()]);
            userProfile.setTransactions(extendedRecordsArr);
            return true;
        }

        return false;
    }

    /**
     * Converts Shop response bean from NRGS to {@link PurchaseHistory}
     *
     * @param shopResponse response bean from NRGS
     * @return PurchaseHistory object or null when conversion was unsuccessful
     */
    public static PurchaseHistory convertPurchases(ShopResponse shopResponse) {
        // Each response list maps to its own history list. Timed coinpacks and time boosters go to
        // the consumed lists.
        if (shopResponse != null) {
            PurchaseHistory purchaseHistory = new PurchaseHistory();

            addPurchases(shopResponse.coinpacks, purchaseHistory.coinpacks);
            addPurchases(shopResponse.timedCoinpacks, purchaseHistory.consumedCoinpacks);
            addPurchases(shopResponse.xpBoosters, purchaseHistory.boosters);
            addPurchases(shopResponse.timeBoosters, purchaseHistory.consumedBoosters);

            return purchaseHistory;
        }

        return null;
    }

    /**
     * Converts the records from the shop response and adds them to the new
     * {@link PurchaseHistory}
     *
     * @param responseList list of promotions from shop response
     * @param purchaseList list from the PurchaseHistory object
     * @param <T>          {@link PurchaseRecord} type
     */
    private static <T extends PurchaseRecord> void addPurchases(List<Promotion> responseList, List<T> purchaseList) {
        // A null or empty response list clears the target. Otherwise entries are appended to what
        // the target already holds.
        if (responseList == null || responseList.size() == 0) {
            purchaseList.clear();
            return;
        }

        for (Promotion promotion : responseList) {
            // The receipt date is parsed from the promotion's paidDate field.
            Date receiptDate = DateUtils.parseIsoDateTime(promotion.paidDate);

            // A non-null boosterTypeId marks a booster; everything else becomes a coinpack. The cast to
            // T is unchecked, so a list of the other type accepts the entry here without error.
            if (promotion.boosterTypeId != null) {
                purchaseList.add((T) new PurchasedBooster(receiptDate, promotion.itemId, promotion.boosterTypeId, promotion.durationInMinutes, promotion.transactionId));
            } else {
                purchaseList.add((T) new PurchasedCoinpack(receiptDate, promotion.itemId, promotion.funMoney, promotion.transactionId));
            }
        }
    }
}
