/*
 * Response to collecting the timed bonus: on an ok status it reads awardedBonusAmount as a Long,
 * which stays null when the field is absent or the status failed.
 */
package unnamed;

import java.util.Hashtable;

public class TimeBonusCollectResponse extends BaseResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new TimeBonusCollectResponse(response, headers, statusCode);
        }
    };

    public Long awardedBonusAmount;

    public TimeBonusCollectResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
        if (status.isOk()) {
            awardedBonusAmount = getLong("awardedBonusAmount", (Long) null);
        }
    }
}
