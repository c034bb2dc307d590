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
public abstract class BonusTestBase extends AppTestBase {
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
     * The glyphs that the screen shows in the shown bitmap-font label (the bonus amount), left to right: each one's
     * count of pixels in the font sheet's colour (its glyphs are that one colour, anti-aliased at their edges), a glyph
     * being a run of columns that show the colour.
     */
    private static int[] drawnGlyphs() {
        android.view.View label = null;
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) if (label == null) label = bitmapFontLabel(wm.getRootView(name));
        if (label == null) return new int[0];
        android.graphics.Bitmap sheet = android.graphics.BitmapFactory.decodeResource(label.getResources(), resources.R.drawable.font_orange);
        int colour = 0;
        for (int x = 0; x < sheet.getWidth(); x++) for (int y = 0; y < sheet.getHeight(); y++) if (sheet.getPixel(x, y) >>> 24 == 255) colour = sheet.getPixel(x, y);
        android.graphics.Bitmap screen = screen();
        int[] at = new int[2];
        label.getLocationInWindow(at);
        java.util.List<Integer> glyphs = new java.util.ArrayList<>();
        int pixels = 0;
        for (int x = Math.max(0, at[0]); x < Math.min(screen.getWidth(), at[0] + label.getWidth() * label.getScaleX()); x++) {
            int column = 0;
            for (int y = Math.max(0, at[1]); y < Math.min(screen.getHeight(), at[1] + label.getHeight() * label.getScaleY()); y++) {
                int p = screen.getPixel(x, y);
                if (Math.abs((p >> 16 & 255) - (colour >> 16 & 255)) + Math.abs((p >> 8 & 255) - (colour >> 8 & 255)) + Math.abs((p & 255) - (colour & 255)) < 48) column++;
            }
            if (column == 0 && pixels > 0) glyphs.add(pixels);
            pixels = column == 0 ? 0 : pixels + column;
        }
        if (pixels > 0) glyphs.add(pixels);
        return glyphs.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Whether the shown bitmap-font label draws this amount (as "13,000"): a glyph for each character, each comma under half
     * the last glyph, and the first glyph unlike the last where their characters differ (the '1' unlike the '0').
     */
    public static boolean drawsAmount(String amount) {
        int[] g = drawnGlyphs();
        if (g.length != amount.length()) return false;
        int last = g[g.length - 1];
        for (int i = 0; i < g.length; i++) if (amount.charAt(i) == ',' && g[i] >= last / 2) return false;
        return amount.charAt(0) == amount.charAt(amount.length() - 1) || Math.abs(g[0] - last) > last / 10;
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
