/*
 * Turns challenges on in the mobile-core settings, waits until the lobby's challenge model holds
 * the running challenge, and opens its information screen from the action bar. Rounds reported
 * over the socket then move the challenge to its next milestone, and the screen is opened again.
 */
package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;

import com.ixledor.gta.app.states.StateChallengesInformation;

import org.junit.Test;

import unnamed.ActionBarController;
import unnamed.Challenge;
import unnamed.ChallengesModel;
import unnamed.LobbyNavigator;
import unnamed.StateBase;

/** The running challenge comes over the mobile-core socket; the action bar's challenges button shows it with its milestones. */
public class ChallengesInformationTest extends BonusTestBase {

    @Test
    public void challengesButtonShowsTheRunningChallenge() {
        server.mobileCore.settings.put("challenges_supported", "on");
        enterLobby();
        ChallengesModel challenges = lobby().isMuted().getChallengesModel();
        waitUntil("the running challenge", () -> challenges.getActiveChallenge() != null);
        Challenge running = challenges.getActiveChallenge();
        // The challenge the server runs has id 501 and two milestones.
        assertEquals(501, running.challengeId);
        assertEquals(2, running.milestones.size());

        tap(ActionBarController.ActionBarItem.Challenges.getButtonId());
        StateBase info = waitForState(LobbyNavigator.StateKeys.CHALLENGES_INFORMATION);
        waitForInput();
        // A false no-challenge option means the screen has a challenge to show.
        assertEquals(Boolean.FALSE, info.getViewProvider().getFacade().getOption(StateChallengesInformation.PROPERTY_NO_CHALLENGE));

        // after 50 rounds in game 110 the first milestone is reached; the screen opens again with the reached and the running one
        closeLobbyPopups();
        // The first player in the server's table is the guest who entered the lobby.
        String player = server.nrgs.players.values().iterator().next().id;
        for (int i = 0; i < 50; i++) server.sockets.challengeRound(player, 110, 100, 0, server.mobileCore.rewards);
        // Milestone order counts from 1, so order 2 means the first milestone is done.
        waitUntil("the second milestone running", () -> challenges.getActiveChallenge().currentMilestone.order == 2);
        // Popups over the lobby are closed again before the action bar is tapped.
        closeLobbyPopups();
        tap(ActionBarController.ActionBarItem.Challenges.getButtonId());
        waitForState(LobbyNavigator.StateKeys.CHALLENGES_INFORMATION);
        // Either text passes: the completed heading or the running milestone's remaining count.
        waitUntil("its milestones shown", () -> shownTexts().contains("CHALLENGES COMPLETED") || shownTexts().contains("Challenges twists left 20,000"));
    }
}
