package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixledor.gta.AppTestBase;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateLoginTrouble;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateUserLogin;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;
import com.torvanor.iagent.activities.ChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.SdkConfig;
import unnamed.LoginComponent;

/** A user who can't log in asks for the live chat: the help desk's chat opens with the app's help-desk config. */
public class LoginTroubleChatTest extends AppTestBase {

    @Test
    public void chatButtonOfLoginTroubleOpensTheHelpDeskChat() {
        start();
        tap(StateWelcome.BUTTON_LOGIN);
        waitForState(LoginComponent.StateIds.LOGIN);
        tap(StateUserLogin.BUTTON_TROUBLE);
        waitForState(LoginComponent.StateIds.LOGIN_TROUBLE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(StateLoginTrouble.BUTTON_CHAT);

        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue("live chat with an agent", chat.getBooleanExtra("ichat", false));
        assertEquals("no nickname yet", "User", chat.getStringExtra("nickname"));
        // the chat's server and topic come from the help desk's asset iAGENTConfig.json
        assertEquals("https://127.0.0.1:8766/chatRest/", SdkConfig.chatUrl);
        assertEquals("GT_A_Chat", SdkConfig.sessionToken);
    }
}
