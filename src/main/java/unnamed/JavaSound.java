/*
 * An AudioSource for MediaPlayer playback whose length is measured once. loadDuration opens the
 * named file, or the asset of the same name if no file descriptor was obtained, and prepares a
 * temporary MediaPlayer synchronously. It stores that player's duration in info.size, and getTime
 * reports that value, or -1 until info exists. Equality first requires the other object to be a
 * JavaSound and then defers to AudioSource.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;
import java.io.IOException;

public class JavaSound extends AudioSource
{
        /**
         * index takes the current value of count, and count then goes up by one, so instances are
         * numbered in creation order.
         */
        public JavaSound(Object path)        
        {
                super(path);
                index = count++;
        }        
        
        /**
         * A non-JavaSound is refused before AudioSource's comparison runs, so this equals never
         * accepts a plain AudioSource.
         */
        @Override
        public boolean equals(Object sound) {
                if (!(sound instanceof JavaSound)) return false;
                return super.equals(sound);
        }

        /**
         * Measures the duration with a throwaway MediaPlayer that is released at the end; open and
         * prepare errors are logged or printed and leave info as it was.
         */
        @TargetApi(Build.VERSION_CODES.CUPCAKE)
        public void loadDuration() {
            MediaPlayer player = new MediaPlayer();
            
            FileDescriptor fd = null;
            try {
                fd = FileFactory.getFileDescriptor(name);
                try {
                    player.setDataSource(fd);
                } finally {
                    // The descriptor is this caller's copy; the player keeps its own.
                    if (fd != null) Os.close(fd);
                }
            } catch (IOException | ErrnoException e) {
                LogFacade.info("ERROR> can't fetch duration for file " + name);
            }
            // fd is still null only when FileFactory gave no descriptor; in that case the asset
            // with the same name is used as the source instead.
            if (fd == null) {
                    // read asset
                    try
                    {
                            AssetFileDescriptor afd = FileFactory.openAssetFd(name);
                            try {
                                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                            } finally {
                                afd.close();
                            }
                    } catch (IOException e)
                    {
                    	LogFacade.info("ERROR> can't fetch duration for file " + name);
                    }                
            }
            
            try
            {
                    // prepare blocks until the source is ready, so getDuration returns a real
                    // value right after it.
                    player.prepare();
                    // An info already attached through setInfo is kept untouched; only a missing
                    // one is created and filled with the duration in milliseconds.
                    if (info == null)
                    {
                            info = new AudioFormats.AudioFileInfo();
                            info.size = player.getDuration();
                    }
            } catch (IllegalStateException e)
            {
                    e.printStackTrace();
            } catch (IOException e1)
            {
                    e1.printStackTrace();
            }
            player.release();
        }

    /**
     * Returns the stored size, which is the duration in ms when loadDuration filled it, or -1 when
     * no info exists yet.
     */
    @Override
	public double getTime() {
                if (debug)
                {
                	MediaPlayerSoundPlayer.log("Get length for Sound: " + name);
                	if (info != null)
                	{
                		MediaPlayerSoundPlayer.log("Info.duration: " + info.size);
                	}
                }
                if (info != null) {
                    return info.size;
                } else {
                	return -1;
                }
        }
}
