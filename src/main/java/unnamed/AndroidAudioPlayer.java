/*
 * Plays short effects through a SoundPool and longer tracks through MediaPlayer instances, gating
 * both on audio focus and a PlaybackPolicy. Effects start through the SoundResolver. setVolume
 * queues a left/right pair under the id the resolver returns, and onLoadComplete plays the sample
 * with that pair once the pool reports it loaded. Streams are created lazily in playStream and
 * cached until stopStream releases them. initFocus must run first, because requestFocus returns
 * false while audioManager is null. The focus listener and requestFocus share the focus flags
 * under lock and pause or resume the pool and the streams as focus changes.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Pair;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class AndroidAudioPlayer implements SoundPool.OnLoadCompleteListener, SoundPlayer {

    private static final float FLOAT_VOLUME_MAX = 1.0f;
    private static final float FLOAT_VOLUME_MIN = 0.0f;
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;

    /**
     * Guards delayedFocus, pausedByFocus and focusGranted, which both the focus listener and
     * requestFocus write.
     */
    final Object lock = new Object();
    private final PlaybackPolicy policy;
    /**
     * Set when a focus request comes back delayed, so the later AUDIOFOCUS_GAIN callback knows to
     * resume playback.
     */
    boolean delayedFocus = false;
    boolean focusGranted = false;
    /**
     * Set only on a transient loss. A permanent loss clears it, so a later gain does not resume.
     */
    boolean pausedByFocus = false;

    private SoundPool soundPool;
    private WeakReference<Context> contextRef;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private SoundResolver resolver;
    /**
     * Keyed by the id returned from resolver.playSound. Each entry is consumed once, by
     * onLoadComplete.
     */
    private SparseArray<Pair<Float, Float>> pendingVolumes;
    /**
     * Keyed by the caller's stream id, not by the resolved resource id.
     */
    private SparseArray<MediaPlayer> players;

    public AndroidAudioPlayer(Context parent, SoundResolver resolver, PlaybackPolicy policy) {
        contextRef = new WeakReference<Context>(parent);
        // Up to 10 simultaneous pooled sounds on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // Load events from this pool reach onLoadComplete, which is how queued volumes get
        // applied.
        soundPool.setOnLoadCompleteListener(this);
        this.resolver = resolver;
        this.policy = policy;
        players = new SparseArray<MediaPlayer>();
        pendingVolumes = new SparseArray<>();

    }

    /**
     * The listener is only built here, not registered; requestFocus registers it with each focus
     * request.
     */
    public void initFocus() {
        audioManager = (AudioManager) contextRef.get().getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Resumes only after a delayed grant or a transient loss. For example,
                        // after AUDIOFOCUS_LOSS both flags are false, so a later gain leaves
                        // playback paused.
                        if (delayedFocus || pausedByFocus) {
                            synchronized (lock) {
                                delayedFocus = false;
                                pausedByFocus = false;
                            }
                            // Streams resume only if the policy is playable, and pooled sounds
                            // only if it is auto-resumable.
                            if (policy.isPlayable()) {
                                pauseStreams(true);
                            }
                            if (policy.isAutoResumable()) {
                                setAutoPaused(true);
                            }
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        synchronized (lock) {
                            pausedByFocus = false;
                            delayedFocus = false;
                        }
                        setAutoPaused(false);
                        pauseStreams(false);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        synchronized (lock) {
                            pausedByFocus = true;
                            delayedFocus = false;
                        }
                        setAutoPaused(false);
                        pauseStreams(false);
                        break;
                    // Pauses like a loss but leaves the flags untouched, so the next gain resumes
                    // only if an earlier flag was still set.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        setAutoPaused(false);
                        pauseStreams(false);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void releaseFocus() {
        // Null when initFocus never ran; playback is still paused below.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        setAutoPaused(false);
        pauseStreams(false);
    }

    @Override
    public void resumeIfAllowed() {
        // If focus is granted, requestFocus itself resumes streams and sounds; this method starts
        // nothing directly.
        if(policy !=null&&(policy.isPlayable()|| policy.isAutoResumable())) {
            requestFocus();
        }
    }

    @Override
    public void play(int resId) {
        playPooled(resId);
    }

    @Override
    public void stopStream(int resId) {
        // Ids without a cached player are ignored. Deleting the entry means the next playStream
        // creates a fresh player.
        if(players.indexOfKey(resId)>=0){
            MediaPlayer media = players.get(resId);
            media.stop();
            media.release();
            players.delete(resId);
        }
    }

    private int playPooled(int resId) {
        return resolver.playSound(soundPool, resId);
    }

    @Override
    public void setVolume(int streamId, double left, double right) {
        if (policy != null && policy.isAutoResumable()) {
            if (requestFocus()) {
                int pid = playPooled(streamId);
                // The right argument acts as a pan on the left level. With left 0.8 and right 0.5,
                // leftVolume gives 0.8*(1-0.5)=0.4 and rightVolume gives 0.8.
                float leftF = leftVolume(left, right);
                float rightF = rightVolume(left, right);
                Pair<Float, Float> data = new Pair<>(leftF, rightF);
                pendingVolumes.put(pid, data);
            }
        }
    }

    @Override
    public void playStream(int streamId, double left, double right, boolean repeat) {
        // Ids the resolver maps to zero or below play nothing.
        int pid = resolver.getResourceId(streamId);
        if(pid>0) {
            MediaPlayer mediaPlayer = null;
            // A reused player keeps the looping and volume set at creation; this call's left,
            // right and repeat are ignored.
            if (players.indexOfKey(streamId) >= 0) {
                LogFacade.info("AndroidAudioPlayer reuse stream with ID " + streamId);
                mediaPlayer = players.get(streamId);
            } else {
                try {
                    // A null result and an IllegalStateException both fall through to the failure
                    // log below.
                    mediaPlayer = MediaPlayer.create(contextRef.get(), pid);
                } catch (IllegalStateException ex) {
                    mediaPlayer = null;
                }
                if (mediaPlayer != null) {
                    LogFacade.info("AndroidAudioPlayer create stream with ID " + streamId);
                    mediaPlayer.setLooping(repeat);
                    mediaPlayer.setVolume(leftVolume(left, right), rightVolume(left, right));
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            LogFacade.info("E> MediaPlayer error " + what + ", " + extra);
                            // Returning false lets MediaPlayer go on to call its completion
                            // listener, if one is set.
                            return false;
                        }
                    });
                    players.put(streamId, mediaPlayer);
                } else {
                    LogFacade.info("AndroidAudioPlayer create failed for stream with ID " + streamId);
                }
            }
            if (mediaPlayer != null) {
                // The player stays cached even when it is not started here. A later
                // pauseStreams(true) will start it.
                if (policy != null && policy.isPlayable()) {
                    if (requestFocus()) {
                        mediaPlayer.start();
                    }
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public void setAutoPaused(boolean autoPaused) {
        // The argument is inverted from the call: false pauses every active pool sound and true
        // resumes them.
        if (!autoPaused) {
            soundPool.autoPause();
        } else {
            soundPool.autoResume();

        }
    }

    @Override
    public void pauseStreams(boolean resume){
        for (int i = 0; i < players.size(); i++) {
            MediaPlayer p = players.valueAt(i);
            if(!resume) {
                if (p.isPlaying()) p.pause();
            }else{
                p.start();
            }
        }
    }

    @Override
    public void unloadSound(int resId) {
    }

    private float leftVolume(double left, double right) {
        if (right > 0) return (float) (left * (1 - Math.abs(right)));
        return (float) left;
    }

    private float rightVolume(double left, double right) {
        // Mirror of leftVolume: with left 0.8 and right -0.5 this gives 0.4, and leftVolume gives
        // 0.8.
        if (right < 0) return (float) (left * (1 - Math.abs(right)));
        return (float) left;
    }

    private boolean requestFocus() {
        boolean r = false;
        if (audioManager != null) {
            int res;
            // From Android O, focus is requested for game audio and accepts delayed gain, so the
            // result can be AUDIOFOCUS_REQUEST_DELAYED; the older call passes only the music
            // stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                res = audioManager.requestAudioFocus(
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_GAME)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                        .build())
                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(focusListener)
                                .build());

            } else {
                res = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            // Resuming happens while the lock is held, so the flag update and the resume step are
            // not interleaved with focus callbacks that take the lock.
            synchronized (lock) {
                if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    focusGranted = false;
                } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    focusGranted = true;
                    if (policy.isPlayable()) {
                        pauseStreams(true);
                    }
                    if (policy.isAutoResumable()) {
                        setAutoPaused(true);
                    }
                } else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                    delayedFocus = true;
                    focusGranted = false;//will be requested later!
                }
                // A delayed grant returns false, so callers start nothing now; the listener
                // resumes playback on the later gain.
                r = res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }
        }
        return r;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Only ids queued by setVolume have an entry; loads for other ids are ignored.
        Pair<Float, Float> data = pendingVolumes.get(sampleId);
        if (data != null) {
            pendingVolumes.remove(sampleId);
            // Plays once at normal rate and priority 0, using the stored left and right levels.
            soundPool.play(sampleId, data.first, data.second, 0, 0, 1);
        }
    }
}
