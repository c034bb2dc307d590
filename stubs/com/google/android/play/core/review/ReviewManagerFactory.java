package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for Play's review manager factory: one manager for the process. */
public class ReviewManagerFactory {
    private static ReviewManager manager;

    public static synchronized ReviewManager create(Context context) {
        if (manager == null) manager = new ReviewManager();
        return manager;
    }
}
