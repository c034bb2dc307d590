package com.ixledor.gta.cheats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixledor.gta.app.states.StateCheats;

import org.junit.Test;

import java.lang.reflect.Field;

import unnamed.AppCheats;
import unnamed.MvcBootstrap;

/** Ticking a mocked response: the next request of that type gets the mocked 400 and never reaches the server. */
public class CheatMockedResponseTest extends CheatsTestBase {

    @Test
    public void tickedResponseAnswersTheNextRequest() throws Exception {
        start();
        switchCheatsOn();
        openCheats();

        // The list shows row TimedBonusValues; the user ticks its checkbox.
        AdapterView<?> list = (AdapterView<?>) view(StateCheats.LIST_CHEATED_RESPONSE_CHECKBOXES);
        View row = list.getAdapter().getView(AppCheats.MockedResponse.TimedBonusValues.ordinal(), null, list);
        idle(50);
        Field id = Class.forName("com.ixledor.gta.app.states.StateCheats$CheatedResponseItem").getDeclaredField("CHECKBOX_CHEATED_RESPONSE");
        id.setAccessible(true);
        ((ViewGroup) row).findViewWithTag(id.getInt(null)).performClick();
        idle(20);

        int[] status = {0};
        server.nrgs.received.clear();
        MvcBootstrap.getInstance().getAppController().getNrgsClient().getTimeBonusValues(r -> status[0] = r.getStatusCode(), null);
        idle(200);
        // The mock is a 400 without body; a 400 reads as 1000 (ResponseParsers.normalizeErrorCode).
        assertEquals(1000, status[0]);
        assertTrue(server.nrgs.received.toString(), server.nrgs.received.isEmpty());
    }
}
