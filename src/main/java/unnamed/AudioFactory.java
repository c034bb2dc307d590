/*
 * Picks the audio implementation for one of two backends. createPlayer builds the player and
 * createSound builds the matching sound wrapper. play hands a file to the player of whichever
 * backend AudioPlayer last recorded. Sounds passed to play must come from createSound with that
 * same backend, since each branch casts to its own sound type.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

public class AudioFactory {
    public enum AudioBackend {
        MEDIAPLAYER,
        BASSAUDIO
    }

    public static EventScheduler createPlayer(Context context, AudioBackend backend, boolean useThread) {
        switch (backend) {
            case MEDIAPLAYER:
                return new MediaPlayerSoundPlayer(context, useThread, backend);
            case BASSAUDIO:
                return new BassPlayer(context, useThread, backend);
            default:
                return null;
        }
    }

    public static TimedEvent createSound(AudioBackend backend, Object source) {
        switch (backend) {
            case MEDIAPLAYER:
                return new JavaSound(source);
            case BASSAUDIO:
                return new BassSound(source);
            default:
                return null;
        }
    }

    public static void play(String filename, Object sound, AudioFormats.AudioFileInfo fi) throws IOException {
        // If no AudioPlayer has been constructed yet, getBackend() returns null and switching on
        // it throws NullPointerException.
        switch (AudioPlayer.getBackend()) {
            case MEDIAPLAYER:
                MediaPlayerSoundPlayer.getInstance().playSound(filename, (JavaSound) sound, fi);
                return;
            case BASSAUDIO:
                BassPlayer.getInstance().playSound(filename, (BassSound) sound, fi);
                return;
            default:
                return;
        }
    }
}
