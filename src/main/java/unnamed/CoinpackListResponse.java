/*
 * Base for responses that carry a coinpacks list; on success it fills coinpacks with one
 * CoinpackEntry per hashtable entry. parseCoinpack points the inherited getters at each entry with
 * initValues and reads the fields from it, so afterwards the getters stay on the last entry
 * parsed. When the status has failed, coinpacks stays null.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public abstract class CoinpackListResponse extends BaseResponse {

    public Vector<CoinpackEntry> coinpacks;

    protected CoinpackListResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (status.isSuccessful()) {
            // Created before the key check, so a successful response without coinpacks gives an
            // empty vector rather than null.
            coinpacks = new Vector<CoinpackEntry>();
            if(!isMissingIgnoreCase("coinpacks")) {
                final Vector itemsList = getVector2("coinpacks");
                // The loop ends once the status stops being successful; entries added before that
                // are kept.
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
        // Entries that are not hashtables, or that come after a failure, set error code 2 and
        // return null.
        if (status.isSuccessful() && entry instanceof Hashtable) {
            Hashtable hash = (Hashtable)entry;
            initValues(hash);
            item = new CoinpackEntry();
            // id and tier are read without an explicit default; the remaining fields are null when
            // their key is missing.
            item.id = getString2("id");
            item.price = getDouble("price", (Double)null);
            item.twists = getLong("twists", (Long)null);
            item.durationSeconds = getInt2("durationSeconds", (Integer)null);
            item.tier = getString2("tier");
            item.promotionPercentage = getInt2("promotionPercentage", (Integer)null);
            item.vipBenefitPercentage = getInt2("vipBenefitPercentage", (Integer)null);
            item.campaignId = getInt2("campaignId", (Integer)null);
            item.campaignActionId = getInt2("campaignActionId", (Integer)null);
            item.customerActionId = getInt2("CustomerActionId", (Integer)null);
            item.scheduledTime = getString2("scheduledTime", (String)null);
            item.endTime = getString2("endTime", (String)null);
            item.timeToScheduledInSeconds = getLong("timeToScheduledInSeconds", (Long)null);
            item.timeToEndInSeconds = getLong("timeToEndInSeconds", (Long)null);
            
        } else {
            status.setErrorCode(2);
        }
        return item;
    }
}
