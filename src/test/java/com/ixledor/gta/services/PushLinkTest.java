package com.ixledor.gta.services;

import org.junit.Test;

import java.util.Map;

import unnamed.LobbyNavigator;

/** A push whose campaign links to the VIP screen arrives while the user is in the lobby; its tap opens that screen. */
public class PushLinkTest extends PushTestBase {

    @Test
    public void tappedPushOpensItsLinkInTheApp() {
        enterLobby();
        Map<String, String> push = server.push.send("VIP week", "See what your level gives you", null,
                Map.of("target", "OPEN", "value", "VIP"));
        tapNotification(receive(push));
        waitUntil("the VIP screen", () -> machine().isStateActive(LobbyNavigator.StateKeys.VIP_ADVANTAGES));
        waitUntil("the push is reported opened", () -> server.push.opened.contains(push.get("id")));
    }
}
