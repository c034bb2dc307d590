/*
 * Response to the timed coinpacks request that adds no fields or logic beyond
 * CoinpackListResponse; FACTORY builds it from body, headers and status code.
 */
package unnamed;

import java.util.Hashtable;

public class TimedCoinpacksResponse extends CoinpackListResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new TimedCoinpacksResponse(response, headers, statusCode);
        }
    };

    public TimedCoinpacksResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
    }
}
