/*
 * Popup state that shows the leaderboards, or only an unlock requirement while the user has not
 * unlocked them. The constructor takes the user profile and unlock info, and isLocked compares the
 * two each time it is called. initContent adds the lock label only while locked, and onEnter
 * toggles its visibility. initComponents adds the current, last and upcoming LeaderboardComponents
 * only when unlocked. While active, the popup closes on a current-race-expired message and
 * refreshes the controller on game events.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.GameContext;
import com.ixledor.gta.app.AppEvents;
import com.ixledor.gta.app.components.LeaderboardComponent;
import com.ixledor.gta.app.events.GameEvent;
import com.ixledor.gta.app.models.RaceModel;
import com.ixledor.gta.app.models.UnlockInfo;
import com.ixledor.gta.app.states.game.StateGameBase;
import com.ixledor.gta.app.util.ComparisonUtil;
import com.rennonex.app.mvc.ContentManager;
import com.rennonex.app.mvc.IdGenerator;
import com.rennonex.app.mvc.components.game_list.GameListComponent;
import com.rennonex.app.mvc.components.game_list.models.GameList;
import com.rennonex.app.mvc.components.game_list.models.GameListModel;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.components.states.StateType;
import com.rennonex.app.mvc.components.user.models.UserProfile;
import com.rennonex.app.mvc.events.Event;
import com.rennonex.app.mvc.events.MessageEvent;

public class StateLeaderboardInformation extends StatePopupBase<AppEvents, GameContext> {

	//LABELS:
	private static final String LABEL_LOCK_TEXT = "loc_leaderboard_unlock";
	
	//LABELS:
	public static final int 
	LABEL_TITLE = 		IdGenerator.nextId(),
	LABEL_LOCK =		IdGenerator.nextId();
	
	
	//MODELS:
	private UserProfile	userModel;
	/**
	 * Both models are read once in the constructor, and every isLocked call uses them.
	 */
	private UnlockInfo	unlockInfo;
	
	
	/**
	 * CREATE
	 */
	public StateLeaderboardInformation(int pIDIn, int pIDOut, GameContext pContext, boolean pRunOnce, AppEvents pLeaderboardLocked) {
		super(pIDIn, pIDOut, pContext, pRunOnce, pLeaderboardLocked);
		
		this.userModel = getController().getUserProfile();
		this.unlockInfo = getApp().getUnlockInfo();
	}

	@Override
	public void onLeave(int pContextID) {
		super.onLeave(pContextID);
	}
	
	
	/**
	 * INIT
	 */
	@Override
	public void onEnter(int pContextID, Object pArgsTransition) {
		super.onEnter(pContextID, pArgsTransition);

		// isLocked is checked again on each entry, so the lock label is hidden once the
		// requirement is met after the content was built.
		getView().getStateView().setVisible(LABEL_LOCK, isLocked());
	}
	
	@Override
	protected void initContent(ContentManager pContentManager) {
		super.initContent(pContentManager);

        pContentManager.addLabel(LABEL_TITLE, this.localize("loc_leaderboard_title"));
        
        // Show the unlock requirement while locked
        if (isLocked()) {
	        // Label text is the upper-cased localized prefix, a space, then the requirement; a
	        // prefix of "unlock at" with requirement "level 5" gives "UNLOCK AT level 5".
	        pContentManager.addLabel(LABEL_LOCK, 	this.localize(LABEL_LOCK_TEXT).toUpperCase() + " " + this.unlockInfo.getUnlockRequirement());
        }
        
		pContentManager.getButtonDispatcher().register(this);
	}
	
	@Override
	public void onEvent(Event pEvent) {
		super.onEvent(pEvent);
		
		if (pEvent instanceof MessageEvent) {
			// Only the race-expired message closes the popup, and only while this state is active;
			// the event itself is passed on as the close result.
			if ((((MessageEvent) pEvent).message == AppEvents.Message.MESSAGE_CURRENT_RACE_EXPIRED) && isActive()) {
				closeWithResult(pEvent);	// Close leaderboard popup if current leaderboard expired.
			}
		} else if (pEvent instanceof GameEvent && isActive()) {
			// Other messages are ignored, and any GameEvent while active triggers a controller
			// refresh.
			getController().refresh();
		}
	}
	
	
	/**
	 * Whether the leaderboard is still locked for the user.
	 * @return true while the unlock requirement is not met
	 */
	public boolean isLocked() {
		// True while ComparisonUtil reports that the stored profile has not met the stored unlock
		// info.
		return !ComparisonUtil.isUnlocked(this.userModel, this.unlockInfo);
	}

	
	@Override
    public void onButtonClicked(int pButtonID) {
    	super.onButtonClicked(pButtonID);
	}

	
	/**
	 * Show all possible leaderboards if unlocked
	 */
	@Override
	protected void initComponents() {
		super.initComponents();
		
        if (!isLocked()) {
			UserProfile userModel = getController().getUserProfile();
			RaceModel raceModel = getController().getModels().getRaceModel();
			// The default list model and the game list come from the already added
			// GameListComponent, so super.initComponents must run first.
			GameListModel defaultModel = ((GameListComponent)getComponent(GameListComponent.COMPONENT_KEY)).getGameListModel();
			GameList gameList = ((GameListComponent)getComponent(GameListComponent.COMPONENT_KEY)).getGameList();
			// Without a running game the components get game id -1 and a not-locked flag.
			boolean hasActiveGame = getController().getStateManager().isRunning(StateType.GAME);
			// The cast to StateGameBase runs only when hasActiveGame is true, because && stops
			// early; mayCloseGame returning false marks the active game as locked.
			boolean activeGameLocked = hasActiveGame && !((StateGameBase)getController().getStateManager().getState(AppEvents.StateId.GAME)).getGame().mayCloseGame();
			int activeGameId = hasActiveGame ? getController().getModels().getGameSession().getGameId() : -1;

			// The three components share every argument except the challenge type and period.
			addComponent(new LeaderboardComponent(this, AppEvents.ChallengeType.LEADERBOARD_CURRENT, LeaderboardComponent.Period.Current, raceModel, userModel, defaultModel, gameList, activeGameId, activeGameLocked));
			addComponent(new LeaderboardComponent(this, AppEvents.ChallengeType.LEADERBOARD_LAST, LeaderboardComponent.Period.Last, raceModel, userModel, defaultModel, gameList, activeGameId, activeGameLocked));
			addComponent(new LeaderboardComponent(this, AppEvents.ChallengeType.LEADERBOARD_UPCOMING, LeaderboardComponent.Period.Upcoming, raceModel, userModel, defaultModel, gameList, activeGameId, activeGameLocked));
		}
	}

}
