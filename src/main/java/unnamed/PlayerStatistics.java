/*
 * Holder of nullable player flags and a label, with a short text form.
 */
package unnamed;

public class PlayerStatistics {
    public Boolean funEnabled;
    public Boolean bonusEnabled;
    public Boolean payingPlayerWithRevenue;
    public Boolean payingPlayerWithNoRevenue;
    public Boolean virtualGoodsPlayer;
    public Boolean vgcActive;
    public Boolean vgcLifeTime;
    public Boolean vgcHighRoller;
    public String label;

    /**
     * Only the fun and bonus flags appear; flags that were never set print as null.
     */
    public String toString() {
        return "PlayerStatistics - fun: " + this.funEnabled + " bonus: " + this.bonusEnabled;
    }
}
