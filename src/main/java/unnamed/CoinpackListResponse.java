package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public abstract class CoinpackListResponse extends BaseResponse {

    public Vector<CoinpackEntry> coinpacks;

    protected CoinpackListResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (status.isSuccessful()) {
            // The list is created only on success. On failure, coinpacks stays null.
            coinpacks = new Vector<CoinpackEntry>();
            // A missing coinpacks key gives an empty list, not an error.
            if(!isMissingIgnoreCase("coinpacks")) {
                final Vector itemsList = getVector2("coinpacks");
                // The loop stops at the first entry that fails and keeps the entries already
                // added.
                for (int index = 0; index < itemsList.size() && status.isSuccessful(); index++) {
                    CoinpackEntry item = parseCoinpack(itemsList.get(index));
                    if (item != null && status.isSuccessful()) {
                        coinpacks.add(item);
                    }
                }
            }
        }
    }

    protected CoinpackEntry parseCoinpack(Object entry) {
        
        CoinpackEntry item = null;
        if (status.isSuccessful() && entry instanceof Hashtable) {
            Hashtable hash = (Hashtable)entry;
            // From here on the getters read this entry's table, and they stay pointed at it after
            // the loop.
            initValues(hash);
            item = new CoinpackEntry();
            item.title = getString2("id");
            item.amount = getDouble("price", (Double)null);
            item.timestamp = getLong("twists", (Long)null);
            item.position = getInt2("durationSeconds", (Integer)null);
            item.currencyCode = getString2("tier");
            item.maxLevel = getInt2("promotionPercentage", (Integer)null);
            item.rank = getInt2("vipBenefitPercentage", (Integer)null);
            item.quantity = getInt2("campaignId", (Integer)null);
            item.minLevel = getInt2("campaignActionId", (Integer)null);
            item.score = getInt2("CustomerActionId", (Integer)null);
            item.message = getString2("scheduledTime", (String)null);
            item.description = getString2("endTime", (String)null);
            item.expiryTime = getLong("timeToScheduledInSeconds", (Long)null);
            item.updatedTime = getLong("timeToEndInSeconds", (Long)null);
            
        } else {
            // A non-table entry or an earlier failure sets error code 2, which ends the caller's
            // loop.
            status.setErrorCode(2);
        }
        return item;
    }
}
