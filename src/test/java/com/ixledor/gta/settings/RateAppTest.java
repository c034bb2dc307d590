package com.ixledor.gta.settings;

import com.google.android.play.core.review.ReviewManagerFactory;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.SettingsScreen;

/** Settings, app settings tab: "rate" asks for the store's in-app review (the device's Android is 5 or newer). */
public class RateAppTest extends SettingsTestBase {

    @Test
    public void rateOpensTheInAppReview() {
        NrgsApi.Player alice = registered("alice", "secret1");
        logIn(alice);
        closeLobbyPopups();
        openSettings();
        tapTab("App settings");
        int before = ReviewManagerFactory.create(activity).getFlowsLaunched();

        tap(SettingsScreen.BUTTON_RATE);

        waitUntil("the review flow", () -> ReviewManagerFactory.create(activity).getFlowsLaunched() == before + 1);
    }
}
