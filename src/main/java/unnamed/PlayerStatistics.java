package unnamed;

public class PlayerStatistics {
    public Boolean funEnabled;
    public Boolean bonusEnabled;
    public String label;

    /**
     * label is left out of this text; only the two flags appear.
     */
    public String toString() {
        return "PlayerStatistics - fun: " + this.funEnabled + " bonus: " + this.bonusEnabled;
    }
}
