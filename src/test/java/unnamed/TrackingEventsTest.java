/*
 * Wires one Facebook listener into a tracker and checks which events reach the recording logger,
 * and under what name. A daily bonus is logged once, named after its day streak. A level-up is
 * logged only at a milestone level, with the level as a string parameter. The logger's list is
 * static and shared, so setUp empties it before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ixledor.gta.app.models.ApiConfigModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tracking events go from the app's tracker through AnalyticsTracker's rules to the Facebook logger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackingEventsTest {
    private UserAttributeTracker tracker;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiConfigModel.FacebookConfig config = new ApiConfigModel.FacebookConfig("123", "Lobby");
        // Without an app the tracker sends a null user id.
        tracker = new UserAttributeTracker(null);
        tracker.addListener(new FacebookEventTracker(activity, null, config, null));
        AppEventsLogger.logged.clear();
    }

    @Test
    public void dailyBonusIsLoggedWithItsDayStreak() {
        // Of the three arguments, only the 3 shows up in the logged name, "Daily Bonus Day 3".
        tracker.sendEvent(TrackingEvent.Events.dailyBonus(500, 3, 10.0));

        assertEquals(1, AppEventsLogger.logged.size());
        assertEquals("Daily Bonus Day 3", AppEventsLogger.logged.get(0).name);
    }

    @Test
    public void levelUpIsLoggedOnlyForMilestoneLevels() {
        // Level 11 logs nothing, while 10 logs exactly one achieved-level event. So the rule
        // filters by level, not by event type.
        tracker.sendEvent(TrackingEvent.Events.levelUp(11));
        assertEquals(0, AppEventsLogger.logged.size());

        tracker.sendEvent(TrackingEvent.Events.levelUp(10));
        assertEquals(1, AppEventsLogger.logged.size());
        assertEquals(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, AppEventsLogger.logged.get(0).name);
        assertEquals("10", AppEventsLogger.logged.get(0).parameters.getString(AppEventsConstants.EVENT_PARAM_LEVEL));
    }
}
