/*
 * Plays a lobby video ad when the popup finishes sliding in, or closes at once if the model
 * reports no ad available. Game audio is changed through applyAudioState before playback and
 * changed back in onLeave, so every way out of the popup restores it. A completed, request-based
 * ad clears the message router and hands over to the lobby's video-watched screen; any other
 * result or an error just closes the popup.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.SoundPlayer;
import unnamed.StateMessageListener;
import unnamed.ExecutorHolder;
import unnamed.LobbyNavigator;
import unnamed.PlacementType;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.VideoAdProvider;

public class StateVideoAd extends StatePopupBase<LobbyNavigator, AppMvcController> implements StateMessageListener {

    /**
     * Its two flags decide which of the two pause mechanisms applyAudioState uses.
     */
    private AppMvcController.PlayerStatusChecker muteSettings;
    private SoundPlayer soundManager;

    public StateVideoAd(int id, int stateType, AppMvcController context, boolean hideUnderlying, LobbyNavigator lobby) {
        super(id, stateType, context, hideUnderlying, lobby);
        muteSettings = context.getStatusChecker();
        soundManager = context.getPlatformBridge();
    }

    @Override
    public void onInTransitionComplete(int transitionId, Object args) {
        super.onInTransitionComplete(transitionId, args);

        if (this.getLobby().getModels().getVideoAdsModel().isVideoAdAvailable()) {

            VideoAdProvider videoAdProvider = getContext().createTrackerBase();

            // Called with false here and with true in onLeave; the value goes straight to
            // pauseStreams and setAutoPaused.
            applyAudioState(false);

            // Both handlers run on the direct executor and are attached before start(), so no
            // result can arrive unhandled.
            videoAdProvider.play(PlacementType.Lobby, null)
                    .setSuccessHandlerOn(ExecutorHolder.directExecutor,
                            new ValueConsumer<VideoAdProvider.ShowResult>() {
                                @Override
                                public void accept(VideoAdProvider.ShowResult payload) {
                                    if (payload == VideoAdProvider.ShowResult.COMPLETED) {
                                        getLobby().getMessageRouter().clear();
                                        // Request-based ads return here without closePopup,
                                        // leaving navigation to openVideoWatched.
                                        if (videoAdProvider.isRequestBased()) {
                                            getLobby().openVideoWatched();
                                            return;
                                        }
                                    }
                                    // Reached for any result other than COMPLETED, and for a
                                    // completed ad that is not request-based.
                                    closePopup();
                                }
                            })
                    .setErrorHandlerOn(ExecutorHolder.directExecutor,
                            new ValueCallback() {
                                @Override
                                public void onValue(Object error, String identifier) {
                                    closePopup();
                                }
                            })
                    .start();

        } else {
            // No ad available, so the popup closes without touching audio.
            closePopup();
        }
    }

    @Override
    public void onLeave(int transitionId) {
        super.onLeave(transitionId);
        applyAudioState(true);
    }

    /**
     * Each flag is checked on its own, so both, one or neither call may run.
     */
    private void applyAudioState(boolean isPause) {
        if (muteSettings.needsStreamPause()) {
            soundManager.pauseStreams(isPause);
        }
        if (muteSettings.needsAutoPause()) {
            soundManager.setAutoPaused(isPause);
        }
    }

}
