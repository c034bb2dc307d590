/*
 * Checks that the chat dialog of AndroidEmApiHandler survives a configuration change. An OPEN_CHAT
 * message opens a dialog holding the given text, and the activity is then recreated. The dialog
 * shown afterwards must still carry the SEND label and the text. Its positive button must hand the
 * game one script calling the callback named in executeSendAndCloseChat.
 */
package com.rennonex.gameslibrary.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The game's chat input: a line sent after the screen is recreated (a configuration change) still reaches the game. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidEmApiHandlerTest {
    @Test
    public void aRecreatedChatDialogKeepsItsTextAndLabelsAndSendsTheLine() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        List<String> scripts = new ArrayList<>();
        // The activity is passed as controller::get, so each call returns the controller's current
        // activity, which is the new one after recreate(); scripts::add collects every script the
        // handler would run.
        AndroidEmApiHandler handler = new AndroidEmApiHandler(controller::get, null, "SEND", "CANCEL", null, scripts::add);
        handler.postMessage("{\"Command\":\"OPEN_CHAT\",\"executeSendAndCloseChat\":\"closeChat\",\"Text\":\"hello\"}");
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("SEND", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The text field is looked up as the first child of the dialog's custom view container.
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("hello", input.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The script calls the executeSendAndCloseChat value, closeChat, with the dialog's line
        // and true.
        assertEquals("[closeChat('hello',true);]", scripts.toString());
    }
}
