/*
 * Starts a DatePickerPrompt on a Robolectric activity, then recreates the activity as a
 * configuration change would. It checks that the picker shown afterwards still carries the OK
 * label it was given, and that pressing OK hands exactly one date to the success handler.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The date picker: a date chosen after the screen is recreated (a configuration change) still reaches the task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerPromptTest {
    @Test
    public void aRecreatedPickerKeepsItsLabelsAndReportsTheDate() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        List<Date> picked = new ArrayList<>();
        // controller::get is passed as a supplier rather than the activity itself, so after
        // recreate it returns the new activity instance.
        new DatePickerPrompt(controller::get, "OK", "Cancel").setSuccessHandler(picked::add).start();
        shadowOf(Looper.getMainLooper()).idle();

        // Idling the looper before and after recreate lets the dialog be shown and rebuilt before
        // it is inspected.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing the positive button should deliver the chosen date to picked::add.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
    }
}
