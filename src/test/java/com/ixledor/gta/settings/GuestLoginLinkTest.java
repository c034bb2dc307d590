package com.ixledor.gta.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.text.Layout;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;

import unnamed.LoginComponent;

/**
 * A guest's profile tab in the settings offers "log in here" as a link (not its markup) below the upgrade button; the
 * guest scrolls down to it and taps it, and the login opens.
 */
public class GuestLoginLinkTest extends SettingsTestBase {

    @Test
    public void theLogInHereLinkOpensTheLogin() {
        enterLobby();
        openSettings();
        tapTab("Profile");

        TextView text = null;
        for (TextView v : shownTextViews()) if (String.valueOf(v.getText()).endsWith("Upgrade settings login")) text = v;
        assertNotNull("the log-in link shown as text " + shownTexts(), text);
        assertFalse(String.valueOf(text.getText()).contains("<link="));
        // the user scrolls the profile down until the link is in sight (the consent rows follow below it)
        View list = text;
        while (!(list instanceof ScrollView)) list = (View) list.getParent();
        for (int i = 0; i < 50 && !text.getGlobalVisibleRect(new Rect()); i++) list.scrollBy(0, text.getHeight());
        idle(100);
        assertTrue("the log-in link is in sight", text.getGlobalVisibleRect(new Rect()));
        // A finger on the link's last word, at its place in the window.
        Layout layout = text.getLayout();
        int at = text.getText().length() - 3, line = layout.getLineForOffset(at);
        int[] xy = new int[2];
        text.getLocationInWindow(xy);
        float x = xy[0] + text.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2;
        float y = xy[1] + text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        tapAt(text.getRootView(), x, y);
        waitForState(LoginComponent.StateIds.LOGIN);
    }
}
