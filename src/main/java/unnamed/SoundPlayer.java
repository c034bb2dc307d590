package unnamed;

public interface SoundPlayer {

    /**
     * Play a volume or effect asset.
     * @param resId must be processed in the platform class
     */
    public void play(int resId);
    public void playStream(int resId, double left, double right, boolean repeat);
    public void stopStream(int resId);

    /**
     * In AndroidAudioPlayer, true resumes pooled sounds and false pauses them.
     */
    public void setAutoPaused(boolean autoPaused);

    /**
     * true starts every stream; false pauses those playing.
     */
    void pauseStreams(boolean resume);

    /**
     * Provide panning or left/right volume setup.
     * @param resId is used to retrieve the volume file
     */
    public void setVolume(int resId, double left, double right);

    public void resumeIfAllowed();

    /**
     * Remove the resource from the playback pool.
     * @param resId must be processed in the platform class
     */
    public void unloadSound(int resId);

    void releaseFocus();
}
