package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.ixledor.gta.PermissionsActivity;
import com.ixledor.gta.app.usecases.CrmActionUseCases;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;

/** The launcher's coin-shop shortcut: the app starts, and once the user is in the lobby the coin shop opens. */
public class CoinShopShortcutTest extends AppTestBase {

    @Test
    public void coinShopShortcutOpensTheShopAfterLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Intent shortcut = new Intent(app, PermissionsActivity.class).putExtra("shortcut", CrmActionUseCases.Screen.COINSHOP.toString());
        Robolectric.buildActivity(PermissionsActivity.class, shortcut).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        start(main);
        tap(StateWelcome.BUTTON_GUEST);
        waitUntil("the lobby", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY));
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }
}
