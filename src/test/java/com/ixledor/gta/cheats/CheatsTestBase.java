package com.ixledor.gta.cheats;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateCheats;

import java.lang.reflect.Field;

import unnamed.AppCheats;
import unnamed.BuildEnvironment;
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
 * as the overlay's APP CHEATS button opens it.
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
     * Opens the cheats screen with the call the overlay's APP CHEATS button makes
     * (CheatMenuState.onValueChanged: StateMachine.navigateTo(StateKeys.CHEATS)); made by LobbyNavigator.
     */
    protected StateCheats openCheats() {
        machine().navigateTo(LobbyNavigator.StateKeys.CHEATS, null);
        return (StateCheats) waitForState(LobbyNavigator.StateKeys.CHEATS);
    }
}
