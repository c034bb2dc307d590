package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ixledor.gta.app.states.StateCampaignEventOverview;
import com.ixledor.gta.app.states.StateCampaignEventPopup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;

/**
 * The event that runs from the start, without a bonus code: the action bar's event button opens its overview, whose
 * tap opens the event popup, whose texts show and whose button runs the event's action (the coin shop); all tapped
 * where they show.
 */
// The extra line is looked for in the screen's pixels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignEventPopupTest extends BonusTestBase {

    @Test
    public void eventPopupLeadsToTheEventAction() {
        enterLobby();
        openEventOverview();
        tapAt(view(StateCampaignEventOverview.BUTTON_TRIGGER_POPUP));
        waitForState(LobbyNavigator.StateKeys.CAMPAIGN_EVENT_POPUP);
        waitUntil("the event's texts", () -> shownTexts().contains("Warm up with a winter pack"));
        // the extra line is drawn after the button, over its lower edge
        TextView extra = shownTextView("Packs with extra twists");
        waitUntil("the extra line shown", () -> shownTextPixels(extra) > 100);
        // the popup's card stands in the middle of the screen
        View card = (View) view(StateCampaignEventPopup.BUTTON_OK).getParent();
        int[] at = new int[2];
        card.getLocationInWindow(at);
        assertEquals(card.getRootView().getWidth() - card.getWidth(), 2 * at[0], 2);
        assertEquals(card.getRootView().getHeight() - card.getHeight(), 2 * at[1], 2);
        tapAt(view(StateCampaignEventPopup.BUTTON_OK));
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }
}
