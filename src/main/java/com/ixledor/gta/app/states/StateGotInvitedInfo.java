/*
 * Popup with a single OK button that closes it; the superclass handler sees every press first,
 * including OK, before this class checks for OK.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.GameContext;
import com.ixledor.gta.app.AppEvents;
import com.rennonex.app.mvc.IdGenerator;
import com.rennonex.app.mvc.UiView;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.input.ButtonListener;

public class StateGotInvitedInfo extends StatePopupBase<AppEvents, GameContext> implements ButtonListener
{
	
	public static final int BUTTON_OK = IdGenerator.next();
	
	
	public StateGotInvitedInfo(int _uiClassID, int _byUiClassID, GameContext _context, boolean _setPause, AppEvents _uiEvents)
	{
		super(_uiClassID, _byUiClassID, _context, _setPause, _uiEvents);
	}


	@Override
	protected void onCreateView(UiView _ui)
	{
		super.onCreateView(_ui);
		// The button shows the localized OK text in upper case, and this state listens for its
		// presses.
		_ui.setButton(BUTTON_OK, localize("loc_ok").toUpperCase(), null);
		_ui.getButtonEvents().addListener(this);
	}


	@Override
	public void onButtonPressed(int _id)
	{
		super.onButtonPressed(_id);

		if (_id == BUTTON_OK)
		{
			close();
		}
	}
}
