package unnamed;

/**
 * gameId is primitive, while the amounts are boxed and may be null.
 */
public class StakeLevel
{
    public int gameId;
    public Double amountIncrementPerSec;
    public Double maxWinnableAmount;
}
