package com.ixledor.gta.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;

import unnamed.LoginComponent;

/**
 * A guest's profile tab in the settings offers "log in here" as a link (not its markup); tapping it opens the login.
 */
public class GuestLoginLinkTest extends SettingsTestBase {

    @Test
    public void theLogInHereLinkOpensTheLogin() {
        enterLobby();
        openSettings();

        TextView text = null;
        for (TextView v : shownTextViews()) if (String.valueOf(v.getText()).endsWith("Upgrade settings login")) text = v;
        assertNotNull("the log-in link shown as text " + shownTexts(), text);
        assertFalse(String.valueOf(text.getText()).contains("<link="));
        // The user taps the link's last word.
        Layout layout = text.getLayout();
        int at = text.getText().length() - 3, line = layout.getLineForOffset(at);
        float x = text.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2;
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        waitForState(LoginComponent.StateIds.LOGIN);
    }
}
