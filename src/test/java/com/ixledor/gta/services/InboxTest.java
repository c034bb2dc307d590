package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixledor.gta.lobby.ScriptingWebViewShadow;

import ie.nordavex.extremepush.ui.InboxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.UserBar;

/**
 * Two messages wait in the push inbox: the user bar's badge shows their count (seen on its button), and a push that
 * arrives in the lobby raises it at once; its inbox button opens the push inbox listing the three as they are then, and
 * reading one reports it to the push service and lowers the badge by one. The web view is the start command's (it shows
 * the page's text).
 */
@Config(shadows = ScriptingWebViewShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InboxTest extends PushTestBase {

    @Test
    public void inboxBadgeCountsTheMessagesAndReadingOneLowersIt() {
        String first = server.push.send("Weekend bonus", "Collect your coins", null).get("id");
        server.push.send("Free spins", "Ten spins are waiting", null);

        enterLobby();
        waitUntil("the badge shows both messages", () -> badgeShows("2"));
        // A third push arrives while the user is in the lobby: the badge counts it at once.
        receive(server.push.send("Jackpot", "The jackpot is growing", null));
        waitUntil("the badge shows the new one", () -> badgeShows("3"));

        tap(UserBar.BUTTON_INBOX);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), open.getComponent().getClassName());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, open).setup().get();
        WebView page = (WebView) ((ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil("the inbox lists all three", () -> shownTexts().stream().anyMatch(t -> t.contains("Weekend bonus")
                && t.contains("Free spins") && t.contains("Jackpot")));
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;

        // The user opens the first message.
        Matcher link = Pattern.compile("href=\"(xpush://message\\?id=" + first + "[^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        assertTrue("the inbox closes", inbox.isFinishing());
        system.callActivityOnResume(activity);

        waitUntil("the message is reported read", () -> server.push.opened.contains(first));
        waitUntil("the badge shows the ones left", () -> badgeShows("2"));
    }

    /** The user bar's inbox badge is drawn with this count, and its pixels are seen on the screen (not covered). */
    private static boolean badgeShows(String count) {
        return shownTextViews().stream().anyMatch(v -> Integer.valueOf(UserBar.LABEL_INBOX).equals(v.getTag())
                && count.contentEquals(v.getText()) && shownTextPixels(v) > 0);
    }
}
