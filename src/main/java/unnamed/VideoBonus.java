package unnamed;

/**
 * One entry of VideoBonusesResponse, kept in the order the response reads it.
 */
public class VideoBonus {
    public final int placement;
    public final long reward;
    public final int interval;

    public VideoBonus(int placement, long reward, int interval) {
        this.placement = placement;
        this.reward = reward;
        this.interval = interval;
    }
}
