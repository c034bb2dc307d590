/*
 * On success it reads the awarded amount and the new balance; on failure it sets error code 2.
 */
package unnamed;

import java.util.Hashtable;

public class DailyBonusCollectResponse extends BaseResponse {
    
    /**
     * Boxed, so both fields stay null when a key is missing or the status failed, unlike the
     * primitive balance in other responses.
     */
    public Long awardedBonusAmount;
    public Long newBalance;
    
    public DailyBonusCollectResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (this.status.isSuccessful()) {
            awardedBonusAmount = getLong("awardedBonusAmount", (Long)null);
            newBalance = getLong("newBalance", (Long)null);
        } else {
            this.status.setErrorCode(2);
        }
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new DailyBonusCollectResponse(hash, responseHash, statusCode);
        }
    };

}
