package com.ixledor.gta.cheats;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateCheats;

import java.lang.reflect.Field;

import unnamed.AppCheats;
import unnamed.BuildEnvironment;
import unnamed.CheatMenuState;
import unnamed.DataModel;
import unnamed.GameContext;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;

/**
 * The code ships with its cheats switched off (GameContext sets {@code platformSettings = null},
 * AppCheats' constructor is protected and declares no values). The test turns on the switch the
 * code reads: it sets GameContext's cheat record ({@code getPlatformSettings()}) to an AppCheats
 * with its values declared, shown under its MODEL_KEY in the root model, with the cheat buttons
 * shown, and puts the NRGS client in its debug mode ({@code setDebug(true)}), which the mocked
 * responses need. Then the cheats screen is opened
 * by the overlay's APP CHEATS button, in the lobby.
 */
public abstract class CheatsTestBase extends AppTestBase {
    protected AppCheats cheats;

    /** The cheat record the debug build gives the app: every key AppCheats reads or writes. */
    static class DebugCheats extends AppCheats {
        DebugCheats() {
            _name = MODEL_KEY;
            for (String key : new String[] {"failMobilecoreWebsocket", "cheatButtonVisible", "emptyChallengeBonusValues",
                    "showDebugOverlay", "showCheatButtons", "gameDebugOverlay", "showRegistrationButton", "showDailyBonus",
                    "showDailyBonusAfterNextLogin", "showGamesInTest", "userBasedStagingChallenges", "userBasedStagingRaces",
                    "fakeFeaturedGames", "mockMaxRaceRewards", "increaseImageResolution", "failFireBaseRemoteConfig",
                    "autoStartGame", "failUnityConnection", "ignoreTimedCoinpacks"}) {
                add(key, Boolean.class);
            }
            add(NETWORK_ENVIRONMENTS, String[].class);
            add(ANALYTICS_TESTCASES, String[].class);
            add(CHEAT_STATES, String[].class);
            add(CHEATED_NETWORK_RESPONSES, MockedResponse[].class);
            add("cheatMockedNetworkResponsesPersisted", Long.class);
            add(GAME_LAUNCH_MODE, LaunchMode.class);
            add(MAX_VERSION_AVAILABLE, Integer.class);
            add(MIN_VERSION_REQUIRED, Integer.class);
            add("language", String.class);
            add("country", String.class);
            add(VIP_TEST_MSGS, String[].class);
            add("gameIconViewMode", IconViewMode.class);
            String[] environments = new String[BuildEnvironment.values().length];
            for (int i = 0; i < environments.length; i++) environments[i] = BuildEnvironment.values()[i].toString();
            set(NETWORK_ENVIRONMENTS, environments);
            set(ANALYTICS_TESTCASES, new String[0]);
            set(SHOW_CHEAT_BUTTONS, true);
        }
    }

    /** The debug build has its cheats from the start: they are switched on at the welcome screen, before the lobby is built. */
    @Override
    protected void start(Intent intent) {
        super.start(intent);
        try {
            switchCheatsOn();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Turns the cheats on in the running app (the switch above). */
    protected void switchCheatsOn() throws Exception {
        if (cheats != null) return;
        GameContext app = MvcBootstrap.getInstance().getAppController();
        cheats = new DebugCheats();
        Field field = GameContext.class.getDeclaredField("platformSettings");
        field.setAccessible(true);
        field.set(app, cheats);
        DataModel.getRootModel().addModel(cheats);
        app.getNrgsClient().setDebug(true);
    }

    /** Whether a view tagged with this widget id is on screen (it and its parents visible). */
    protected static boolean shown(int id) {
        return find(id, true);
    }

    /** Whether a view tagged with this widget id is in the windows, shown or not. */
    protected static boolean exists(int id) {
        return find(id, false);
    }

    private static boolean find(int id, boolean shown) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            if (find(wm.getRootView(name), id, shown)) return true;
        }
        return false;
    }

    private static boolean find(View v, int id, boolean shown) {
        if (shown && v.getVisibility() != View.VISIBLE) return false;
        if (Integer.valueOf(id).equals(v.getTag())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i), id, shown)) return true;
            }
        }
        return false;
    }

    /** A widget id of the cheats screen (its ids are private constants). */
    protected static int cheatsId(String name) throws Exception {
        Field field = StateCheats.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    /**
     * Opens the cheats screen as the user does: in the lobby a tap on the cheats overlay's APP CHEATS button
     * (CheatMenuState.onValueChanged: StateMachine.navigateTo(StateKeys.CHEATS)). Only the lobby has that overlay
     * (StateLobby adds CheatMenuState, nothing else does): before the lobby (the welcome screen) no button opens the
     * cheats, and the screen is opened with the call the button makes; made by LobbyNavigator.
     */
    protected StateCheats openCheats() {
        if (machine().isStateActive(LobbyNavigator.StateKeys.LOBBY)) {
            waitForState(LobbyNavigator.StateKeys.LOBBY);
            tap(CheatMenuState.BUTTON_APP_CHEATS);
        } else {
            machine().navigateTo(LobbyNavigator.StateKeys.CHEATS, null);
        }
        return (StateCheats) waitForState(LobbyNavigator.StateKeys.CHEATS);
    }

    /** Taps the cheats screen's control with this widget id (a check box, a button) once the user has scrolled the cheats' row to it. */
    protected void tapInRow(int id) {
        waitForInput();
        inSight(view(id));
        tap(id);
    }

    /**
     * Picks this row of the cheats screen's list with this widget id as the user does: the cheats' row and the list
     * scrolled until the row is in sight, a finger on it. A drop-down list (a Spinner) is tapped open first and the
     * row is tapped in the list it opens.
     */
    protected void pick(int listId, int row) {
        waitForInput();
        View list = view(listId);
        inSight(list);
        if (list instanceof Spinner) {
            View spinnerWindow = list.getRootView();
            tapAt(list);
            ListView[] dropDown = {null};
            waitUntil("the drop-down list open", () -> (dropDown[0] = dropDownList(spinnerWindow)) != null && dropDown[0].getChildCount() > 0);
            tapAt(rowInSight(dropDown[0], row));
        } else {
            tapAt(rowInSight((ListView) list, row));
        }
        // The list reports the click once the row's pressed state is over (ViewConfiguration's pressed state duration).
        idle(200);
    }

    /** The user swipes the cheats' row (a horizontal scroll view) until this view is in sight, as far as a swipe goes. */
    private void inSight(View v) {
        View row = v;
        while (!(row instanceof HorizontalScrollView)) row = (View) row.getParent();
        int[] at = new int[2], rowAt = new int[2];
        v.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        int left = at[0] - rowAt[0];
        if (left < 0 || left + v.getWidth() > row.getWidth()) {
            row.scrollBy(left - Math.max(0, (row.getWidth() - v.getWidth()) / 2), 0);
            idle(100);
        }
        assertTrue("in sight: " + v, v.getGlobalVisibleRect(new Rect()));
    }

    /** The user swipes the cheats' row to the list with this widget id, then the list until this row is whole in sight; its view. */
    protected View rowInSight(int listId, int row) {
        waitForInput();
        inSight(view(listId));
        return rowInSight((ListView) view(listId), row);
    }

    /** The user swipes the list until this row is whole in sight; its view. */
    private View rowInSight(ListView list, int row) {
        for (int i = 0; i < 100; i++) {
            View v = list.getChildAt(row - list.getFirstVisiblePosition());
            if (row >= list.getFirstVisiblePosition() && v != null && v.getTop() >= 0 && v.getBottom() <= list.getHeight()) return v;
            list.scrollListBy(row < list.getFirstVisiblePosition() ? -list.getHeight() / 2
                    : v == null ? list.getHeight() / 2 : v.getBottom() > list.getHeight() ? v.getBottom() - list.getHeight() : v.getTop());
            idle(20);
        }
        throw new AssertionError("row " + row + " not in sight in " + list);
    }

    /** The list of the drop-down that a Spinner opened, in a window of its own (not the spinner's window). */
    private static ListView dropDownList(View spinnerWindow) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root == spinnerWindow || !root.isShown()) continue;
            ListView list = listIn(root);
            if (list != null) return list;
        }
        return null;
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) v).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }
}
