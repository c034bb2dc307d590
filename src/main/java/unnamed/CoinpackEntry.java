/*
 * One purchasable coin pack offer with its price, amount, campaign links and timing. The scheduled
 * and end times appear both as strings and as counts of seconds remaining.
 */
package unnamed;

public class CoinpackEntry
{
    public String id;
    public Double price;
    public Long twists;
    public String tier;
    public Integer campaignId;
    public Integer campaignActionId;
    public Integer promotionPercentage;
    public Integer vipBenefitPercentage;
    public Integer durationSeconds;
    public Integer customerActionId;
    public String scheduledTime;
    public Long timeToScheduledInSeconds;
    public String endTime;
    public Long timeToEndInSeconds;
}
