package unnamed;

/**
 * AndroidAudioPlayer checks isPlayable for streams and isAutoResumable for pooled sounds.
 */
public interface PlaybackPolicy {
    public boolean isAutoResumable();
    public boolean isPlayable();
}
