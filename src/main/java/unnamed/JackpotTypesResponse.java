/*
 * Parses a jackpotTypes array into BalanceTier entries. Each entry gets a balance type from
 * gameMode and a list of StakeLevel tiers from its jackpots array. Every level reads through the
 * one inherited lookup table, repointing it at each nested table in turn without restoring it. A
 * non-table entry at either level sets status state 2 and yields null.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class JackpotTypesResponse extends BaseResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new JackpotTypesResponse(data, headers, httpStatusCode);
        }
    };
    public Vector jackpotTypes;

    public JackpotTypesResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);

            if (status.isValid() && !isMissingIgnoreCase("jackpotTypes")) {
                // The vector exists whenever the key is present, even if no entry is added.
                jackpotTypes = new Vector();
                Vector arr = getVector2("jackpotTypes");
                // Each pass rechecks status; after it turns invalid, no further entries are parsed
                // or added.
                for (int i = 0; i < arr.size() && status.isValid(); i++) {
                    BalanceTier result = parseJackpotType(arr.get(i));
                    if (result != null && status.isValid()) {
                        jackpotTypes.add(result);
                    }
                }
            }
    }

    private BalanceTier parseJackpotType(Object data) {
        BalanceTier result = null;
        if (status.isValid() && data instanceof Hashtable) {
            StakeLevel levelInfo;
            // Repoints the shared lookup at this entry. After parseJackpot runs, the lookup is
            // left on the last jackpot table read.
            initValues((Hashtable) data);
            result = new BalanceTier();
            result.balanceType = BalanceType.fromString(getString2("gameMode", (String) null));
            if (!isMissingIgnoreCase("jackpots")) {
                result.tiers = new Vector<>();
                Vector arr = getVector2("jackpots");
                for (int i = 0; i < arr.size() && status.isValid(); i++) {
                    levelInfo = parseJackpot(arr.get(i));
                    if (status.isValid()) {
                        result.tiers.add(levelInfo);
                    }
                }
            }
        } else {
            // A non-table entry, or a call made while the status is already invalid, sets state 2
            // and returns null.
            status.setState(2);
        }
        return result;
    }

    private StakeLevel parseJackpot(Object data) {
        StakeLevel levelInfo = null;
        if (status.isValid() && data instanceof Hashtable) {
            initValues((Hashtable) data);
            levelInfo = new StakeLevel();
            // gameId is 0 when the key is missing.
            levelInfo.gameId = getInt("gameId", 0);
            // The increment and the max winnable amount default to null when absent.
            levelInfo.amountIncrementPerSec = getDouble("amountIncrementPerSec", (Double) null);
            levelInfo.maxWinnableAmount = getDouble("maxWinnableAmount", (Double) null);
        } else {
            status.setState(2);
        }
        return levelInfo;
    }
}
