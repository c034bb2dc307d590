// Stand-in for Google Play's in-app review (Play Core review library, not on Maven Central): the review
// request's result, handed back to launch the flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
