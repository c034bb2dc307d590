/*
 * Base class for a playback engine that keeps the most recently constructed player and its backend
 * in static fields, which AudioFactory.play reads to route sounds. The context is held weakly, and
 * delayed actions are posted to the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class AudioPlayer extends EventScheduler {
    public static boolean enabled = true;
    private static AudioPlayer instance;
    private static AudioFactory.AudioBackend backend;
    private WeakReference<Context> contextRef;

    public abstract void playSound(Context context, String filename, AudioSource audioSource, AudioFormats.AudioFileInfo audioFileInfo) throws IOException;

    protected abstract void release();

    public AudioPlayer(Context context, boolean async, AudioFactory.AudioBackend backend) {
        this.contextRef = new WeakReference<>(context);
        // Each construction overwrites the shared instance and backend, so only the latest player
        // is reachable through getInstance.
        instance = this;
        AudioPlayer.backend = backend;
    }

    protected Context getContext() {
        if (this.contextRef == null) {
            return null;
        }
        // May be null once the referenced context has been garbage-collected; the three-argument
        // playSound passes that value on unchanged.
        return this.contextRef.get();
    }

    public static AudioFactory.AudioBackend getBackend() {
        return backend;
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void playSound(String filename, AudioSource currentSound, AudioFormats.AudioFileInfo fi) throws IOException {
        playSound(getContext(), filename, currentSound, fi);
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance.release();
        }
    }

    @Override
    protected void dispatchAction(GuardedRunnable action, int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delay);
    }
}
