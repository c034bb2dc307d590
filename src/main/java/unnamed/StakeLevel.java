package unnamed;

/**
 * level is primitive, while the stake bounds are boxed and may be null.
 */
public class StakeLevel
{
    public int level;
    public Double minStake;
    public Double maxStake;
}
