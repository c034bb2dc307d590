package com.ixledor.gta.settings;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.ixledor.gta.AppTestBase;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.UpdateProfileComponent;
import unnamed.UserBar;
import unnamed.UserFunController;
import unnamed.UserProfile;

/** A registered user logs in from the welcome screen, the lobby's popups are closed, then the settings open from the user bar. */
public abstract class SettingsTestBase extends AppTestBase {

    /** A registered player the stand-in server knows, who has accepted the latest terms. */
    protected NrgsApi.Player registered(String nickname, String password) {
        NrgsApi.Player p = new NrgsApi.Player();
        p.nickname = nickname;
        p.password = password;
        p.email = nickname + "@example.org";
        for (String type : new String[] {"GeneralTermsAndConditions", "DataPrivacyPolicy", "MarketingProfiling"}) p.consent(type, true, "1.0");
        server.nrgs.players.put(p.id, p);
        return p;
    }

    /** Logs this player in from the welcome screen; the lobby is in the state stack. */
    protected void logIn(NrgsApi.Player p) {
        logIn(p.nickname, p.password);
    }

    /** Touches the user bar's settings button where it is drawn; the settings popup opens on its profile tab. */
    protected void openSettings() {
        tapAt(view(UserBar.BUTTON_SETTINGS));
        waitForState(LobbyNavigator.StateKeys.SETTINGS);
        waitForInput();
    }

    /** A registered alice logs in and opens the password change from the settings' profile tab. */
    protected NrgsApi.Player openPasswordChange() {
        NrgsApi.Player alice = registered("alice", "secret1");
        logIn(alice);
        closeLobbyPopups();
        openSettings();
        tapAt(view(UpdateProfileComponent.BUTTON_UPDATE_PASSWORD));
        waitForState(UserFunController.StateIds.UPDATEPASSWORD);
        return alice;
    }

    /** The user scrolls the settings page this button lies in until it is whole in sight, then taps it there (the base's drag, tried here, did not bring these buttons into sight). */
    protected void scrollToAndTap(int id) {
        View button = view(id), list = button;
        while (!(list instanceof android.widget.ScrollView)) list = (View) list.getParent();
        android.graphics.Rect seen = new android.graphics.Rect();
        for (int i = 0; i < 50 && !(button.getGlobalVisibleRect(seen) && seen.height() == button.getHeight()); i++) list.scrollBy(0, button.getHeight());
        tapAt(button);
    }

    /** Taps the settings tab with this label (Profile, App settings, ...), as the user does. */
    protected void tapTab(String label) {
        waitForInput();
        View tab = null;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) if (tab == null) tab = findText(wm.getRootView(name), label);
        assertNotNull("tab " + label, tab);
        tapAt(tab);
        waitForInput();
    }

    /** Whether the shown view tagged with this widget id takes taps now (a disabled widget button does not). */
    protected boolean tappable(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) if (findTappable(wm.getRootView(name), id)) return true;
        return false;
    }

    private static boolean findTappable(View v, int id) {
        if (!v.isShown()) return false;
        if (Integer.valueOf(id).equals(v.getTag()) && v.isClickable() && v.isEnabled()) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (findTappable(((ViewGroup) v).getChildAt(i), id)) return true;
        }
        return false;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    protected UserProfile user() {
        return ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
    }

    protected boolean received(String path) {
        synchronized (server.nrgs.received) {
            return server.nrgs.received.stream().anyMatch(r -> r.contains(path));
        }
    }
}
