package unnamed;

/**
 * One entry of the video bonuses reply: videos still available, the coins the next video gives and
 * the seconds until the next video may be watched.
 */
public class VideoBonus {
    /** Videos still available (numVideosAvailable). */
    public final int placement;
    /** Coins for the next video (nextBonusValue). */
    public final long reward;
    /** Seconds until the next video is available (nextVideoAvailableInSeconds). */
    public final int interval;

    public VideoBonus(int nextVideoAvailableInSeconds, long nextBonusValue, int numVideosAvailable) {
        this.placement = numVideosAvailable;
        this.reward = nextBonusValue;
        this.interval = nextVideoAvailableInSeconds;
    }
}
