package unnamed;

/**
 * The lobby's rewarded video allowance, as VideoAdCallback builds it from the video bonus (its
 * fields in reply order): the seconds until the next video may be watched, the coins it gives, and
 * how many videos are left.
 */
public class VideoAd {
    private final int count;
    private final long bonus;
    private final int seconds;

    public VideoAd(int seconds, long bonus, int count) {
        this.seconds = seconds;
        this.bonus = bonus;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int getRemaining() {
        return count;
    }

    public int getRemainingCount() {
        return count;
    }

    /** An allowance differs from another when its number of videos left does. */
    public int getId() {
        return count;
    }

    /** The coins the next video gives. */
    public long getTimeLeft() {
        return bonus;
    }

    /** Seconds until the next video: what the limit warning counts down. */
    public int getLimit() {
        return seconds;
    }

    public long getDurationSeconds() {
        return seconds;
    }
}
