/*
 * Popup with two buttons: one shows the invite status through the game context, and the other
 * records a friend-invite bonus source and sends an invite built from the context's invite data.
 * Presses on any other id go to the superclass.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.BonusDefinitions;
import com.ixledor.gta.GameContext;
import com.ixledor.gta.app.AppEvents;
import com.rennonex.app.mvc.IdGenerator;
import com.rennonex.app.mvc.UiView;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.input.ButtonListener;

public class StateInviteFriends extends StatePopupBase<AppEvents, GameContext> implements ButtonListener
{
	
	public static final int BUTTON_STATUS = IdGenerator.next();
	public static final int BUTTON_INVITE = IdGenerator.next();


	public StateInviteFriends(int _uiClassID, int _byUiClassID, GameContext _context, boolean _setPause, AppEvents _uiEvents)
	{
		super(_uiClassID, _byUiClassID, _context, _setPause, _uiEvents);
	}


	@Override
	protected void onCreateView(UiView _ui)
	{
		super.onCreateView(_ui);

		_ui.setButton(BUTTON_STATUS, localize("loc_invite_friends_button_status").toUpperCase(), null);
		_ui.setButton(BUTTON_INVITE, localize("loc_invite_friends_button_now").toUpperCase(), null);
		_ui.getButtonEvents().addListener(this);
	}


	@Override
	public void onButtonPressed(int _id)
	{
		if (_id == BUTTON_STATUS)
		{
			getContext().showInviteStatus();
		}
		else if (_id == BUTTON_INVITE)
		{
			// The friend-invite source is recorded before the invite goes out.
			getApp().getBonusTracker().trackSource(BonusDefinitions.BonusSource.FRIEND_INVITE);
			getContext().getInviteManager().sendInvite(getContext().getInviteData());
		}
		else
		{
			// Only ids this state does not own reach the superclass; the two buttons above never
			// do.
			super.onButtonPressed(_id);
		}
	}
}
