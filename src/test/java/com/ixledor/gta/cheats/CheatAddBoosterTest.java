/*
 * Opens the cheats screen and taps the time-bonus booster button twice, reading the user session's
 * boosters after each tap. The first tap must give one TimeBonus booster ending at least 30 s
 * after the tap, and the second must keep one booster and move its end by exactly 30 s.
 */
package com.ixledor.gta.cheats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

import unnamed.Booster;
import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.UserModel;

/** "Add TB Booster" gives the user a time-bonus booster for 30 s; a second tap adds 30 s to it. */
public class CheatAddBoosterTest extends CheatsTestBase {

    @Test
    public void addTimeBonusBoosterThenExtendIt() throws Exception {
        start();
        switchCheatsOn();
        openCheats();
        UserModel user = ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();

        // Taken before the tap, so end >= before + 30000 holds whenever the cheat reads its clock.
        long before = System.currentTimeMillis();
        tapInRow(cheatsId("BUTTON_ADD_TIMEBONUS_BOOSTER"));
        List<Booster> boosters = user.getBoostersAbove(System.currentTimeMillis());
        assertEquals(1, boosters.size());
        assertEquals(Booster.BoosterType.TimeBonus, boosters.get(0).getType());
        long end = boosters.get(0).getEndTime();
        assertEquals(true, end >= before + 30000L);

        tapInRow(cheatsId("BUTTON_ADD_TIMEBONUS_BOOSTER"));
        boosters = user.getBoostersAbove(System.currentTimeMillis());
        assertEquals(1, boosters.size());
        // The second tap extends the existing booster rather than adding one: if end was 100000,
        // it is now 130000.
        assertEquals(end + 30000L, boosters.get(0).getEndTime());
    }
}
