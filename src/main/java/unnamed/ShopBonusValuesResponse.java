/*
 * Reads the shop bonus timing on an ok status: interval in minutes, milliseconds until the next
 * bonus, its availability and the bonus value. Numeric fields default to 0 when absent, so a real
 * 0 cannot be told from a missing value.
 */
package unnamed;

import java.util.Hashtable;

public class ShopBonusValuesResponse extends BaseResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new ShopBonusValuesResponse(response, headers, statusCode);
        }
    };

    public int shopBonusIntervalInMinutes;
    public long nextShopBonusAvailableInMilliseconds;
    public RewardStatus nextBonusAvailability;
    public long shopBonusValue;

    public ShopBonusValuesResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
        if (status.isOk()) {
            shopBonusIntervalInMinutes = getInt("shopBonusIntervalInMinutes", 0);
            nextShopBonusAvailableInMilliseconds = getLong("nextShopBonusAvailableInMilliseconds", 0L);
            // The body key is availabilityNextBonus; a missing key passes null to
            // RewardStatus.fromString, whose handling of null decides the field.
            nextBonusAvailability = RewardStatus.fromString(getString2("availabilityNextBonus", (String) null));
            shopBonusValue = getLong("shopBonusValue", 0L);
        }
    }
}
