package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixledor.gta.lobby.ScriptingWebViewShadow;

import ie.nordavex.extremepush.ui.PopupDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * A push carrying an in-app page arrives while the app waits behind the launcher; the user taps it: the app comes back
 * in the system's order (restarted and started, then the new intent, then resumed), the page pops up over the app and
 * is reported delivered, and back closes it. The web view is the start command's (it shows the page's text).
 */
@Config(shadows = ScriptingWebViewShadow.class)
public class InAppMessageTest extends PushTestBase {

    @Test
    public void tappedPushShowsItsInAppPageOverTheApp() {
        enterLobby();
        home();
        Map<String, String> push = server.push.send("Spin time", "Your free spins are here", null,
                Map.of("inapp", "<html><body><h1>10 free spins</h1></body></html>"));
        tapNotification(receive(push));

        waitUntil("the in-app popup", () -> PopupDialog.currentMessage != null);
        assertEquals(push.get("id"), PopupDialog.currentMessage.id);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("over the app's activity", activity, ((ContextWrapper) popup.getContext()).getBaseContext());
        WebView page = (WebView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil("the page drawn with a size", () -> page.isShown() && page.getWidth() > 0 && page.getHeight() > 0);
        assertTrue(shownTexts().toString(), shownTexts().contains("10 free spins"));
        waitUntil("the popup is reported delivered", () -> server.push.delivered.contains(push.get("id")));

        // Back goes to the popup's window on top: it closes.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            popup.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        idle(20);
        assertFalse(popup.isShowing());
        assertFalse(shownTexts().contains("10 free spins"));
    }
}
