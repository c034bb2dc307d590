/*
 * Listens to the download dispatcher after the game list has been handed to it and settles the
 * pending downloader init step on the first start or error event. A start completes the step. An
 * error fails it with code 10 and the localized downloader init error. Progress, completion and
 * pause events are ignored.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.GameListComponent;
import unnamed.DownloadCallback;
import unnamed.DownloadErrorCode;
import unnamed.GameContext;

class DownloaderEventListener implements DownloadCallback {

    /**
     * Gives access to the waiting step and, through the step's owner state, to the game context
     * and localized strings.
     */
    final DownloaderInitListener listener;

    DownloaderEventListener(DownloaderInitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String gameId, DownloadErrorCode errorCode) {
        ((GameListComponent)((GameContext)listener.step.owner.getGameContext()).getComponentContainer().get(GameListComponent.COMPONENT_KEY))
                .getDownloadDispatcher().removeListener(this);
        // The listener detaches before settling the step, so later dispatcher events no longer
        // reach it and cannot settle the same step again.
        listener.step.onFailure(Integer.valueOf(10), listener.step.owner.getLocalizedString("loc_downloader_init_error"));
    }

    @Override
    public void onProgress(String gameId, int progress) {
    }

    @Override
    public void onCompleted(String gameId) {
    }

    @Override
    public void onPauseChanged(String gameId, boolean paused) {
    }

    @Override
    public void onStarted(String gameId) {
        ((GameListComponent)((GameContext)listener.step.owner.getGameContext()).getComponentContainer().get(GameListComponent.COMPONENT_KEY))
                .getDownloadDispatcher().removeListener(this);
        // Completing here is what lets the owner state's task chain report success and proceed.
        listener.step.complete();
    }

}
