/*
 * Reward states tied to lowercase strings, with toString and a case-insensitive fromString.
 */
package unnamed;

public enum RewardStatus
{
    WAITING("waiting"), COLLECTIBLE("collectible");

    private final String value;

    RewardStatus(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return this.value;
    }

    /**
     * Returns the matching status, or null when the input is null or unknown. For example,
     * "Collectible" gives COLLECTIBLE.
     */
    public static RewardStatus fromString(String desc)
    {
        RewardStatus result = null;
        if (desc != null)
        {
            for (RewardStatus candidate : RewardStatus.values())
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
