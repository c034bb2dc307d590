/*
 * Receives the result of loading game slots for the downloader init step. On success it either
 * fails the step or registers a DownloaderEventListener and passes the loaded games to the game
 * list component. In that case completion is left to that listener. A load failure fails the step
 * with code 10 and the downloader init error text, whatever the status code.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.GameListComponent;
import unnamed.GameSlotManager;
import unnamed.ResultListener;
import unnamed.StartupSequenceStates;

class DownloaderInitListener implements ResultListener {

    /**
     * Package-private, so DownloaderEventListener can reach the step and its owner state.
     */
    final DownloaderInitStep step;
    final GameListComponent deviceComponent;
    final GameSlotManager slotManager;

    DownloaderInitListener(DownloaderInitStep step, GameListComponent deviceComponent, GameSlotManager slotManager) {
        this.step = step;
        this.deviceComponent = deviceComponent;
        this.slotManager = slotManager;
    }

    @Override
    public void onDone() {
        // A dispatcher whose downloads are already set up fails the step with INIT_DOWNLOADER.
        // Otherwise the step completes only once a download event arrives.
        if (!deviceComponent.getDownloadDispatcher().isReady()) {
            // The event listener is registered before setGames, so events raised once the games
            // are set reach it.
            deviceComponent.getDownloadDispatcher().addListener(new DownloaderEventListener(this));
            deviceComponent.setGames(slotManager.getGames());
        } else {
            step.onFailure(Integer.valueOf(StartupSequenceStates.INIT_DOWNLOADER), step.owner.getLocalizedString("loc_gamelist_fetch_failed"));
        }
    }

    @Override
    public void onFailure(int statusCode) {
        step.onFailure(Integer.valueOf(10), step.owner.getLocalizedString("loc_downloader_init_error"));
    }

}
