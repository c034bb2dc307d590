/*
 * Brings a guest into the lobby, then replays a launcher shortcut that restarts the app in a
 * cleared task. The old activity is finished and taken through pause, stop and destroy.
 * PermissionsActivity then receives the shortcut extra and starts MainActivity, and the fresh
 * instance must reach the coin shop. The final checks confirm that the guest's session came back
 * and that no new account was made.
 */
package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.ixledor.gta.PermissionsActivity;
import com.ixledor.gta.app.usecases.CrmActionUseCases;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.NrgsApi;
import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;

/**
 * The launcher's coin-shop shortcut, tapped while a guest plays: the app starts again in a cleared task, logs the
 * guest back in (no new guest account, no welcome screen) and opens the coin shop in the lobby.
 */
public class CoinShopShortcutTest extends AppTestBase {

    @Test
    public void coinShopShortcutOpensTheShopAfterLogin() {
        start();
        tapAt(view(StateWelcome.BUTTON_GUEST));
        waitUntil("the lobby", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY));
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();

        // The launcher starts the shortcut's intent in a cleared task: the running activity goes first.
        Application app = RuntimeEnvironment.getApplication();
        Intent shortcut = new Intent(app, PermissionsActivity.class).putExtra("shortcut", CrmActionUseCases.Screen.COINSHOP.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Finishing the activity and walking its lifecycle by hand plays the part of
        // FLAG_ACTIVITY_CLEAR_TASK, so the new MainActivity is not built while the old one still
        // runs.
        activity.finish();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        system.callActivityOnDestroy(activity);
        Robolectric.buildActivity(PermissionsActivity.class, shortcut).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Reassigning the shared activity field points the base class's later calls at the new
        // instance.
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().windowFocusChanged(true).get();

        // The current state can be null between states, and the shop state alone is not enough:
        // the "Twists" text must also be on screen.
        waitUntil("the coin shop", () -> machine().getCurrentState() != null
                && machine().getCurrentState().getStateId() == CoinShopComponent.ShopStateTypes.SHOP && shownTexts().contains("Twists"));
        assertFalse("no welcome screen", shownTexts().contains("WELCOME"));
        assertEquals("no second guest", 1, server.nrgs.players.size());
        assertEquals(guest.id, String.valueOf(((unnamed.LoginComponent) unnamed.MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(unnamed.LoginComponent.COMPONENT_KEY)).getUserSession().getUserId()));
    }
}
