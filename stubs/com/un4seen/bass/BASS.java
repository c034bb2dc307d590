// Stand-in for the BASS audio engine (com.un4seen.bass), a native library that is not served.
// It plays nothing: every load or create hands out a new handle, every channel is stopped and
// zero seconds long, and every call reports success.
package com.un4seen.bass;

import android.content.res.AssetManager;

public class BASS {
    public static final int BASS_SAMPLE_8BITS = 1;
    public static final int BASS_SAMPLE_FLOAT = 256;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_ATTRIB_PAN = 3;
    public static final int BASS_CONFIG_DEV_BUFFER = 27;
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_STALLED = 2;
    public static final int BASS_ACTIVE_PAUSED = 3;

    private static int lastHandle;

    /** A file inside the app's assets. */
    public static class Asset {
        public AssetManager manager;
        public String file;

        public Asset(AssetManager manager, String file) {
            this.manager = manager;
            this.file = file;
        }
    }

    public static class BASS_SAMPLE {
        public int freq = 44100;
        public int chans = 2;
        public int flags;
        public int length;
    }

    private static synchronized int newHandle() {
        return ++lastHandle;
    }

    public static boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    public static boolean BASS_Free() {
        return true;
    }

    public static boolean BASS_SetConfig(int option, int value) {
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return 0;
    }

    public static int BASS_SampleLoad(Object file, long offset, int length, int max, int flags) {
        return newHandle();
    }

    public static boolean BASS_SampleGetInfo(int handle, BASS_SAMPLE info) {
        return handle != 0;
    }

    public static int BASS_SampleGetChannel(int handle, boolean onlyNew) {
        return handle == 0 ? 0 : newHandle();
    }

    public static int BASS_StreamCreateFile(Object file, long offset, long length, int flags) {
        return newHandle();
    }

    public static boolean BASS_StreamFree(int handle) {
        return true;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        return true;
    }

    public static boolean BASS_ChannelStop(int handle) {
        return true;
    }

    public static int BASS_ChannelIsActive(int handle) {
        return BASS_ACTIVE_STOPPED;
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        return 0;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long bytes) {
        return 0;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double seconds) {
        return 0;
    }

    public static boolean BASS_ChannelSetPosition(int handle, long position, int mode) {
        return true;
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attribute, float value) {
        return true;
    }

    public static boolean BASS_ChannelSlideAttribute(int handle, int attribute, float value, int time) {
        return true;
    }
}
