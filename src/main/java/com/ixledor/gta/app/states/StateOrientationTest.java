/*
 * Test popup whose button flips the screen orientation between portrait and landscape. addView
 * fills the field and button and registers this state as the navigation's value listener.
 * onValueChanged passes each id to the base handler first and toggles the orientation only for the
 * test button.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.ControllerFacade;
import unnamed.DeviceOrientationHandlerBase;
import unnamed.GameContext;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.ScreenOrientation;
import unnamed.ValueListener;

public class StateOrientationTest extends StatePopupBase<LobbyNavigator, GameContext> implements ValueListener {

	public static final int INPUTFIELD_TEST = IdGenerator.nextId();
	public static final int BUTTON_TEST = IdGenerator.nextId();
	
	public StateOrientationTest(final int id, final int componentId, final GameContext dataFacade, final boolean visibility, final LobbyNavigator eventListener) {
		super(id, componentId, dataFacade, visibility, eventListener);
	}

	@Override
	public void addView(final ControllerFacade ui) {
		super.addView(ui);
		ui.setLabel(INPUTFIELD_TEST, "test");
		ui.logMessage(BUTTON_TEST, "Switch orientation", null);
		ui.getNavigation().addValueListener(this);
	}
	
	@Override
	public void onValueChanged(final int id) {
		super.onValueChanged(id);
		if(id == BUTTON_TEST) {
			final DeviceOrientationHandlerBase orientationHandler = getGameContext().getOrientationHandler();
			final ScreenOrientation orientation = orientationHandler.getOrientation();
			// Any orientation other than Portrait switches to Portrait; Portrait switches to
			// Landscape.
			orientationHandler.setOrientation(orientation == ScreenOrientation.Portrait ? ScreenOrientation.Landscape : ScreenOrientation.Portrait);
		}
	}
}
