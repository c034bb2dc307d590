package com.ixledor.gta.deeplink;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.ixledor.gta.app.states.StateDailyBonus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.AccountApi;
import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.StateBase;

/**
 * A registered user who changed her e-mail address taps the confirmation link while the app runs: the link comes
 * to the app's activity, the address is confirmed and the DOI bonus that earns is offered.
 */
public class LinkConfirmsEmailTest extends AppTestBase {

    @Test
    public void confirmationLinkConfirmsTheAddressAndOffersTheBonus() {
        NrgsApi.Player alice = new NrgsApi.Player();
        alice.nickname = "alice";
        alice.password = "secret1";
        alice.email = "alice@example.org";
        // she accepted the current terms when she registered
        for (String type : new String[] {"GeneralTermsAndConditions", "DataPrivacyPolicy", "MarketingProfiling"}) alice.consent(type, true, "1.0");
        server.nrgs.players.put(alice.id, alice);
        AccountApi.confirmKeys.put("k-alice-1", alice);

        logIn("alice", "secret1");

        // The host's part: the user leaves for the mail app and taps the link, which brings the app's activity back: it is
        // restarted and started, then gets the link as a new intent and resumes (the order of the system).
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gta.example/confirm?.nrgs-ce-token=k-alice-1"),
                RuntimeEnvironment.getApplication(), MainActivity.class);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        system.callActivityOnRestart(activity);
        system.callActivityOnStart(activity);
        system.callActivityOnNewIntent(activity, link);
        system.callActivityOnResume(activity);

        waitUntil("the address is confirmed (its key is used)", () -> !AccountApi.confirmKeys.containsKey("k-alice-1"));

        // The lobby's own popups (daily bonus) were open, so the bonus is fetched once the lobby is back: the user closes them.
        waitUntil("the DOI bonus screen", () -> {
            if (machine().isStateActive(LobbyNavigator.StateKeys.WELCOME_BONUS)) return true;
            StateBase s = machine().getCurrentState();
            View skip = s instanceof StateDailyBonus && s.openVideoAd() ? shownView(StateDailyBonus.BUTTON_SKIP) : null;
            if (skip != null) tapAt(skip); // only once its button is shown, else wait
            return false;
        });
    }
}
