package com.ixledor.gta.cheats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixledor.gta.app.states.StateCheats;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.TimeZone;

import unnamed.AppCheats;
import unnamed.MockDataProvider;
import unnamed.MvcBootstrap;

/** Ticking a mocked response: the next request of that type gets the mocked 400 and never reaches the server. */
public class CheatMockedResponseTest extends CheatsTestBase {

    @Test
    public void tickedResponseAnswersTheNextRequest() throws Exception {
        start();
        switchCheatsOn();
        openCheats();

        // The list shows row TimedBonusValues; the user scrolls it into sight and ticks its checkbox.
        Field id = Class.forName("com.ixledor.gta.app.states.StateCheats$CheatedResponseItem").getDeclaredField("CHECKBOX_CHEATED_RESPONSE");
        id.setAccessible(true);
        View row = rowInSight(StateCheats.LIST_CHEATED_RESPONSE_CHECKBOXES, AppCheats.MockedResponse.TimedBonusValues.ordinal());
        tapAt(row.findViewWithTag(id.getInt(null)));

        int[] status = {0};
        server.nrgs.received.clear();
        MvcBootstrap.getInstance().getAppController().getNrgsClient().getTimeBonusValues(r -> status[0] = r.getStatusCode(), null);
        idle(200);
        // The mock is a 400 without body; a 400 reads as 1000 (ResponseParsers.normalizeErrorCode).
        assertEquals(1000, status[0]);
        assertTrue(server.nrgs.received.toString(), server.nrgs.received.isEmpty());

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals("1970-01-01T00:00:00Z", MockDataProvider.formatIsoTime(0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
