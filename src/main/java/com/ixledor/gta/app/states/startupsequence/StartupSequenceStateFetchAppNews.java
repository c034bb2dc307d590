/*
 * App-news step. It shows a status text, then runs the what's-new task and after it the
 * social-promo task on the shared thread pool, both fed by newsSource. No error handler is set;
 * moving on to INIT_DOWNLOADER is left to the finalizer.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.AppNewsModel;
import unnamed.ExecutorHolder;
import unnamed.MobileCoreContent;
import unnamed.ResultTask;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;

public class StartupSequenceStateFetchAppNews extends StartupSequenceState {
	public static final int NEXT_STATE = StartupSequenceStates.INIT_DOWNLOADER;

	private AppNewsModel newsSource;

	public StartupSequenceStateFetchAppNews(StartupSequence flowController,
			AppMvcController context, AppNewsModel newsSource) {
		super(flowController, NEXT_STATE, context);
		this.newsSource = newsSource;
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		getFlowController().reportError(localize("loc_configuring_update") + "(7)");

		ResultTask.runOn(ExecutorHolder.threadPool,
				MobileCoreContent.createWhatsNewTask(getOwner(), newsSource))
				.thenOn(ExecutorHolder.threadPool,
						MobileCoreContent.createSocialPromoTask(getOwner(), newsSource))
				.setFinalizer(new Runnable() {
					@Override
					public void run() {
						proceed();
					}
				})
				.start();
	}

}
