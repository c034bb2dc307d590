package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.google.android.play.core.review.ReviewManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Asking for an in-app review: the request is granted and the review flow is launched on Play's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreReviewTest {
    @Test
    public void commitRequestsAndLaunchesTheReviewFlow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int before = ReviewManagerFactory.create(activity).getFlowsLaunched();
        new StoreReviewHelper(activity).commit();
        assertEquals(before + 1, ReviewManagerFactory.create(activity).getFlowsLaunched());
    }
}
