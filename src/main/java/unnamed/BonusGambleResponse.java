/*
 * Reads a bonus-gamble result on success: the offered values, the winning index and twists, the
 * streak counter with its per-day values, and the VIP percentage. On failure it sets error code 2
 * and leaves every field at its default.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class BonusGambleResponse extends BaseResponse {

    /**
     * Boxed and object fields stay null when their key is missing, so callers can tell absent from
     * zero.
     */
    public Vector bonusGambleValues;
    public Integer winningIndex;
    public Long winningTwists;
    public Integer streakDaysCounter;
    public Hashtable streakDaysValues;
    public int vipBenefitPercentage;

    public BonusGambleResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (status.isSuccessful()) {
            bonusGambleValues = getVector2("bonusGambleValues", (Vector)null);
            winningIndex = getInt2("winningIndex", (Integer)null);
            winningTwists = getLong("winningTwists", (Long)null);
            streakDaysCounter = getInt2("streakDaysCounter", (Integer)null);
            streakDaysValues = getHashtable("streakDaysValues", (Hashtable)null);
            // Unlike the other fields, this one is a primitive and falls back to 0 when missing.
            vipBenefitPercentage = getInt("vipBenefitPercentage", 0);
        } else {
            status.setErrorCode(2);
        }
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new BonusGambleResponse(hash, responseHash, statusCode);
        }
    };

}
