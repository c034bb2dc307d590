package com.ixledor.gta.app.states.startupsequence;

import unnamed.DeviceComponent;
import unnamed.GameContext;
import unnamed.GameSlotManager;
import unnamed.Step;
import unnamed.StartupSequenceStates;

/**
 * Loads game slots from both asset URLs. Completion arrives later through DownloaderInitListener
 * and DownloaderEventListener.
 */
class DownloaderInitStep extends Step {

    final StartupSequenceStateInitDownloader owner;

    DownloaderInitStep(StartupSequenceStateInitDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object data) {
        String gamePackageUrl = ((GameContext)owner.getGameContext()).getUserSettings().getAssetUrl();
        String gameClientUrl = ((GameContext)owner.getGameContext()).getUserSettings().getAssetUrlGameClients();
        // Both URLs are required; if either is null, the step fails at once with INIT_DOWNLOADER.
        if (gamePackageUrl != null && gameClientUrl != null) {
            DeviceComponent deviceComponent = (DeviceComponent) (((GameContext)owner.getGameContext()).getComponentContainer()).get(DeviceComponent.COMPONENT_KEY);
            final GameSlotManager slotListu = deviceComponent.getSlotManager();
            slotListu.loadSlots(gamePackageUrl, gameClientUrl, (GameContext) owner.getGameContext(), new DownloaderInitListener(this, deviceComponent, slotListu));
        } else {
            onFailure(Integer.valueOf(StartupSequenceStates.INIT_DOWNLOADER), owner.getLocalizedString("loc_unknown_error"));
        }
    }

}
