package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateGenericBonus;
import com.ixledor.gta.app.states.StateWelcomeBonus;
import com.ixledor.gta.bonus.BonusTestBase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.server.NrgsApi;
import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.UserModel;

/** The welcome screen of a first start: play as guest; the lobby's welcome bonus popup shows its title and pays on its claim. */
// The title is looked for in the screen's pixels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeTest extends AppTestBase {

    @Test
    public void playAsGuestMakesAGuestAccountAndOpensTheLobby() {
        startAsGuest();
        assertEquals(1, server.nrgs.players.size());
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        assertTrue(guest.anonymous);
        assertTrue("terms and privacy accepted", guest.consents.containsValue(true));
        UserModel user = ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
        assertTrue(user.isGuestUser());
        assertEquals(guest.id, String.valueOf(user.getUserId()));

        // The welcome bonus popup: its title lies on the header image's lower edge, drawn over it.
        waitUntil("the welcome bonus", () -> machine().getCurrentState() instanceof StateWelcomeBonus);
        waitUntil("its claim button", () -> shownView(StateGenericBonus.BUTTON_CLAIM) != null);
        TextView title = shownTextView("Welcome bonus combined title");
        assertTrue("the title shows", shownTextPixels(title) > 100);
        // the popup, scaled to the screen's width, stands in its middle: so does its claim button
        android.graphics.Rect claim = new android.graphics.Rect();
        view(StateGenericBonus.BUTTON_CLAIM).getGlobalVisibleRect(claim);
        assertEquals("the claim button's middle", title.getRootView().getWidth() / 2.0, claim.exactCenterX(), 3);
        // its amount, counted up in the bitmap-font label, reads "13,000"
        waitUntil("the amount drawn", () -> BonusTestBase.drawsAmount("13,000"));
        long before = guest.funMoney;
        tapAt(view(StateGenericBonus.BUTTON_CLAIM));
        waitUntil("the start money paid", () -> guest.funMoney >= before + 10_000);
    }
}
