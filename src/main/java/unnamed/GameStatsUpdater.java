/*
 * Applies server progress messages to the user profile. onChanged passes each observed value, as
 * an Availability, to handleMessage. XP summaries update the level, experience, next-level maximum
 * and bet values only where they differ from the profile. Claimable-bonus responses received
 * during the GAME state raise the level and send a level-up campaign message through the state
 * machine. Every level change goes through updateLevel, which also sends a tracking event.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

public class GameStatsUpdater implements ValueObserver {
    private final UserAttributeTracker messageSender;
    private final UserProfile playerSettings;
    private final StateMachine stateMachine;

    @Override
    public void onChanged(Object value) {
        // A value that is not an Availability makes this cast throw ClassCastException.
        handleMessage((Availability) value);
    }

    public GameStatsUpdater(UserAttributeTracker eventTracker,
                            UserProfile userProfile, StateMachine stateMachine2) {
        messageSender = eventTracker;
        playerSettings = userProfile;
        stateMachine = stateMachine2;
    }

    public void handleMessage(Availability message) {
        if (message.isAvailable()) {
            if (message instanceof XpLevelSummary) {
                XpLevelSummary xpLevelUpMessage = (XpLevelSummary) message;
                if (isChanged(xpLevelUpMessage.currentLevel, playerSettings.getLevel())) {
                    updateLevel(xpLevelUpMessage.currentLevel);
                }
                boolean playerXPChanged = isChanged(xpLevelUpMessage.currentLevelXP, playerSettings.getExperiencePoints());
                boolean playerMaxXPChanged = isChanged(xpLevelUpMessage.currentLevelMaxXP, playerSettings.getCurrentLevelMaxXP());
                // Experience and its maximum are written together whenever either one differs, so
                // the pair stays consistent.
                if (playerXPChanged || playerMaxXPChanged) {
                    playerSettings.updateExperience(Double.valueOf(xpLevelUpMessage.currentLevelXP),
                            Double.valueOf(xpLevelUpMessage.currentLevelMaxXP));
                }
                if (isChanged(xpLevelUpMessage.nextLevelMaxXP, playerSettings.getNextLevelMaxXP())) {
                    playerSettings.setNextLevelMaxXP(xpLevelUpMessage.nextLevelMaxXP);
                }
                if (isChanged(xpLevelUpMessage.defaultBet, playerSettings.getDefaultBetValue())) {
                    playerSettings.setDefaultBetValue(xpLevelUpMessage.defaultBet);
                }
                if (isChanged(xpLevelUpMessage.minBet, playerSettings.getMinBetValue())) {
                    playerSettings.setMinBetValue(xpLevelUpMessage.minBet);
                }
                if (isChanged(xpLevelUpMessage.maxBet, playerSettings.getMaxBetValue())) {
                    playerSettings.setMaxBetValue(xpLevelUpMessage.maxBet);
                }
            } else if (message instanceof ClaimableBonusResponse) {
                handleLevelUp((ClaimableBonusResponse) message);
            }
        } else {
            // Messages that report themselves unavailable are only logged, and no profile field
            // changes.
            LogFacade.error("Unknown webSocket message received");
        }
    }

    private void handleLevelUp(ClaimableBonusResponse message) {
        StateBase inGame = stateMachine.getCurrentState();
        // Outside the GAME state, or without a level, the message is ignored and neither the level
        // nor the campaign changes.
        if (inGame.getStateId() == LobbyNavigator.StateKeys.GAME && message.level != null) {
            updateLevel(message.level.intValue());
            CampaignMessage campaignMessage = new CampaignMessage();
            campaignMessage.sortOrder = message.claimableBonusId;
            campaignMessage.durationMillis = message.bonusValue;
            campaignMessage.type = CampaignMessage.CampaignType.LevelUp;
            stateMachine.dispatchEvent(TargetCount.of(campaignMessage, message.level.intValue()));
        }
    }

    /**
     * The extra check skips both the upgrade and the tracking event when the level is unchanged,
     * including when handleMessage already applied it.
     */
    private void updateLevel(int newLevel) {
        if (isChanged(newLevel, playerSettings.getLevel())) {
            playerSettings.tryUpgradeLevel(Integer.valueOf(newLevel));
            messageSender.sendEvent(TrackingEvent.Events.levelUp(newLevel));
        }
    }

    /**
     * Null on either side counts as a change. Values are compared as doubles, so Integer 5 and
     * Double 5.0 count as unchanged.
     */
    private boolean isChanged(Number oldValue, Number newValue) {
        return oldValue == null || newValue == null || oldValue.doubleValue() != newValue.doubleValue();
    }
}
