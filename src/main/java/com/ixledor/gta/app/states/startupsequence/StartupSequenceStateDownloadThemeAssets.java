package com.ixledor.gta.app.states.startupsequence;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import unnamed.AbortableEventListener;
import unnamed.AppConfig;
import unnamed.AppMvcController;
import unnamed.DateUtils;
import unnamed.DynamicTheme;
import unnamed.ExecutorHolder;
import unnamed.LogFacade;
import unnamed.ResultTask;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.ThemeUpdater;
import unnamed.VoidTask;

/**
 * Picks the dynamic theme whose time window contains the current time, then updates the theme
 * assets for it.
 */
public class StartupSequenceStateDownloadThemeAssets extends StartupSequenceState {

	public static final int NEXT_STATE = StartupSequenceStates.FETCH_APP_NEWS;

	final AppConfig remoteConfig;
	final AppMvcController context;
	String activeTheme = "";

	public StartupSequenceStateDownloadThemeAssets(StartupSequence flowController, AppMvcController context) {
		super(flowController, NEXT_STATE, context);
		this.context = context;
		this.remoteConfig = this.context.getUserSettings();
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		getFlowController().reportError(localize("loc_configuring_update") + "(6)");

		// proceed is the finalizer, so neither a parse failure nor a theme update error stops the
		// sequence.
		ResultTask.runOn(ExecutorHolder.threadPool, createRemoteConfigCallback())
				.setFinalizer(new Runnable() {
					@Override
					public void run() {
						proceed();
					}
				}).start();
	}

	/**
	 * Creates the task that picks the currently active theme from the dynamic_themes value
	 * and then updates the theme assets.
	 *
	 * @return VoidTask
	 */
	private VoidTask createRemoteConfigCallback() {

		return new VoidTask() {
			@Override
			public void process(Object input) {
				// Takes the dynamic themes from Firebase RemoteConfig:
				ArrayList<DynamicTheme> localizedThemes = new ArrayList<>();
				// activeTheme is a field and is reset here. A theme chosen on an earlier entry
				// does not remain if no window matches now.
				activeTheme = "";
				if (parseThemes(remoteConfig.getDynamicThemes(), localizedThemes)) {
					for (DynamicTheme theme : localizedThemes) {
						// The current time is taken again for each theme. The first matching theme
						// in list order wins.
						GregorianCalendar currentTime = new GregorianCalendar(TimeZone.getDefault());
						if (currentTime.compareTo(theme.getStartTime()) >= 0
								&& currentTime.compareTo(theme.getEndTime()) < 1) {
							activeTheme = theme.getName();
							break;
						}
					}
					LogFacade.info("dynamic_themes value found: " + activeTheme);

				} else {
					LogFacade.info("Fetched remote config is no valid dynamic_themes value."
							+ " Fetched '" + remoteConfig.getDynamicThemes() + "'"
							+ " from '" + remoteConfig.getDynamicThemes() + "'.");
				}

				// Without a config key no theme is used:
				if (context.getUserSettings().getDynamicThemeConfigKey() == null) {
					activeTheme = "";
				}

				ThemeUpdater themeHandler = new ThemeUpdater(context, remoteConfig, activeTheme);
				themeHandler.checkForUpdate(new AbortableEventListener() {
					@Override
					public void onComplete(int handle, Object result) {
						onSuccess(null);
					}

					@Override
					public void onError(int handle, int errorCode, String errorMessage) {
						onFailure(errorCode, errorMessage);
					}
				});
			}
		};
	}

	/**
	 * Parses the given string into an ArrayList of themes.
	 *
	 * @param themes String
	 * @param parsedThemes ArrayList<DynamicTheme>
	 * @return 'true' in case of success - 'false' otherwise
	 */
	private boolean parseThemes(String themes, ArrayList<DynamicTheme> parsedThemes) {
		if (themes == null || themes.length() < 1 || parsedThemes == null) {
			return false;
		}

		// The value is a flat comma-separated list of triples in the form start,end,name, with
		// each time written as dd.MM.yyyy HH:mm:ss. A name therefore cannot contain a comma.
		String[] splittedThemes = themes.split(",");
		// If the part count is not a multiple of three, for example 4 parts, the whole value is
		// rejected.
		if (splittedThemes.length % 3 != 0) {
			LogFacade.info("Firebase/RemoteConfig:dynamic_themes: Wrong number of strings!"
					+ " Check if every theme has startTime, endTime and name!");
			return false;
		}

		for (int i = 0; i < splittedThemes.length; i += 3) {
			DynamicTheme localizedTheme = new DynamicTheme();

			GregorianCalendar startTime = new GregorianCalendar();
			if (!parseTime(splittedThemes[i], startTime)) {
				// One bad time rejects the whole list. Themes added before it stay in
				// parsedThemes, but the caller only reads the list when true is returned.
				return false;
			}
			localizedTheme.setStartTime(startTime);

			GregorianCalendar endTime = new GregorianCalendar();
			if (!parseTime(splittedThemes[i + 1], endTime)) {
				return false;
			}
			localizedTheme.setEndTime(endTime);

			localizedTheme.setName(splittedThemes[i + 2]);

			parsedThemes.add(localizedTheme);
		}
		return true;
	}

	/**
	 * Parses the given time into the given reference.
	 *
	 * @param time String to be parsed
	 * @param reference Given by reference so that it gets updated
	 * @return 'true' in case of success - 'false' otherwise
	 */
	private boolean parseTime(String time, GregorianCalendar reference) {
		if (time == null || time.isEmpty() || reference == null) {
			return false;
		}

		Date parsedTime = DateUtils.parseDate(time, "dd.MM.yyyy HH:mm:ss");
		if (parsedTime != null) {
			reference.setTime(parsedTime);
		} else {
			LogFacade.error("Firebase/RemoteConfig:dynamic_themes: Time could not be processed!"
					+ " Use the correct formatting!");
		}
		// A null result from parseDate counts as failure and leaves reference unchanged.
		return parsedTime != null;
	}
}
