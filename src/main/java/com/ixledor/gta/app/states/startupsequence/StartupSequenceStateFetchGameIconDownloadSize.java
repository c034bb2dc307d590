/*
 * Sizes the game-icon download before starting it. It builds an IconDownloadManager from the game
 * filter state and the asset URL and runs its download chain. When the result is a Map and icon
 * consent is set, the sizes are summed. A total over 1 MB with the confirmation dialog enabled
 * goes to the lobby through setBalance, and the answer arrives as a BooleanValue in onEvent. A
 * smaller non-zero total proceeds with the manager as data. Otherwise the step proceeds with no
 * data.
 */
package com.ixledor.gta.app.states.startupsequence;

import java.util.Map;

import unnamed.AppMvcController;
import unnamed.AppStateModel;
import unnamed.BooleanValue;
import unnamed.ExecutorHelper;
import unnamed.GameIconManager;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.IconDownloadManager;
import unnamed.LobbyNavigator;
import unnamed.StateMessage;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;

public class StartupSequenceStateFetchGameIconDownloadSize extends StartupSequenceState {

	public static final int NEXT_STATE = StartupSequenceStates.DOWNLOAD_GAME_ICONS;

	private GameListModel downloadFactory;

	private AppStateModel featureFlags;
	
	private IconDownloadManager downloadJob;

	public StartupSequenceStateFetchGameIconDownloadSize(StartupSequence flowController,
			AppMvcController context) {

		super(flowController, NEXT_STATE, context);
		downloadFactory = ((GameListComponent) context.getComponentProvider()
				.get(GameListComponent.COMPONENT_KEY)).getFilterState();
		featureFlags = ((LobbyNavigator) context.getComponentProvider().get(LobbyNavigator.COMPONENT_KEY))
				.isMuted().getAppState();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		getFlowController().reportError(localize("loc_downloading_game_icons"));

		String assetUrl = getOwner().getUserSettings().getAssetUrl();
		downloadJob = new IconDownloadManager(downloadFactory, assetUrl);

		// This wraps proceed(downloadJob), so the download step receives this manager as its
		// transition data.
		final Runnable continuation = continuationOf(downloadJob, this);
		final LobbyNavigator lobby = ((LobbyNavigator) getOwner().getComponentProvider().get(LobbyNavigator.COMPONENT_KEY));
		downloadJob.buildDownloadChain(getOwner())
				.setSuccessHandler(new ValueConsumer<Object>() {
					@Override
					public void accept(Object value) {
						// We now give an opportunity to let the user accept large amounts of downloads for the
						// game icons:
						if (value instanceof Map && featureFlags.getIconDownloadConsent()) {
							long totalSize = GameIconManager.sumSizes((Map) value);
							// Example: 3,145,728 bytes exceeds 1,048,576, so with the dialog
							// enabled the user is asked; 500,000 bytes runs the continuation
							// directly.
							if (totalSize != 0) {
								if (getOwner().getUserSettings().isIconDownloadConfirmationDialog()
										&& totalSize > 1024 * 1024) { // more than 1 MB of game icons
									lobby.setBalance(totalSize);
								} else {
									continuation.run();
								}
								return;
							}
						}
						proceed();
					}
				})
				.setErrorHandler(new ValueCallback() {
					@Override
					public void onValue(Object value, String errorMessage) {
						reportError(StartupSequenceStates.FETCH_GAME_ICON_DOWNLOAD_SIZE, errorMessage);
					}
				}).start();
	}

	@Override
	public void onExit(int nextState) {
		super.onExit(nextState);

		// The reference is dropped on exit; onEnter builds a new manager on each entry.
		downloadJob = null;
	}

	private static Runnable continuationOf(final IconDownloadManager state,
			final StartupSequenceState flowState) {

		return new Runnable() {
			@Override
			public void run() {
				flowState.proceed(state);
			}
		};
	}

	@Override
	public void onEvent(StateMessage message) {

		if (message instanceof BooleanValue) {
			final boolean flag = ((BooleanValue) message).flag;

			if (!flag) {
				getFlowController().reportError(localize("loc_preparing_lobby"));
			}


			// A stored false makes later entries fail the consent check in onEnter and proceed
			// without data.
			featureFlags.setIconDownloadConsent(flag);
			
			ExecutorHelper.scheduleDelayedDirect(null, 250L, new Runnable() {
				@Override
				public void run() {
					if (flag) {
						// True hands the manager on, so the next state downloads the icons; false
						// skips the download.
						proceed(downloadJob);
					} else {
						proceed();
					}
				}
			});
		}
	}

}
