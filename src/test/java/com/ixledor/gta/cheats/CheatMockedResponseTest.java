package com.ixledor.gta.cheats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppCheats;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;

/** Ticking a mocked response: the next request of that type gets the mocked 400 and never reaches the server. */
public class CheatMockedResponseTest extends CheatsTestBase {

    @Test
    public void tickedResponseAnswersTheNextRequest() throws Exception {
        start();
        switchCheatsOn();
        tap(StateWelcome.BUTTON_GUEST);
        waitForState(LobbyNavigator.StateKeys.LOBBY);

        openCheats();
        Class<?> item = Class.forName("com.ixledor.gta.app.states.StateCheats$CheatedResponseItem");
        Field id = item.getDeclaredField("CHECKBOX_CHEATED_RESPONSE");
        id.setAccessible(true);
        List<View> boxes = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) collect(wm.getRootView(name), id.getInt(null), boxes);
        System.out.println("DBG boxes " + boxes.size());
        boxes.get(AppCheats.MockedResponse.TimedBonusValues.ordinal()).performClick();
        idle(20);

        int[] status = {0};
        server.nrgs.received.clear();
        MvcBootstrap.getInstance().getAppController().getNrgsClient().getTimeBonusValues(r -> status[0] = r.getStatusCode(), null);
        idle(200);
        assertEquals(400, status[0]);
        assertFalse(server.nrgs.received.toString(), server.nrgs.received.toString().contains("timeBonus"));
    }

    private static void collect(View v, int id, List<View> out) {
        if (Integer.valueOf(id).equals(v.getTag()) && v.isClickable()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }
}
