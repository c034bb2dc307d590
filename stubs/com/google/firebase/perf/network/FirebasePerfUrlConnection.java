// Stand-in for Firebase Performance Monitoring's URL connection wrapper (not rebuilt): measures nothing, returns the
// connection it is given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object urlConnection) {
        return urlConnection;
    }
}
