package com.ixledor.gta.services;

import static org.junit.Assert.assertFalse;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.LobbyNavigator;
import unnamed.UserBar;

/** The VIP advantages' texts carry markup (the bonus in bold, the twist icon): they show styled, with no raw tags. */
public class MarkupShownTest extends AppTestBase {

    @Test
    public void vipAdvantagesShowNoRawTags() {
        enterLobby();
        tap(UserBar.BUTTON_VIP);
        waitForState(LobbyNavigator.StateKeys.VIP_ADVANTAGES);
        String timeBonus = RuntimeEnvironment.getApplication().getString(resources.R.string.loc_vip_advantages_info_time_bonus);
        waitUntil("the time bonus advantage shown", () -> shownTexts().stream().anyMatch(t -> t.contains(timeBonus)));
        for (String text : shownTexts()) assertFalse(text, text.contains("<b>") || text.contains("<image="));
    }
}
