/*
 * Reasons a player can be blocked, each tied to a hyphenated lowercase string. toString and
 * fromString convert in both directions.
 */
package unnamed;

public enum BlockReason
{
    EMAIL_NOT_CONFIRMED("email-not-confirmed"),
    GTC_NOT_ACCEPTED("gtc-not-accepted"),
    FUN_MONEY_APP("fun-money-app"),
    FUN_MONEY_PLAYER("fun-money-player"),
    FUN_MONEY_COUNTRY("fun-money-country");
    
    private final String value;
    
    BlockReason(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return this.value;
    }
    
    /**
     * Scans all reasons and returns the first whose string matches without regard to case. For
     * example, "GTC-NOT-ACCEPTED" gives GTC_NOT_ACCEPTED. Null or unknown input returns null.
     */
    public static BlockReason fromString(String desc)
    {
        BlockReason result = null;
        if (desc != null)
        {
            for (BlockReason reason : BlockReason.values())
            {
                if (desc.equalsIgnoreCase(reason.toString()))
                {
                    result = reason;
                    break;
                }
            }
        }
        
        return result;
    }
}
