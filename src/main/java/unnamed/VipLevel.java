package unnamed;

/**
 * What one VIP rank gives, from the CMS VIP benefits (see VipBackendUseCases): the points needed
 * (made cumulative by VipBadges.recalculateVipTotals) and the percentages and intervals of its bonuses.
 */
public class VipLevel {
    private int points;
    private final int timeBonusMult;
    private final int timeBonusInterval;
    private final int videoAdsStack;
    private final int videoAdsInterval;
    private final int dailyBonusMult;
    private final int shopBonusMult;

    public VipLevel(int points, int timeBonusMult, int timeBonusInterval, int videoAdsStack, int videoAdsInterval,
                    int dailyBonusMult, int shopBonusMult) {
        this.points = points;
        this.timeBonusMult = timeBonusMult;
        this.timeBonusInterval = timeBonusInterval;
        this.videoAdsStack = videoAdsStack;
        this.videoAdsInterval = videoAdsInterval;
        this.dailyBonusMult = dailyBonusMult;
        this.shopBonusMult = shopBonusMult;
    }

    public int getPoints() {
        return points;
    }

    /** Points a player needs for this rank. */
    public int getRequiredPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getTimeBonusMult() {
        return timeBonusMult;
    }

    /** Minutes between time bonuses. */
    public int getTimeBonusInterval() {
        return timeBonusInterval;
    }

    public int getVideoAdsStack() {
        return videoAdsStack;
    }

    public int getVideoAdsInterval() {
        return videoAdsInterval;
    }

    public int getDailyBonusMult() {
        return dailyBonusMult;
    }

    /** The daily bonus confirmation shows this as the VIP extra of the daily bonus, in percent. */
    public int getBonusAmount() {
        return dailyBonusMult;
    }

    public int getShopBonusMult() {
        return shopBonusMult;
    }
}
