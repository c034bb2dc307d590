/*
 * Listens for bonus messages and claims leaderboard rewards. When constructed with subscribe set,
 * it attaches itself to the context's event bus through an EnterLeave lifecycle dispatcher. A
 * LeaderboardV2 claimable-bonus message starts a reward claim request, and the RewardInfo from a
 * successful claim is wrapped in RaceRewardData and dispatched to the state machine. Other
 * messages are ignored.
 */
package unnamed;

public class RacesScoreController extends StateContainer<GameContext> implements ValueObserver {
    private final UserProfile userProfile;

    @Override
    public void onChanged(Object message) {
        // The cast means every message delivered here must be an Availability, or a
        // ClassCastException is thrown.
        this.onBonusCreated((Availability) message);
    }

    public RacesScoreController(StateBase state, LobbyNavigator navigator, boolean subscribe) {
        super(state);
        this.userProfile = navigator.getTimeline();
        if (subscribe) {
            DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).attach(new ObservableSubscription<>(this.getContext().getEventBus(), this));
        }

    }

    public void postBonus(RewardInfo rewardInfo) {
        this.getContext().getStateMachine2().dispatchEvent(ItemValue.of(new RaceRewardData(rewardInfo)));
    }

    public void onBonusCreated(Availability message) {
        if (message instanceof ClaimableBonusCreatedMessage) {
            LogFacade.info("[ControllerRacesScore] - ClaimableBonusCreated " + message.toString());
            ClaimableBonusCreatedMessage bonusMessage = (ClaimableBonusCreatedMessage) message;
            if (CampaignMessage.CampaignType.fromString(bonusMessage.bonusType) == CampaignMessage.CampaignType.LeaderboardV2) {
                // The claim is keyed by the message's referenceId and bonusId plus the current
                // user id. Only a success handler is set, so nothing is posted when the claim
                // fails.
                RewardRequests.createRewardClaim((AppMvcController) this.getContext(), bonusMessage.referenceId, this.userProfile.getUserId(), bonusMessage.bonusId).setSuccessHandler(new ValueConsumer<RewardInfo>() {
                    @Override
                    public void accept(RewardInfo rewardInfo) {
                        RacesScoreController.this.postBonus(rewardInfo);
                    }
                }).start();
            }
        }

    }
}
