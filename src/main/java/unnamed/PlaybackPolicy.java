package unnamed;

/**
 * AndroidAudioPlayer checks isPlayable for streams and isAutoResumable for pooled sounds.
 */
public interface PlaybackPolicy {
    public boolean isAutoResumable();
    public boolean isPlayable();

    /** The video ad's names: music streams are paused when music plays, sounds auto-paused when sound is on. */
    default boolean needsStreamPause() { return isPlayable(); }

    default boolean needsAutoPause() { return isAutoResumable(); }
}
