package com.ixledor.gta.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixledor.gta.AppTestBase;

import ie.nordavex.extremepush.ui.InboxActivity;

import org.junit.Test;

import unnamed.UserBar;

/** The user bar's inbox button opens the push inbox. */
public class InboxButtonTest extends AppTestBase {

    @Test
    public void inboxButtonOpensThePushInbox() {
        enterLobby();
        tap(UserBar.BUTTON_INBOX);
        Intent inbox = shadowOf(activity).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), inbox.getComponent().getClassName());
    }
}
