/*
 * Popup state that hands its reward component one fixed server message on each entry and closes
 * itself through a callback the component holds. onCreateView creates that component, so it must
 * run before onEnter, which would otherwise find rewardAction null.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.GameContext;
import com.ixledor.gta.app.AppEvents;
import com.ixledor.gta.app.challenges.ChallengeRewardAction;
import com.rennonex.app.core.json.JsonParser;
import com.rennonex.app.mvc.UiView;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.network.mobilecore.messages.ServerMessage;

import java.util.Hashtable;

public class StateChallengesBonus extends StatePopupBase<AppEvents, GameContext>
{

	private ChallengeRewardAction rewardAction;

	
	public StateChallengesBonus(int _uiClassID, int _byUiClassID, GameContext _context, boolean _setPause, AppEvents _uiEvents)
	{
		super(_uiClassID, _byUiClassID, _context, _setPause, _uiEvents);
	}
	
	
	private Runnable createCloseCallback()
	{
		return new Runnable() {
			@Override
			public void run()
			{
				close();
			}
		};
	}

	
	@Override
	public void onEnter(int _condition, Object _object)
	{
		super.onEnter(_condition, _object);

		// The parsed table's message value is itself a JSON string that sets challengeId and
		// taskMilestoneIndex to -1.
		rewardAction.handleMessage(new ServerMessage((Hashtable) JsonParser.parse("{\"message\":\"{\\\"challengeId\\\": -1, \\\"taskMilestoneIndex\\\": -1}\"")));

	}
	
	
	@Override
	protected void onCreateView(UiView _ui)
	{
		super.onCreateView(_ui);
		rewardAction = new ChallengeRewardAction(this, AppEvents.ChallengeType.CHALLENGES_MILESTONE_REWARD, getContext(), getContext().getData().getChallenges(), createCloseCallback());
		addComponent(rewardAction);
	}


}
