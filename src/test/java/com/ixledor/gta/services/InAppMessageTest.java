package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import ie.nordavex.extremepush.ui.PopupDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A push carrying an in-app page is tapped while the user is in the lobby: the page pops up over the app and is reported delivered. */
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
        WebView page = (WebView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("10 free spins"));
        waitUntil("the popup is reported delivered", () -> server.push.delivered.contains(push.get("id")));
    }
}
