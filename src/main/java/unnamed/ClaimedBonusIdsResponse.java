/*
 * Reads newBalance (0 if missing) and the claimedBonusIds list from a claim response. IDs are kept
 * only when they are Double values, and they are truncated to int. A failed status or a missing
 * list sets error code 2, and balance may already be set at that point.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ClaimedBonusIdsResponse extends BaseResponse {

    public long balance;
    public List<Integer> claimedBonusIds = new ArrayList<Integer>();

    public ClaimedBonusIdsResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (status.isSuccessful()) {
            balance = getLong("newBalance", 0L);
            final Vector ids = getVector2("claimedBonusIds");
            // The status is checked again because reading newBalance may have failed it.
            if (status.isSuccessful() && ids != null) {
                for (Object id : ids) {
                    // Non-Double entries are skipped without error; 12.0 becomes 12, and 12.7 also
                    // becomes 12.
                    if (id instanceof Double) {
                        int temp = (int)((Double)id).doubleValue();
                        claimedBonusIds.add(temp);
                    }
                    
                }
            } else {
                status.setErrorCode(2);
            }
        } else {
            status.setErrorCode(2);
        }
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new ClaimedBonusIdsResponse(hash, responseHash, statusCode);
        }
    };

}
