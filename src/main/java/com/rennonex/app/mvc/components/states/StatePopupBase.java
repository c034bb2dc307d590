/*
 * Popup with one close button. addView labels the button, sets its default and flag from whether
 * openChallengesInformation() is false, and listens for its changes, calling getSessionInfo() on a
 * press. setBusy also clears the close button's flag while busy, if that button is visible.
 */
package com.rennonex.app.mvc.components.states;

import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.ObservableSource;
import unnamed.ScreenContext;
import unnamed.ScreenController;
import unnamed.ValueListener;
import unnamed.ViewStateContainer;

public class StatePopupBase <T extends ScreenController, C extends ScreenContext> extends BusyComponentState<T,C> implements ValueListener {

	public static final int BUTTON_CLOSE = IdGenerator.nextId();

	public StatePopupBase(int id, int parentId, C notifier, boolean modal, T controller) {
		super(id, parentId, notifier, modal, controller);
	}

	@Override
	public void addView(ControllerFacade view) {
		super.addView(view);

		view.logMessage(BUTTON_CLOSE, null, "(X)");

		ObservableSource source = view.getNavigation();

		// Evaluated once when the view is added, so a popup added while busy (where
		// openChallengesInformation() is true) starts with close disabled.
		boolean enabled = !openChallengesInformation();

		source.setDefault(BUTTON_CLOSE, enabled);
		source.setFlag(BUTTON_CLOSE, enabled);
		source.addValueListener(this);
	}

	@Override
	public void onValueChanged(int from) {
		if (from == BUTTON_CLOSE) {
			getSessionInfo();
		}
	}

	@Override
	public synchronized void setBusy(boolean busy) {

		ObservableSource temp;
		ViewStateContainer<C> container = getViewStateContainer();
		if(container != null && (temp = container.getViewBase()) != null && temp.isVisible(BUTTON_CLOSE)) {
			temp.setFlag(BUTTON_CLOSE, !busy);
		}

		super.setBusy(busy);
	}
}
