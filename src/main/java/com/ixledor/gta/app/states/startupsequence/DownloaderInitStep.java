/*
 * Task run by the downloader init state. It reads the asset URL and the game clients asset URL
 * from user settings. When both are present, it asks the game list component's slot manager to
 * load slots from them, and a DownloaderInitListener handles the outcome. The task's completion or
 * failure is reported later by those listeners, not on return from process.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.GameContext;
import unnamed.GameSlotManager;
import unnamed.GameListComponent;
import unnamed.StartupSequenceStates;
import unnamed.VoidTask;

class DownloaderInitStep extends VoidTask {

    /**
     * Package-private, so the listeners can reach this state's context and localized strings.
     */
    final StartupSequenceStateInitDownloader owner;

    DownloaderInitStep(StartupSequenceStateInitDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void process(Object data) {
        String gamePackageUrl = ((GameContext)owner.getGameContext()).getUserSettings().getAssetUrl();
        String gameClientUrl = ((GameContext)owner.getGameContext()).getUserSettings().getAssetUrlGameClients();
        // If either URL is null, the step fails at once with INIT_DOWNLOADER and the unknown error
        // text, and nothing is loaded.
        if (gamePackageUrl != null && gameClientUrl != null) {
            GameListComponent deviceComponent = (GameListComponent) (((GameContext)owner.getGameContext()).getComponentContainer()).get(GameListComponent.COMPONENT_KEY);
            final GameSlotManager slotListu = deviceComponent.getFilterFactory();
            slotListu.loadSlots(gamePackageUrl, gameClientUrl, owner.getGameContext(), new DownloaderInitListener(this, deviceComponent, slotListu));
        } else {
            onFailure(Integer.valueOf(StartupSequenceStates.INIT_DOWNLOADER), owner.getLocalizedString("loc_unknown_error"));
        }
    }

}
