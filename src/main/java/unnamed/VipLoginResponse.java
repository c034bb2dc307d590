/*
 * Reads the VIP tier, point counters and expiry date from a successful login response.
 */
package unnamed;

import java.util.Hashtable;

public class VipLoginResponse extends BaseResponse
{
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>()
    {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode)
        {
            return new VipLoginResponse(values, headers, statusCode);
        }
    };
    
    public VipTier vipLevel;
    public int points;
    public int pointsNeeded;
    public int pointsCurrentLevel;
    public int pointsActive;
    public String expireDate;
    
    /**
     * If the status is not OK, vipLevel and expireDate stay null and every points field stays 0.
     */
    private VipLoginResponse(Hashtable values, Hashtable headers, int statusCode)
    {
        super(values, headers, statusCode);
        if (this.status.isOk())
        {
            // The tier string is read with a null default and handed to VipTier.fromString for
            // conversion.
            this.vipLevel = VipTier.fromString(this.getString2("vipLevel", null));
            this.points = this.getInt("points", 0);
            this.pointsNeeded = this.getInt("pointsNeeded", 0);
            this.pointsCurrentLevel = this.getInt("pointsCurrentLevel", 0);
            this.pointsActive = this.getInt("pointsActive", 0);
            this.expireDate = this.getString2("expireDate", null);
        }
    }
}
