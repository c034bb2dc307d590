/*
 * Watches the event bus for claimable-bonus messages and, for lobby video-ad campaigns, starts the
 * bonus claim flow together with a VIP status fetch. The subscription is attached to an EnterLeave
 * lifecycle dispatcher, and other message and campaign types are ignored.
 */
package unnamed;

/**
 * Starts the video ad flow for lobby video ad campaigns
 */
public class VideoAdLobbyController extends StateContainer<AppMvcController> implements ValueObserver {
    public VideoAdLobbyController(StateBase<AppMvcController> controller) {
        super(controller);
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
                .register(
                        new ObservableSubscription<>(
                                getContext().getEventBus(), this));
    }

    public void handleMessage(Availability msg) {
        if (msg instanceof ClaimableBonusCreatedMessage) {
            CampaignMessage data = BonusUtils.toBonus((ClaimableBonusCreatedMessage) msg);
            handleLobbyEvent(data);
        }
    }

    @Override
    public void onChanged(Object message) {
        handleMessage((Availability) message);
    }

    private void runVideoAdFlow(CampaignMessage msg) {
        // Nothing starts unless the tracker base reports enabled.
        if (getContext().createTrackerBase().isEnabled()) {
            ChainableTask task =
                    BonusUtils.claimBonusFlow(msg, getContext(), null, true);
            ChainableTask callback =
                    getContext().getShopState().fetchVipStatus();

            // Both tasks are combined with allOf and started together.
            ChainableTask.allOf(new ChainableTask[]{task, callback}).start();
        }
    }

    private void handleLobbyEvent(CampaignMessage msg) {
        // A null type is ignored, and only VideoAdLobby campaigns are acted on.
        if (msg.type != null) {
            switch (msg.type) {
                case VideoAdLobby:
                    runVideoAdFlow(msg);
                    break;
            }
        }
    }
}
