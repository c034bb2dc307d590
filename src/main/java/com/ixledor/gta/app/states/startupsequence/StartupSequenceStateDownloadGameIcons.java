/*
 * Icon-download step. It takes the IconDownloadManager handed over as transition data, starts its
 * download and reports progress text through the flow controller. Completion proceeds to
 * UNFINISHED_SESSION. An error reports DOWNLOAD_GAME_ICONS with its message. A connection failure
 * on one icon goes to getOwner().restart().onLog. On exit, whichever way the state was left, the
 * download observer is told that "icon_download" is complete.
 */
package com.ixledor.gta.app.states.startupsequence;

import com.rennonex.app.core.network.NetworkCallContext;
import unnamed.AbortableEventListener;
import unnamed.AppMvcController;
import unnamed.DownloadObserver;
import unnamed.GameActions;
import unnamed.IconDownloadListener;
import unnamed.IconDownloadManager;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;

public class StartupSequenceStateDownloadGameIcons extends StartupSequenceState {

	public static final int NEXT_STATE = StartupSequenceStates.UNFINISHED_SESSION;

	private IconDownloadManager iconDownloader;

	private DownloadObserver iconStatus;

	public StartupSequenceStateDownloadGameIcons(StartupSequence flowController, AppMvcController context) {
		super(flowController, NEXT_STATE, context);
		iconStatus = context.getDownloadObserver();
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		// The size step sends null when nothing is to be downloaded or consent is withheld, so
		// this step is skipped.
		if (data == null) {
			proceed();
			return;
		}

		// Data of any other type leaves iconDownloader as it was from an earlier entry.
		if (data instanceof IconDownloadManager) {
			iconDownloader = (IconDownloadManager) data;
		}

		final String title = localize("loc_downloading_game_icons");
		getFlowController().reportError(title);

		iconDownloader.startDownload(getOwner(), 
				new AbortableEventListener() {
					@Override
					public void onComplete(int handle, Object result) {
						proceed();
					}
					
					@Override
					public void onError(int handle, int errorCode,
							String errorMessage) {

						reportError(StartupSequenceStates.DOWNLOAD_GAME_ICONS, errorMessage);
					}
				}, 
				new IconDownloadListener() {
			
					@Override
					public void onProgress(String id, long bytesSent,
							long bytesTotal) {

						// The percentage stays 0 when the total is zero or negative, which avoids
						// a division by zero.
						int progressPercent = 0;
						if (bytesTotal > 0) {
							// Example: 512 of 2048 bytes gives 512 / 20.48 = 25; 100.0 keeps the
							// division in floating point before the int cast.
							progressPercent = (int) (bytesSent / (bytesTotal / 100.0));
						}

						getFlowController().reportError(
								String.format("%s: %s%% (%s)", title, 
										String.valueOf(progressPercent), 
										GameActions.formatSize(bytesTotal)));
					}

					@Override
					public void onCompleted(String iconConfigId) {
						getFlowController().reportError(localize("loc_preparing_lobby"));
					}

					@Override
					public void onFailed(String finalUrl, int httpCode, String errorCode,
							String message, String link) {
						// Only httpCode 10 goes to the throttled error report. Other codes are
						// ignored here.
						if (httpCode == NetworkCallContext.CONNECTION_ERROR) {
							getOwner().restart()
									.onLog(errorCode, message, link);
						}
					}
		});
	}
	
	@Override
	public void onExit(int nextState) {
		super.onExit(nextState);

		iconStatus.onDownloadComplete("icon_download");
	}
}
