// Stand-in for Google Play's in-app review: the review manager, under the shortened names the code calls.
// a() requests a review flow, which always succeeds; a(activity, info) launches it, which shows nothing and
// completes at once, as the store does when it decides not to ask.
package unnamed;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

public class bdi {
    public bez a() {
        return new bez(true, new ReviewInfo());
    }

    public bez a(Activity activity, ReviewInfo info) {
        return new bez(true, null);
    }
}
