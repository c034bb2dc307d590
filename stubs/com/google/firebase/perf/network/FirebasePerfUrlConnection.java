package com.google.firebase.perf.network;

/** Stand-in for Firebase Performance's URLConnection instrumentation: hands the connection back unchanged. */
public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
