/*
 * Balance kinds, each tied to a capitalized string. toString returns that string and fromString
 * turns it back into a constant.
 */
package unnamed;

public enum BalanceType
{
    FREE("Free"),
    FUN("Fun"),
    CASH("Cash"),
    GAME_CREDITS("GameCredits");
    
    private final String value;
    
    BalanceType(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return this.value;
    }
    
    /**
     * Compares against each constant's string and ignores case, so "gamecredits" resolves to
     * GAME_CREDITS. Null input or a string with no match gives null.
     */
    public static BalanceType fromString(String desc)
    {
        BalanceType result = null;
        if (desc != null)
        {
            for (BalanceType candidate : BalanceType.values())
            {
                if (desc.equalsIgnoreCase(candidate.toString()))
                {
                    result = candidate;

                    break;
                }
            }
        }
        
        return result;
    }

}
