package com.google.android.play.core.review;

/** Stand-in for Play's in-app review token: a review flow the stand-in manager granted. */
public class ReviewInfo {
    ReviewInfo() {
    }
}
