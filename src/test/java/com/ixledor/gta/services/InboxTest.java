package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import ie.nordavex.extremepush.ui.InboxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.UserBar;
import unnamed.UserModel;

/**
 * Two messages wait in the push inbox: the user bar's badge counts them, its inbox button opens the push inbox
 * listing them, and reading one reports it to the push service and lowers the badge to the one left.
 */
public class InboxTest extends PushTestBase {

    @Test
    public void inboxBadgeCountsTheMessagesAndReadingOneLowersIt() {
        String first = server.push.send("Weekend bonus", "Collect your coins", null).get("id");
        server.push.send("Free spins", "Ten spins are waiting", null);

        enterLobby();
        UserModel user = ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
        waitUntil("the badge counts both messages", () -> user.getInboxBadgeCount() == 2);

        tap(UserBar.BUTTON_INBOX);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), open.getComponent().getClassName());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, open).setup().get();
        WebView page = (WebView) ((ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Weekend bonus") && html.contains("Free spins"));

        // The user opens the first message.
        Matcher link = Pattern.compile("href=\"(xpush://message\\?id=" + first + "[^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        assertTrue("the inbox closes", inbox.isFinishing());
        system.callActivityOnResume(activity);

        waitUntil("the message is reported read", () -> server.push.opened.contains(first));
        waitUntil("the badge counts the one left", () -> user.getInboxBadgeCount() == 1);
    }
}
