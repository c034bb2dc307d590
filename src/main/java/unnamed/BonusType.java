/*
 * Lists bonus kinds, each paired with the label that toString returns and fromString matches.
 * name() and toString() therefore differ: for example, COINPACK.name() is COINPACK, while
 * toString() returns CoinPack.
 */
package unnamed;

public enum BonusType
{
	DEPOSIT_BONUS("DepositBonus"),
	VOUCHER("Voucher"),
	INFO_MAIL("InfoMail"),
	COINPACK("CoinPack"),
	TIMED_COINPACK("TimedCoinPack"),
	FIXED_CLAIMABLE_BONUS("FixedClaimableBonus"),
	LEVEL_SCALEABLE_CLAIMABLE_BONUS("LevelScaleableClaimableBonus"),
	MAX_BET_CLAIMABLE_BONUS("MaxBetClaimableBonus"),
	FREE_SPINS("FreeSpins");
	
    private final String label;

    private BonusType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
    /**
     * Scans the constants in order and compares labels ignoring case, so timedcoinpack gives
     * TIMED_COINPACK. Null or an unknown label gives null.
     */
    public static BonusType fromString(String text) {
        if(text != null) {
            for(BonusType bt : BonusType.values()) {
                if(text.equalsIgnoreCase(bt.toString())) {
                    return bt;
                }
            }
        }
        return null;
    }
}
