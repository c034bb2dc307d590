/*
 * Checks ContextStringLookup against the app's string resources: a known name is found and its
 * [level] placeholder is filled from the Hashtable. An unknown name gives null from
 * ResourceStringHelper but a readable "NOT FOUND" text from lookupInContext.
 */
package unnamed;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app's texts are string resources looked up by name at run time, with [key] placeholders filled in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceStringsTest {
    @Test
    public void looksUpATextByNameAndFillsItsPlaceholders() {
        Hashtable<String, String> values = new Hashtable<>();
        values.put("level", "12");
        // The resource text holds a [level] placeholder that the value "12" replaces.
        String text = new ContextStringLookup(RuntimeEnvironment.getApplication()).lookup("loc_leaderboard_required_level", values);
        assertEquals("Reach level 12 to take part", text);
    }

    @Test
    public void anUnknownNameIsReportedAsNotFound() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(ResourceStringHelper.getStringByName(app, "loc_no_such_text"));
        // The fallback text puts the missing name after "NOT FOUND: ", so a missing resource stays
        // visible on screen.
        assertEquals("NOT FOUND: loc_no_such_text", new ContextStringLookup(app).lookupInContext("loc_no_such_text"));
    }
}
