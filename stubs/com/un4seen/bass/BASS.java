package com.un4seen.bass;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the BASS audio library (native, not to be had here). It plays nothing but keeps the
 * state the callers read: init/free, samples and streams opened from a file or an asset (length =
 * the file's bytes, taken as 44.1 kHz 16-bit stereo), channels with their position, attributes and
 * playing/stopped state, and the last error code (as the callers' table names them).
 */
public class BASS {
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_ALREADY = 14;

    public static final int BASS_CONFIG_DEV_BUFFER = 1;
    /**
     * Real BASS numbers volume 2 and pan 3 (1 is frequency), so these values differ from the
     * library's.
     */
    public static final int BASS_ATTRIB_VOL = 1;
    public static final int BASS_ATTRIB_PAN = 2;
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_STALLED = 2;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_SAMPLE_8BITS = 1;
    public static final int BASS_SAMPLE_FLOAT = 2;

    private static final int FREQ = 44100, CHANS = 2, BYTES_PER_SECOND = FREQ * CHANS * 2;

    /** A file inside the app's assets. */
    public static class Asset {
        public final AssetManager manager;
        public final String file;

        public Asset(AssetManager manager, String file) {
            this.manager = manager;
            this.file = file;
        }
    }

    /** A loaded sample's format. */
    public static class BASS_SAMPLE {
        public int freq;
        public int chans;
        public int flags;
        public int length;
    }

    private static class Channel {
        final long length;
        final boolean stream;
        long position;
        int active = BASS_ACTIVE_STOPPED;
        final Map<Integer, Float> attributes = new HashMap<>();

        Channel(long length, boolean stream) {
            this.length = length;
            this.stream = stream;
        }
    }

    private static final Map<Integer, Channel> handles = new HashMap<>();
    private static final Map<Integer, Integer> config = new HashMap<>();
    private static boolean initialized;
    private static int nextHandle = 1;
    /**
     * One error code for the process, where BASS keeps one per thread.
     */
    private static int error = BASS_OK;

    private static boolean ok() {
        error = BASS_OK;
        return true;
    }

    private static boolean fail(int code) {
        error = code;
        return false;
    }

    private static Channel channel(int handle) {
        Channel c = handles.get(handle);
        if (c == null) error = BASS_ERROR_HANDLE;
        return c;
    }

    private static int open(long length, boolean stream) {
        if (!initialized) { fail(BASS_ERROR_INIT); return 0; }
        if (length < 0) { fail(BASS_ERROR_FILEOPEN); return 0; }
        ok();
        handles.put(nextHandle, new Channel(length, stream));
        return nextHandle++;
    }

    private static long size(String file) {
        File f = new File(file);
        return f.isFile() ? f.length() : -1;
    }

    private static long size(Asset asset) {
        try (InputStream in = asset.manager.open(asset.file)) {
            long n = 0, r;
            byte[] buf = new byte[8192];
            while ((r = in.read(buf)) > 0) n += r;
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized boolean BASS_SetConfig(int option, int value) {
        config.put(option, value);
        return ok();
    }

    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) return fail(BASS_ERROR_ALREADY);
        initialized = true;
        return ok();
    }

    public static synchronized boolean BASS_Free() {
        if (!initialized) return fail(BASS_ERROR_INIT);
        initialized = false;
        handles.clear();
        return ok();
    }

    public static synchronized int BASS_ErrorGetCode() {
        return error;
    }

    /**
     * Ignores offset, length, max and flags and counts the file's bytes, where BASS decodes the
     * audio and reports its PCM length.
     */
    public static synchronized int BASS_SampleLoad(String file, long offset, int length, int max, int flags) {
        return open(size(file), false);
    }

    public static synchronized int BASS_SampleLoad(Asset asset, long offset, int length, int max, int flags) {
        return open(size(asset), false);
    }

    public static synchronized boolean BASS_SampleGetInfo(int handle, BASS_SAMPLE info) {
        Channel c = channel(handle);
        if (c == null || c.stream) return fail(BASS_ERROR_HANDLE);
        // Gives a fixed format whatever the file holds, where BASS reports the sample's real rate,
        // channels and flags.
        info.freq = FREQ;
        info.chans = CHANS;
        info.flags = 0;
        info.length = (int) c.length;
        return ok();
    }

    public static synchronized int BASS_SampleGetChannel(int handle, boolean onlyNew) {
        Channel c = channel(handle);
        if (c == null || c.stream) { fail(BASS_ERROR_HANDLE); return 0; }
        return open(c.length, false);
    }

    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        return open(size(file), true);
    }

    public static synchronized int BASS_StreamCreateFile(Asset asset, long offset, long length, int flags) {
        return open(size(asset), true);
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        Channel c = channel(handle);
        if (c == null || !c.stream) return fail(BASS_ERROR_HANDLE);
        handles.remove(handle);
        return ok();
    }

    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Channel c = channel(handle);
        if (c == null) return -1;
        ok();
        return c.length;
    }

    /**
     * Ignores the handle and assumes 44.1 kHz 16-bit stereo, so 88200 bytes give 0.5 s, where BASS
     * uses the channel's own format.
     */
    public static double BASS_ChannelBytes2Seconds(int handle, long bytes) {
        return bytes < 0 ? -1 : (double) bytes / BYTES_PER_SECOND;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double seconds) {
        return (long) (seconds * FREQ) * CHANS * 2;
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long position, int mode) {
        Channel c = channel(handle);
        if (c == null) return false;
        // Clamps into range, where BASS fails with an invalid-position error past the end.
        c.position = Math.max(0, Math.min(position, c.length));
        return ok();
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attribute, float value) {
        Channel c = channel(handle);
        if (c == null) return false;
        c.attributes.put(attribute, value);
        return ok();
    }

    /** Plays nothing, so the slide ends at once at its target value. */
    public static synchronized boolean BASS_ChannelSlideAttribute(int handle, int attribute, float value, int time) {
        return BASS_ChannelSetAttribute(handle, attribute, value);
    }

    public static synchronized int BASS_ChannelIsActive(int handle) {
        Channel c = channel(handle);
        return c == null ? BASS_ACTIVE_STOPPED : c.active;
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel c = channel(handle);
        if (c == null) return false;
        if (restart) c.position = 0;
        // The position never advances, so a playing channel stays playing until stopped, where
        // BASS stops it at the end unless it loops.
        c.active = BASS_ACTIVE_PLAYING;
        return ok();
    }

    public static synchronized boolean BASS_ChannelStop(int handle) {
        Channel c = channel(handle);
        if (c == null) return false;
        c.active = BASS_ACTIVE_STOPPED;
        return ok();
    }
}
