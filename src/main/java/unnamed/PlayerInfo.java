/*
 * One pool slot of MediaPlayerSoundPlayer. It holds the slot's MediaPlayer and the sound it plays,
 * the start, loop and end positions, volume and pan, and a main-thread Handler that drives timed
 * ends and loops. init binds the slot to a player, setDataSource opens the sound and setPrepared
 * marks it ready. start then runs the seek, play, loop and end logic and hands the slot back
 * through the parent's returnPlayer. cleanup2 resets the slot for reuse, and the slot counts as
 * busy while hasPlayer is true.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class PlayerInfo {
    /**
     * hasPlayer tests this field, and init fills it; cleanup2 and release set it back to null.
     */
    MediaPlayer player = null;
    /**
     * Static, so it is shared by every slot; it gates their diagnostic logs.
     */
    public static boolean debug = false;
    private float masterVolume;
    /**
     * Bound to the main looper in init; scheduleNext posts timed callbacks on it, and cleanup2
     * cancels them.
     */
    private Handler handler;
    /**
     * Read by isPrepared and written by setPrepared; cleanup2 releases the MediaPlayer only while
     * this is true and then clears it.
     */
    private boolean ownsPlayer = false;
    /**
     * elapsedRealtime ms of the last start request, or -1 when unset; canPlay skips slots at -1.
     */
    private long lastPlayTime = -1;

    public void setLastPlayTime(long playTime)
    {
            this.lastPlayTime = playTime;
    }
    public long getLastPlayTime()
    {
            return this.lastPlayTime;
    }

    private JavaSound sound = null;

    /**
     * Positions are milliseconds as passed to seekTo and postDelayed. An end of 0 means none, and
     * a loop point of 0 or more counts as looping.
     */
    private double startPosition;
    /**
     * Per-sound level on a 0 to 100 scale, later divided by 100 in the channel gains.
     */
    private int volumeLevel;
    /**
     * Ranges from -1 to 1: positive values attenuate the left channel and negative values the
     * right.
     */
    private double pan;
    private double endPosition;
    private double loopPosition;
    /**
     * Set once startLooping has run, so later seeks and timings use the loop point instead of the
     * start.
     */
    private boolean looped;

    /**
     * Idle defaults: full level and master gain, centred pan, all positions 0 and no play time.
     */
    public PlayerInfo()
    {
            lastPlayTime = -1;
            pan = 0;
            volumeLevel = 100;
            masterVolume = 1;

            startPosition = 0;
            loopPosition = 0;
            endPosition = 0;
            looped = false;
    }

    /**
     * Binds this slot to a new MediaPlayer and to the request's values. The Handler is created on
     * the context's main looper, so timed callbacks run on the main thread. The sound is cast to
     * JavaSound.
     */
    public void init(Context context, MediaPlayer player, TimedEvent sound, int volume, double panning, double startp, double finishp, double loopp) {
            this.handler = new Handler(context.getMainLooper());
            this.player = player;
            this.sound = (JavaSound)sound;
            this.volumeLevel = volume;
            this.pan = panning;
            this.startPosition = startp;
            this.endPosition = finishp;
            this.loopPosition = loopp;
    }

    /**
     * Updates every value except the start position, which a reused slot keeps from init.
     */
    public void setParams(int volume, double panning, double finishp, double loopp)
    {
            this.volumeLevel = volume;
            this.pan = panning;
            this.endPosition = finishp;
            this.loopPosition = loopp;
    }

    /**
     * Resets the slot for reuse. It stops a playing player and releases it only if prepared, then
     * clears timing and looping. It cancels pending Handler callbacks so a scheduled loop or end
     * cannot fire for the slot's next owner. Finally it removes the sound from the given playing
     * map under that map's lock.
     */
    public void cleanup2(HashMap<JavaSound, PlayerInfo> playing) {
            if (player != null)
            {
                    try
                    {
                            // isPlaying can throw IllegalStateException in some player states;
                            // that case is logged in debug and cleanup goes on.
                            if (player.isPlaying())
                            {
                                    player.stop();
                            }
                    } catch (IllegalStateException e)
                    {
                            if (debug)
                            {
                                    MediaPlayerSoundPlayer.log("PlayerInfo::cleanup(): Illegal State Exception");
                            }
                    }

                    if (ownsPlayer)
                    {
                            player.release();
                    }
                    player = null;
            }
            ownsPlayer = false;
            looped = false;
            lastPlayTime = -1;

            if (handler != null)
            {
                    // A null token removes every pending callback and message on this Handler.
                    handler.removeCallbacksAndMessages(null);
            }

            if (sound != null) {
                    synchronized (playing) {
                            playing.remove(sound);
                    }
                    sound = null;
            }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void setDataSource(String soundFile) {
            if (soundFile != null)
            {
                try {
                	FileInputStream fd = StorageManager.openFileDescriptor(soundFile);
                	try {
                		player.setDataSource(fd.getFD());
                	} finally {
                		fd.close();
                	}
                	return;
				} catch (IOException e) {
					// not readable from storage, fall back to the assets
				} catch (IllegalStateException e) {
					MediaPlayerSoundPlayer.log("ERROR> illegal sound state");
                	e.printStackTrace();
				}
                // open sound from assets
                AssetFileDescriptor afd = null;
                try
                {
                	afd = FileFactory.openAssetFd(soundFile);
                	player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                } catch (IOException e1) {
                	MediaPlayerSoundPlayer.log("ERROR> can't open file " + soundFile);
                	e1.printStackTrace();
                } catch (IllegalStateException e1) {
                	MediaPlayerSoundPlayer.log("ERROR> illegal sound state");
                	e1.printStackTrace();
                } finally {
                	if (afd != null) {
                		try {
                			afd.close();
                		} catch (IOException e2) {
                			// nothing more to release
                		}
                	}
                }
            } else
            {
                    if (debug)
                    {
                            MediaPlayerSoundPlayer.log("WARNING: path is null in PlayerInfo::setMediaDataSource, investigate!");
                    }
            }
    }

    /**
     * Reads ownsPlayer, which only setPrepared sets to true.
     */
    public boolean isPrepared() {
            return ownsPlayer;
    }

    public double getStartPosition() {
        return startPosition;
    }

    /**
     * Milliseconds from start to end, truncated; start 1000 and end 5000 give 4000. Callers use it
     * only when an end is set.
     */
    public long getRemainingLength()
    {
            return (long) (this.endPosition - this.startPosition);
    }
    /**
     * Milliseconds from the loop point to the end, the length of each repeat; loop 2000 and end
     * 5000 give 3000.
     */
    public long getLoopRemaining()
    {
            return (long) (this.endPosition - this.loopPosition);
    }
    public JavaSound getSound() {
            return this.sound;
    }

    /**
     * All three positions at 0 mark a plain sound, which start loops natively with
     * setLooping(true).
     */
    public boolean hasNoPositions()
    {
            return (startPosition == 0 && loopPosition == 0 && endPosition == 0);
    }
    /**
     * Any loop point of 0 or more counts as looping, so the default 0 loops; a negative value
     * marks a one-shot sound.
     */
    public boolean isLooping() {
        return loopPosition >= 0;
    }
    public boolean isLooped() {
            return looped;
    }

    /**
     * The seek-complete listener installed by start then resumes playback and schedules the next
     * repeat.
     */
    public void startLooping() {
        this.looped = true;
        seek(loopPosition);
    }

    /**
     * The value is cast to int ms; the call does nothing once the slot has been cleaned up and its
     * player or sound is null.
     */
    public void seek(double value) {
            if (player != null && this.sound != null)
            {
                if (debug && this.sound != null) {
                    MediaPlayerSoundPlayer.log("seeking to: " + value + " " + this.sound.getName() + "(s:" + this.startPosition + " r: " + this.loopPosition + " e: " + this.endPosition + ")");
                }
                player.seekTo((int) value);
            } else
            {
                    if (debug && this.sound != null) {
                            MediaPlayerSoundPlayer.log("looping sound " + this.sound.getName() + " has been stopped and cleaned up already");
                            return;
                    }
            }
    }

    public void restart() {
        seek(startPosition);
    }

    public void setPrepared(boolean prepared)
    {
            this.ownsPlayer = prepared;
    }

    // /////////////////////////////////////////
    // VOLUME CALCULATION
    // /////////////////////////////////////////

    private float computeLeftVolume() {
            // Left gain is master * level * (1 - max(0, pan)) / 100; master 1, level 80 and pan
            // 0.5 give 0.4 on the left and 0.8 on the right.
            return masterVolume * volumeLevel * (float) (1 - Math.max(0, this.pan)) / 100;
    }

    /**
     * Mirror of the left gain: only a negative pan attenuates the right channel.
     */
    private float computeRightVolume() {
            return masterVolume * volumeLevel * (float) (1 - Math.max(0, -this.pan)) / 100;
    }

    /**
     * The level is kept even without a player and is applied by the next applyVolume.
     */
    public void setVolume(int volume) {
            this.volumeLevel = volume;
            applyVolume();
    }

    public void setMasterVolumeLevel(float volume) {
            this.masterVolume = volume;
            applyVolume();
    }

    /**
     * Pushes both channel gains to the player; skipped while the slot has no player or no sound.
     */
    public void applyVolume() {
            if (this.player != null)
            {
                    if (sound != null)
                    {
                            float volLeft = computeLeftVolume();
                            float volRight = computeRightVolume();
                            if (player != null)
                            {
                                    player.setVolume(volLeft, volRight);
                            }
                    }
            }
    }

    /**
     * Frees the MediaPlayer but leaves sound, flags and positions as they are, unlike cleanup2.
     */
    public void release() {
            if (player != null) {
                player.release();
                player = null;
            }
    }

    public boolean hasPlayer() {
            return player != null;
    }

    /**
     * When any position is set, installs a seek-complete listener that starts the player. If an
     * end exists, that listener schedules the next step after the loop length once looped, or
     * after the remaining length otherwise. Without an end, a completion listener loops the sound
     * or returns the slot. After that, an already looped slot seeks to its loop point and a
     * non-zero start seeks there. Otherwise the player starts at once, looping natively only when
     * all positions are 0.
     */
    public void start(final MediaPlayerSoundPlayer parent) {
            if (!hasNoPositions())
            {
                    if (player != null)
                    {
                            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                            {
                                    @Override
                                    public void onSeekComplete(MediaPlayer mp) {
                                            player.start();

                                            if (endPosition != 0) {
                                                long when;
                                                if (isLooping() && isLooped()) {
                                                    when = getLoopRemaining();
                                                } else {
                                                    when = getRemainingLength();
                                                }
                                                scheduleNext(parent, when);
                                            }
                                    }
                            });

                            // With no end point, MediaPlayer's own completion ends each pass and
                            // decides between looping and returning the slot.
                            if (endPosition == 0)
                            {
                                    final PlayerInfo self = this;
                                    // fire oncompleted listener for looped sounds (and sounds without ending automation point!)
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                                    {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                if (isLooping()) {
                                                    startLooping();
                                                } else {
                                                    parent.returnPlayer(self);
                                                }
                                            }

                                    });
                            }
                    }
            }

            // With start 1000, loop 2000 and end 5000, restart seeks to 1000 and playback resumes.
            // 4000 ms later startLooping seeks to 2000, and from then on each repeat waits 3000
            // ms.
            if (isLooping() && isLooped()) {
                startLooping();
            } else if (startPosition != 0) {
                restart();
            } else {
                    if (debug && hasNoPositions())
                    {
                            MediaPlayerSoundPlayer.log("pure looping");
                    }
                    if (player != null) {
                        boolean isLooping;
                        if (hasNoPositions()) {
                            isLooping = true;
                        } else {
                            isLooping = false;
                        }
                        player.setLooping(isLooping);
                        player.start();
                        // The start is 0 on this path, so the remaining length equals the end
                        // position.
                        if (endPosition != 0) {
                            long when = getRemainingLength();
                            scheduleNext(parent, when);
                        }
                    }
            }
    }

    /**
     * After when ms, on the main thread, the slot loops back or is returned to the pool; a delay
     * of 0 does the same at once on the calling thread.
     */
    private void scheduleNext(final MediaPlayerSoundPlayer parent, double when) {
        if (when != 0) {
            if (debug && sound != null) {
                    MediaPlayerSoundPlayer.log("Handler callback start: " + sound.getName() + " (when: " + when + ")");
            }
            final PlayerInfo self = this;
            handler.postDelayed(new Runnable()
            {
                    @Override
                    public void run() {
                        if (isLooping()) {
                            startLooping();
                        } else {
                            if (debug && sound != null)
                            {
                                    MediaPlayerSoundPlayer.log("Handler callback finished: " + sound.getName());
                            }
                            parent.returnPlayer(self);
                        }
                    }
            }, (long) when);
        } else {
            if (isLooping()) {
                startLooping();
            } else {
                parent.returnPlayer(this);
            }
        }
    }


}
