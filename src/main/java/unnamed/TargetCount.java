/*
 * State message pairing a CampaignMessage target with an int count, both final, built by the
 * constructor or of.
 */
package unnamed;

public class TargetCount extends StateMessage {
    public final CampaignMessage target;
    public final int count;

    public TargetCount(CampaignMessage target, int count) {
        this.target = target;
        this.count = count;
    }

    public static TargetCount of(CampaignMessage target, int count) {
        return new TargetCount(target, count);
    }
}
