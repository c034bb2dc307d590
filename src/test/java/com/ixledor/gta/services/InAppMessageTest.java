package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixledor.gta.lobby.ScriptingWebViewShadow;

import ie.nordavex.extremepush.ui.PopupDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * A push carrying an in-app page is tapped while the user is in the lobby: the page pops up over the app and is reported
 * delivered. The web view is the start command's (it takes the frame it is laid out in).
 */
@Config(shadows = ScriptingWebViewShadow.class)
public class InAppMessageTest extends PushTestBase {

    @Test
    public void tappedPushShowsItsInAppPageOverTheApp() {
        enterLobby();
        Map<String, String> push = server.push.send("Spin time", "Your free spins are here", null,
                Map.of("inapp", "<html><body><h1>10 free spins</h1></body></html>"));
        tapNotification(receive(push));

        waitUntil("the in-app popup", () -> PopupDialog.currentMessage != null);
        assertEquals(push.get("id"), PopupDialog.currentMessage.id);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("over the app's activity", activity, ((ContextWrapper) popup.getContext()).getBaseContext());
        WebView page = (WebView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("10 free spins"));
        waitUntil("the page drawn with a size", () -> page.isShown() && page.getWidth() > 0 && page.getHeight() > 0);
        waitUntil("the popup is reported delivered", () -> server.push.delivered.contains(push.get("id")));
    }
}
