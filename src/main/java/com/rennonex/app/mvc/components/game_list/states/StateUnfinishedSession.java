/*
 * Shows a popup that offers to resume or close an unfinished game session. The session id and game
 * id arrive as the transition parameter, are kept in fields, and the session id is put on the
 * view. The resume button marks the session broken and hands the session id to the current-game
 * model. The close button runs a chain that closes the server session and then fetches the user
 * id; its finalizer reports the finished session, closes the popup and starts any pending game.
 */
package com.rennonex.app.mvc.components.game_list.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.HashMap;

import unnamed.AccountLoginHelper;
import unnamed.AppMvcController;
import unnamed.CurrentGameModel;
import unnamed.GameListComponent;
import unnamed.GameListUseCases;
import unnamed.GameStartModel;
import unnamed.IdGenerator;
import unnamed.LogFacade;
import unnamed.NrgsClient;
import unnamed.ResponseStatusListener;
import unnamed.ResponseStatus;
import unnamed.ControllerFacade;
import unnamed.ScreenContext;
import unnamed.TrackingEvent;
import unnamed.UserAttributeTracker;
import unnamed.UserProfile;
import unnamed.VoidTask;

/**
 * Popup that offers to resume an unfinished game session or to close it.
 */
public class StateUnfinishedSession extends StatePopupBase<GameListComponent, ScreenContext>
{
	public static final String PROPERTY_GAME_IMAGE = "game_info";
    /**
     * These ids are drawn from IdGenerator when the class initializes, and onValueChanged compares
     * incoming values against these exact numbers.
     */
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_RESUME = IdGenerator.nextId();
    public static final int BUTTON_RESUME_GAME = IdGenerator.nextId();
    public static final int BUTTON_CLOSE_GAME = IdGenerator.nextId();

    // LOCALIZATION
    private final static String LABEL_TITLE_TEXT = "loc_session_unfinished";
    private final static String LABEL_RESUME_TEXT = "loc_session_resume";
    private final static String BUTTON_RESUME_GAME_TEXT = "loc_yes";
    private final static String BUTTON_CLOSE_GAME_TEXT = "loc_no";

    /**
     * Holds the session id taken from the transition's SessionInfo, not a game id, and stays -1
     * until one arrives.
     */
    private int gameId;

	private CurrentGameModel sessionHolder;

	private NrgsClient gameSessionService;

	private UserAttributeTracker gameListener;

	/**
	 * The game id from the SessionInfo; after the session is closed it becomes the started game
	 * id, but only when it is positive.
	 */
	private int pendingGameIndex;

	private UserProfile gameInfo;

	private GameStartModel resumeModel;

	public StateUnfinishedSession(int s, int p, ScreenContext g, boolean ephemeral, GameListComponent component, CurrentGameModel m)
	{
		super(s, p, g, ephemeral, component);

		gameSessionService = ((AppMvcController)getContext()).getNrgsClient();
		sessionHolder = m;
		gameId = -1;
		gameListener = component.getAnalytics();
		gameInfo = component.getScrollController();
		resumeModel = component.getFilterOptions();
	}

    @Override
    public void addView(ControllerFacade view)
    {
        super.addView(view);
        view.setPageTitle(LABEL_TITLE, getString(LABEL_TITLE_TEXT));
		view.setPageTitle(LABEL_RESUME, getString(LABEL_RESUME_TEXT));
        view.logMessage(BUTTON_RESUME_GAME, getString(BUTTON_RESUME_GAME_TEXT).toUpperCase(), "hint: resume game");
        view.logMessage(BUTTON_CLOSE_GAME, getString(BUTTON_CLOSE_GAME_TEXT).toUpperCase(), "hint: close game session");
        view.getNavigation().addListener(this);
    }

    @Override
    public void onInTransitionComplete(final int result, Object param)
    {
        super.onInTransitionComplete(result, param);
		// Only a SessionInfo parameter changes the ids; a String or any other value leaves them as
		// they were, so gameId may still be -1 when it is put on the view below.
		if (param instanceof String)
		{
			((String)param).equalsIgnoreCase("mock");
		}
		else if (param instanceof GameListUseCases.SessionInfo)
		{
			GameListUseCases.SessionInfo sessionInfo = (GameListUseCases.SessionInfo)param;

			// The ids cross over here: the session id goes into gameId and the game id goes into
			// pendingGameIndex.
			gameId = sessionInfo.getSessionId();
			pendingGameIndex = sessionInfo.getGameId();
		}

		getViewState().getView().putOption(PROPERTY_GAME_IMAGE, gameId);
    }

    @Override
    public void onValueChanged(int value)
    {
        super.onValueChanged(value);
        if (value == BUTTON_RESUME_GAME)
        {
			LogFacade.info("StateUnfinishedSession - resume game clicked");

			// Resuming flags the session as broken on the model and passes the session id as the
			// started game id before the popup closes with a true result.
			resumeModel.setBrokenSession(true);
			sessionHolder.setStartedGameId(gameId);
			closeWithResult(true);
        }
		else if (value == BUTTON_CLOSE_GAME)
		{
			LogFacade.info("StateUnfinishedSession - close game session clicked");

			// block the UI while the session is being closed
			setBusy(true);
			// The close-session task runs first and fetchUserId is chained after it; the finalizer
			// then reports the session, clears the busy state and closes the popup.
			createSessionIdHandler().then(AccountLoginHelper.fetchUserId(gameSessionService, gameInfo)).setFinalizer(new Runnable()
			{
				@Override
				public void run()
				{
					// report the finished session with zero amounts and an empty attribute map
					gameListener.sendEvent(TrackingEvent.Events.gameSessionFinished(Integer.parseInt(gameInfo.getUserId()), gameId, null, null, 0.0d, 0.0d, 0L,
							new HashMap<String, Object>(), true));

					setBusy(false);
					closePopup();

					// A pending game id of zero or less leaves the started game id untouched.
					if (pendingGameIndex > 0)
					{
						sessionHolder.setStartedGameId(pendingGameIndex);
					}
				}
			}).start();
		}
    }

	/**
	 * Creates the task that closes the unfinished game session on the server.
	 *
	 * @return the created task
	 */
	private VoidTask createSessionIdHandler()
	{
		return new VoidTask()
		{
			@Override
			public void process(Object result)
			{
				// The session closed here is read from the current-game model, not from the gameId
				// field set by the transition.
				Long sessionId = sessionHolder.getStartedSessionId();
				if (sessionId != null)
				{
					gameSessionService.closeUnfinishedGameSession(sessionId, new ResponseStatusListener()
					{
						@Override
						public void onResult(ResponseStatus status)
						{
							// the task completes whatever the status is
							complete();
						}
					}, null);
				}
				else
				{
					LogFacade.info("StateUnfinishedSession - The GameSessionId id is null");

					// With no session id the task fails instead of completing, and no server call
					// is made.
					this.onFailure(null, "The GameSessionId id is null");
				}
			}
		};
	}
}
