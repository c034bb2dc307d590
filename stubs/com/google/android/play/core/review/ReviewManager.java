package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play's in-app review manager. There is no Play store here: a request is granted at
 * once, and the flow shows nothing and completes. It counts the flows launched.
 */
public class ReviewManager {
    private int flowsLaunched;

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.done(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        flowsLaunched++;
        return Task.done(null);
    }

    public int getFlowsLaunched() {
        return flowsLaunched;
    }
}
