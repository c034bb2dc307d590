package com.ixledor.gta.bonus;

import androidx.work.impl.WorkManagerInitializer;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateCampaignEventOverview;
import com.ixledor.gta.app.states.StateGenericBonus;
import com.ixledor.gta.app.states.StateNotificationReminder;
import com.ixledor.gta.app.states.StateWelcomeBonus;
import com.rennonex.app.animation.AnimationView;
import com.rennonex.app.mvc.components.states.ComponentState;

import org.robolectric.Robolectric;

import standin.server.NrgsApi;
import unnamed.ActionBarController;
import unnamed.BitmapText;
import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.ShopBonusComponent;
import unnamed.StateBase;
import unnamed.UserBar;

/** The guest in the lobby, and the lobby fetching the claimable bonuses the server holds for it. */
abstract class BonusTestBase extends AppTestBase {
    protected NrgsApi.Player guest() {
        return server.nrgs.players.values().iterator().next();
    }

    protected LobbyNavigator lobby() {
        return (LobbyNavigator) ((ComponentState) machine().getState(LobbyNavigator.StateKeys.LOBBY)).getOwner();
    }

    /**
     * As after a confirmed e-mail or a watched video: the claimable bonuses are to be fetched, which the lobby does
     * when it is back on top (here after the level info the user opened and closed).
     */
    protected void fetchClaimableBonuses() {
        lobby().getMessageRouter().refresh();
        tap(UserBar.BUTTON_CURRENT_LEVEL);
        waitForState(LobbyNavigator.StateKeys.NEXT_LEVEL_INFO);
        waitForInput();
        activity.onBackPressed();
    }

    /**
     * Waits for the popup of this state. The lobby shows the claimable bonuses in the server's order, so a welcome
     * bonus the guest has not claimed yet may come first; it is claimed as a user does.
     */
    protected StateBase waitForPopup(int stateId) {
        java.util.Set<StateBase> claimed = new java.util.HashSet<>();
        waitUntil("state " + stateId, () -> {
            StateBase s = machine().getCurrentState();
            if (s instanceof StateWelcomeBonus && s.openVideoAd() && !claimed.contains(s)) closeOnce(claimed, s, StateGenericBonus.BUTTON_CLAIM);
            return s.getStateId() == stateId;
        });
        return machine().getCurrentState();
    }

    /**
     * The first shop bonus claim is a reminder day in the server's settings: the guest collects the shop bonus in the
     * coin shop and the reminder offer opens over it.
     */
    protected StateNotificationReminder collectShopBonusOnReminderDay() {
        // The host's part: the system creates the manifest's providers at process start, WorkManager's among them.
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        server.mobileCore.settings.put("notification_reminder_shop_bonus_claims", "1");
        enterLobby();
        tap(UserBar.BUTTON_BUY_SMALL); // the buy button beside the stand-in's running deal
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        waitUntil("the shop bonus ready", () -> ((CoinShopComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(CoinShopComponent.COMPONENT_KEY)).getModel3().getShopBonusModel().getWinningAmount() > 0);
        tap(ShopBonusComponent.BUTTON_COLLECT);
        StateNotificationReminder reminder = (StateNotificationReminder) waitForState(LobbyNavigator.StateKeys.NOTIFICATION_REMINDER);
        waitForInput();
        return reminder;
    }

    /**
     * The glyphs that the screen shows along the middle of the shown bitmap-font label (the bonus amount): runs of the
     * font sheet's colour (the placeholder sheet is one solid colour, see README "Placeholders").
     */
    protected static int drawnGlyphs() {
        android.view.View label = null;
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) if (label == null) label = bitmapFontLabel(wm.getRootView(name));
        if (label == null) return 0;
        int colour = android.graphics.BitmapFactory.decodeResource(label.getResources(), resources.R.drawable.font_orange).getPixel(0, 0);
        android.graphics.Bitmap screen = screen();
        int[] at = new int[2];
        label.getLocationInWindow(at);
        int y = at[1] + (int) (label.getHeight() * label.getScaleY() / 2), glyphs = 0;
        boolean in = false;
        for (int x = Math.max(0, at[0]); x < Math.min(screen.getWidth(), at[0] + label.getWidth() * label.getScaleX()); x++) {
            boolean glyph = y >= 0 && y < screen.getHeight() && screen.getPixel(x, y) == colour;
            if (glyph && !in) glyphs++;
            in = glyph;
        }
        return glyphs;
    }

    private static android.view.View bitmapFontLabel(android.view.View v) {
        if (!v.isShown()) return null;
        if (v instanceof AnimationView && ((AnimationView) v).getActiveAnimation() instanceof BitmapText) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = bitmapFontLabel(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    /**
     * The user taps the action bar's event button where it shows: the running event's overview opens and its image
     * shows.
     */
    protected StateBase openEventOverview() {
        tapAt(view(ActionBarController.ActionBarItem.SeasonalEvent.getButtonId()));
        StateBase overview = waitForState(LobbyNavigator.StateKeys.CAMPAIGN_EVENT_OVERVIEW);
        // its button (hidden once the event was taken part in) stands on its image
        android.view.View root = activity.getWindow().getDecorView();
        waitUntil("the overview built", () -> root.findViewWithTag(StateCampaignEventOverview.BUTTON_TRIGGER_POPUP) != null);
        android.view.View button = root.findViewWithTag(StateCampaignEventOverview.BUTTON_TRIGGER_POPUP);
        android.view.ViewGroup panel = (android.view.ViewGroup) button.getParent();
        android.widget.ImageView image = (android.widget.ImageView) panel.getChildAt(panel.indexOfChild(button) - 1);
        waitUntil("the event's image shown", () -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0 && image.getWidth() > 0);
        return overview;
    }
}
