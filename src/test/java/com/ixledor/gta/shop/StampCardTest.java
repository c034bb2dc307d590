package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixledor.gta.app.states.StateStampInfo;
import com.rennonex.app.mvc.components.coin_shop.states.StatePurchaseSuccess;
import com.rennonex.app.mvc.components.coin_shop.states.StateStampCollected;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.StampCardComponent;
import unnamed.StampCardModel;

/**
 * The shop's stamp card (STAMP_CARD): its info button explains it (the bonus as text, no markup); a
 * bought pack (the store pays by the test's call) earns a stamp, and back in the lobby the
 * stamp-collected popup shows the card with it and the stamps still to go.
 */
// The texts are looked for in the screen's pixels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampCardTest extends ShopTestBase {

    @Test
    public void aBoughtPackEarnsAStampShownBackInTheLobby() {
        enterLobbyWithFirstPackPaid();
        openShop();
        StampCardModel card = coinShop().getModel3().getStore();
        waitUntil("the card loaded", () -> card.getRequiredStamps() == 5);
        assertEquals(0, card.getCollectedStamps());
        waitForInput();
        tap(StampCardComponent.BUTTON_INFO);
        waitForState(LobbyNavigator.StateKeys.STAMP_INFO);
        // its bonus shows as text, the amount in bold (no markup)
        TextView bonus = shownText(StateStampInfo.LABEL_ESTIMATED_BONUS, "Estimated bonus 25,000");
        assertFalse(bonus.getText().toString().contains("<"));
        assertTrue("the bonus shows", shownTextPixels(bonus) > 50);
        closeUntil(CoinShopComponent.ShopStateTypes.SHOP);

        buyPack(false);
        waitForState(CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS);
        tap(StatePurchaseSuccess.BUTTON_AWESOME);
        closeUntil(CoinShopComponent.ShopStateTypes.STAMP_COLLECTED);
        waitUntil("the stamp on the card", () -> card.getCollectedStamps() == 1);
        // the popup says what its number is: the stamps still to collect of five, and the card's bonus without markup
        TextView count = shownText(StateStampCollected.LABEL_DESCRIPTION, "4 stamps to go");
        assertTrue("the count shows", shownTextPixels(count) > 50);
        assertFalse(shownText(StateStampCollected.LABEL_TWISTS, "25,000").getText().toString().contains("<"));
        // its parts (title, ribbon with the stamps, texts, OK button) stand in the middle of the screen
        ViewGroup content = (ViewGroup) view(StateStampCollected.BUTTON_OK).getParent();
        android.graphics.Rect shown = new android.graphics.Rect();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (!content.getChildAt(i).isShown() || !content.getChildAt(i).getGlobalVisibleRect(shown)) continue;
            assertEquals("part " + i + "'s middle", content.getRootView().getWidth() / 2.0, shown.exactCenterX(), 3);
        }
        tapAt(view(StateStampCollected.BUTTON_OK));
        closeUntil(LobbyNavigator.StateKeys.LOBBY);
    }

    /** The shown text view with this widget id once its text begins so. */
    private TextView shownText(int id, String begins) {
        TextView[] found = new TextView[1];
        waitUntil(begins + " shown", () -> (found[0] = shownTextViews().stream().filter(t -> Integer.valueOf(id).equals(t.getTag())
                && t.getText().toString().startsWith(begins)).findFirst().orElse(null)) != null);
        return found[0];
    }
}
