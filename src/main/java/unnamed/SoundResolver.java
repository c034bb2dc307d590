package unnamed;

import android.media.SoundPool;

public interface SoundResolver {
    /**
     *
     * @param soundPool must provide a soundPool
     */
    public int playSound(SoundPool soundPool, int baseResId);

    /**
     * AndroidAudioPlayer treats results of zero or below as no resource.
     */
    public int getResourceId(int id);
}
