/*
 * Opens the challenges information screen as a user does, taps its rules button, then finds the
 * shown WebView across all window roots. It checks the HTML handed to that WebView through
 * Robolectric's shadow.
 */
package com.ixledor.gta.bonus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.ixledor.gta.app.states.StateChallengesInformation;

import org.junit.Test;

import unnamed.ActionBarController;
import unnamed.ChallengesModel;
import unnamed.LobbyNavigator;

/** The challenges screen's rules button shows the rules page of the running milestone's goal (50 spins) from the server's texts. */
public class ChallengesRulesTest extends BonusTestBase {

    /**
     * Depth-first search that returns the first shown WebView, visiting children in index order,
     * or null when the tree has none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView && v.isShown()) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void rulesButtonShowsTheGoalsRules() {
        server.mobileCore.settings.put("challenges_supported", "on");
        enterLobby();
        ChallengesModel challenges = lobby().isMuted().getChallengesModel();
        waitUntil("the running challenge", () -> challenges.getActiveChallenge() != null);
        tap(ActionBarController.ActionBarItem.Challenges.getButtonId());
        waitForState(LobbyNavigator.StateKeys.CHALLENGES_INFORMATION);

        // she reads the milestones first (they are built once their games' thumbnails are loaded)
        waitUntil("the milestones shown", () -> shownTexts().contains("Challenges spins left 50"));
        // The rules are tapped only after the milestones show, so the running milestone's goal is
        // known.
        tap(StateChallengesInformation.BUTTON_RULES);
        waitForState(LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP);
        waitForInput();
        // Every window root is searched, because the popup may sit in a window of its own; the
        // search stops at the first WebView found.
        WebView page = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames())
            if (page == null) page = webView(WindowManagerGlobal.getInstance().getRootView(name));
        // The page comes from the last loadDataWithBaseURL call the shadow recorded, not from a
        // loaded URL.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The HTML is the failure message; it must hold the goal's heading and its spin count with
        // the games 110 and 111.
        assertTrue(html, html.contains("<h1>SpinXTimes</h1>") && html.contains("Spin 50 in games [110,111]"));
    }
}
