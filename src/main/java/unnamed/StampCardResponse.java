/*
 * Reads the stamp card state on an ok status: collected and required stamp counts, the bonus
 * amount, seconds until it ends and the expireAt string. The four numbers default to 0 when absent
 * or when the status failed, and expireAt to null.
 */
package unnamed;

import java.util.Hashtable;

public class StampCardResponse extends BaseResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new StampCardResponse(response, headers, statusCode);
        }
    };

    public long collectedStamps;
    public long requiredStamps;
    public long bonusAmount;
    public long timeToEndInSeconds;
    public String expireAt;

    public StampCardResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
        if (status.isOk()) {
            collectedStamps = getLong("collectedStamps", 0L);
            requiredStamps = getLong("requiredStamps", 0L);
            bonusAmount = getLong("bonusAmount", 0L);
            timeToEndInSeconds = getLong("timeToEndInSeconds", 0L);
            expireAt = getString2("expireAt", (String) null);
        }
    }
}
