/*
 * Read-only snapshot of a user's VIP state: rank tier, level, title, points to the next level and
 * a bonus amount. All are set once in the constructor and exposed through getters with no setters.
 */
package unnamed;

public class VipStatus {

    private RankTier rank;
    private int level;
    private String title;
    private int pointsToNext;
    private int bonusAmount;


    public VipStatus(RankTier rank, int level, String title, int pointsToNext, int bonusAmount) {
        this.rank = rank;
        this.level = level;
        this.title = title;
        this.pointsToNext = pointsToNext;
        this.bonusAmount = bonusAmount;
    }


    public RankTier getRank() {
        return rank;
    }


    public int getLevel() {
        return level;
    }


    public String getTitle() {
        return title;
    }


    public int getPointsToNext() {
        return pointsToNext;
    }


    public int getBonusAmount() {
        return bonusAmount;
    }
}
