package com.ixledor.gta.services;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.ixledor.gta.AppTestBase;

import org.junit.Test;

/** The daily bonus a guest collects on entering the lobby reaches the Adjust and Facebook trackers as it reaches Firebase. */
public class DailyBonusTrackedTest extends AppTestBase {

    @Test
    public void dailyBonusReachesAdjustAndFacebook() {
        enterLobby();
        waitUntil("the day-1 daily bonus tracked by Adjust and Facebook", () -> {
            boolean adjust = false, facebook = false;
            for (AdjustEvent e : Adjust.events) adjust |= "bonus_daily_day1".equals(e.eventToken);
            for (AppEventsLogger.LoggedEvent e : AppEventsLogger.logged) facebook |= "Daily Bonus Day 1".equals(e.name);
            return adjust && facebook;
        });
    }
}
