/*
 * Pairs a balance type with its stake levels, which are kept in a synchronized Vector.
 */
package unnamed;

import java.util.Vector;

public class BalanceTier
{
    public BalanceType balanceType;
    public Vector<StakeLevel> tiers;
}
