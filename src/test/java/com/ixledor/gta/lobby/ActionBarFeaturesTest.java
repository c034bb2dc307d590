package com.ixledor.gta.lobby;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import unnamed.ActionBarController.ActionBarItem;

/**
 * The lobby's action bar has buttons only for the features the server turns on: with challenges on and races off
 * it has a challenges button and no races button.
 */
public class ActionBarFeaturesTest extends AppTestBase {

    private boolean shown(ActionBarItem item) {
        return shownView(item.getButtonId()) != null;
    }

    @Test
    public void buttonsFollowTheServerSettings() {
        server.mobileCore.settings.put("challenges_supported", "on");
        server.mobileCore.settings.put("races_supported", "off");
        enterLobby();
        waitForInput();

        assertTrue(shown(ActionBarItem.Challenges));
        assertFalse(shown(ActionBarItem.Races));
    }
}
