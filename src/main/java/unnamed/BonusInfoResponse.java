/*
 * On success it reads a single bonus's id (0 if missing), value (0 if missing) and bonusType (null
 * if missing); on failure it sets error code 2.
 */
package unnamed;

import java.util.Hashtable;

public class BonusInfoResponse extends BaseResponse {

    public int id;
    public long value;
    public String bonusType;

    public BonusInfoResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (this.status.isSuccessful()) {
            id = getInt2("id", 0);
            value = getLong("value", 0L);
            // bonusType is kept as the raw string, with no conversion to a CampaignType.
            bonusType = getString2("bonusType", (String)null);
        } else {
            this.status.setErrorCode(2);
        }
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new BonusInfoResponse(hash, responseHash, statusCode);
        }
    };

}
