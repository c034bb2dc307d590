package com.ixledor.gta.lobby;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.GameActivity;
import com.ixledor.gta.app.states.StateLobby;
import com.ixledor.gta.app.states.game.StateGameBase;
import com.ixledor.gta.app.views.GameIconControl;
import com.rennonex.app.mvc.views.ViewBase;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import standin.server.NrgsApi;
import unnamed.GameActionListener;
import unnamed.GameDownloadComponent;
import unnamed.GameInfo;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.LobbyListItem;
import unnamed.LaunchState;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.StateContainer;
import unnamed.StateNode;
import unnamed.StorageManager;
import unnamed.UserProfile;
import unnamed.VipMessageBoxState;
import unnamed.WidgetRect;

/** The lobby screens as the tests reach them: its game list component, filter bar and game tiles. */
abstract class LobbyTestBase extends AppTestBase {
    /** The game's activity while a game is shown (see {@link #gameScreen()}). */
    protected ActivityController<GameActivity> gameActivity;
    /** A stand-in slot on the game bridge (data/lobby-slots.json; its page is loaded from the game host). */
    protected static final int GAME_ON_STATE_BRIDGE = 110;
    /** The stand-in slot whose package carries 1.5 MB of sounds. */
    protected static final int GAME_WITH_BIG_PACKAGE = 117;
    /** The stand-in game tagged highroller (data/games.json). */
    protected static final int HIGH_ROLLER_GAME = 118;
    /** The stand-in game the free-spin test offers a package for. */
    protected static final int FREE_SPINS_GAME = 111;
    protected static final int ANOTHER_GAME = 112;

    protected static GameListComponent games() {
        return (GameListComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
    }

    protected StateLobby lobby() {
        return (StateLobby) machine().getState(LobbyNavigator.StateKeys.LOBBY);
    }

    /** The game tiles the list shows. */
    protected List<GameDownloadComponent> rows() {
        List<GameDownloadComponent> rows = new ArrayList<>();
        for (StateNode n : lobby().getGamesList().getChildren()) {
            if (n instanceof StateContainer) for (Object r : ((StateContainer<?>) n).getChildren()) {
                if (r instanceof GameDownloadComponent) rows.add((GameDownloadComponent) r);
            }
        }
        return rows;
    }

    @Before
    public void giveTheDeviceFreeStorage() {
        deviceHasFreeStorage();
    }

    /** The host's part: the device's storage has free space (Robolectric's StatFs reports none), as the downloader checks. */
    static void deviceHasFreeStorage() {
        ShadowStatFs.registerStats(StorageManager.getStorageDir(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** The tile of this game, or null while the list doesn't show it. */
    protected GameDownloadComponent row(int gameId) {
        for (GameDownloadComponent r : rows()) if (r.getGame().getDefaultValue() == gameId) return r;
        return null;
    }

    /** Taps the game's tile (its package is fetched first) and waits until the game page reports its GUI. */
    protected StateGameBase launch(int gameId) {
        tapTile(gameId);
        StateGameBase game = gameScreen();
        waitUntil("game launched", () -> game.getSlotGame() != null
                && game.getSlotGame().getGameAnalytics().getState().getLaunchState() == LaunchState.LAUNCHED);
        return game;
    }

    /** The game's tile as the list shows it (faded in). */
    protected GameIconControl tile(int gameId) {
        View[] v = new View[1];
        waitUntil("the tile of game " + gameId, () -> {
            v[0] = row(gameId) == null ? null : ((ViewBase) row(gameId).getFacade()).getView();
            return v[0] != null && v[0].isShown() && v[0].getAlpha() == 1f;
        });
        // The list takes taps only 300 ms after it came to rest (a refresh may move or rebuild it), the tile only
        // while its screen takes input: the user waits for that.
        idle(400);
        waitUntil("the tile at rest, taking input", () -> {
            GameDownloadComponent r = row(gameId);
            v[0] = r == null ? null : ((ViewBase) r.getFacade()).getView();
            return v[0] != null && v[0].isShown() && !((GameActionListener) lobby().getGamesList().getView()).isEnabled()
                    && ((ViewBase) r.getFacade()).getScreen().openVideoAd();
        });
        return (GameIconControl) v[0];
    }

    /** The user taps the game's tile (off its star). */
    protected void tapTile(int gameId) {
        GameIconControl t = tile(gameId);
        touch(t, t.getWidth() / 2f, t.getHeight() / 2f, 50);
    }

    /** The user taps the favourite star drawn on the game's tile, on the screen where it shows: whatever lies on top there gets it. */
    protected void tapStar(int gameId) {
        GameIconControl t = tile(gameId);
        WidgetRect star = t.getFrame(GameDownloadComponent.CHECKBOX_FAVOURITE);
        int[] at = new int[2];
        t.getLocationInWindow(at);
        float x = at[0] + (float) star.getCenterX(), y = at[1] + (float) star.getCenterY();
        assertTrue("the star of game " + gameId + " on the screen", x >= 0 && x < t.getRootView().getWidth());
        touch(t.getRootView(), x, y, 50);
    }

    /** The user presses the game's tile long. */
    protected void longPressTile(int gameId) {
        GameIconControl t = tile(gameId);
        touch(t, t.getWidth() / 2f, t.getHeight() / 2f, 800);
    }

    /**
     * The user's finger on the view at (x, y), lifted after holdMs. A tap's up follows its down before the looper runs:
     * Robolectric's display draws each frame at once, 15 ms on the looper's clock, so the tiles' wall-clock fades keep
     * frames coming and a short hold idled would span the tile's 500 ms long-press timer (the tap became a long press).
     */
    protected void touch(View v, float x, float y, long holdMs) {
        waitForInput();
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMs >= 500) idle(holdMs);
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        idle(20);
    }

    /**
     * Waits for the game state and opens the activity its screen asks for. The host's part: the game's state view
     * starts GameActivity for a result; Robolectric only records that, a device starts it over the lobby's activity.
     */
    protected StateGameBase gameScreen() {
        StateGameBase game = (StateGameBase) waitForState(LobbyNavigator.StateKeys.GAME);
        waitUntil("the game's activity asked for", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        gameActivity = Robolectric.buildActivity(GameActivity.class, intent).setup().windowFocusChanged(true);
        return game;
    }

    /** The host's part when the game's activity finishes (the game was left): the lobby's activity is resumed. */
    protected void gameActivityFinished() {
        waitUntil("the game's activity finishes", () -> gameActivity.get().isFinishing());
        gameActivity.pause();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        gameActivity.stop().destroy();
    }

    /** Waits for a message box and presses its button (StateMessageBox.BUTTON_OPT1.., StatePopupBase.BUTTON_CLOSE). */
    protected void pressInMessageBox(int button) {
        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        tap(button);
    }

    /** The shown view with this tag, or null. */
    protected static View shownWithTag(Object tag) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name).findViewWithTag(tag);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    protected UserProfile profile() {
        return lobby().getLobby().getUserProfile();
    }

    /** The user taps the reels of the game page shown in the game's web view. */
    protected void tapReels() {
        WebView web = null;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) if (web == null) web = findWebView(wm.getRootView(name));
        assertNotNull("the game's web view", web);
        touch(web, web.getWidth() / 2f, web.getHeight() / 2f, 50);
        // the reels spin a moment (the round is played on the server) before she taps again
        idle(50);
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    protected static List<GameInfo> ordered(GameListModel model) {
        List<GameInfo> list = new ArrayList<>();
        LobbyListItem[] items = model.getOrderedGames();
        if (items != null) for (LobbyListItem i : items) if (i instanceof GameInfo) list.add((GameInfo) i);
        return list;
    }

    protected NrgsApi.Player player() {
        assertFalse(server.nrgs.players.isEmpty());
        return server.nrgs.players.values().iterator().next();
    }
}
