/*
 * Builds bet limits from a Hashtable body.
 */
package unnamed;

import java.util.Hashtable;

public class BetLimitsResponse extends BaseResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new BetLimitsResponse(data, headers, httpStatusCode);
        }
    };

    public Integer minBet;
    public Integer maxBet;

    private BetLimitsResponse(Hashtable data, Hashtable headers, int sc) {
        super(data, headers, sc);

            // An invalid status leaves both limits null; with a valid status, a missing key yields
            // the null default.
            if (status.isValid()) {
                minBet = getInt2("minBet", (Integer) null);
                maxBet = getInt2("maxBet", (Integer) null);
            }
    }
}
