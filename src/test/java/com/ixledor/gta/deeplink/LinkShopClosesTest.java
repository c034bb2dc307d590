/*
 * Drives the app the way a launcher would for a deep link. The coin-shop link is handed to
 * PermissionsActivity, and the intent that activity starts next is used to start the app. The test
 * then logs in as a guest, waits for the shop, closes it and checks the lobby is back.
 */
package com.ixledor.gta.deeplink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.PermissionsActivity;
import com.rennonex.app.mvc.components.coin_shop.states.StateShop;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;

/** A coin-shop link started through the launcher opens the shop over the lobby once the guest is in; its close goes back to the lobby. */
public class LinkShopClosesTest extends AppTestBase {

    @Test
    public void shopOpenedByLinkClosesToTheLobby() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gta.example/link?target=OPEN&value=COINSHOP"), app, PermissionsActivity.class);
        // setup() runs the launcher activity's full start-up, so any intent it starts is recorded
        // by Robolectric's shadow application.
        Robolectric.buildActivity(PermissionsActivity.class, link).setup();
        // The link reaches the app only as PermissionsActivity forwards it, so a forward that
        // drops its data would fail here.
        start(shadowOf(app).getNextStartedActivity());
        tap(StateWelcome.BUTTON_GUEST);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        tap(StateShop.BUTTON_CLOSE);
        // Both conditions are needed: the shop going inactive alone would also pass if its close
        // led somewhere other than the lobby.
        waitUntil("the lobby", () -> !machine().isStateActive(CoinShopComponent.ShopStateTypes.SHOP)
                && machine().isStateActive(LobbyNavigator.StateKeys.LOBBY));
    }
}
