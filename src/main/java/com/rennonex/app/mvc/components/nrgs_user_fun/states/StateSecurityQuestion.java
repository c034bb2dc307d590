/*
 * Shows a popup list of security questions and reports the user's pick back to a caller-supplied
 * listener. onPrepare stores an EventListener passed as its value, and onEnter fills the list from
 * the user component's data. Picking an item closes the popup and sends PICK_SECURITY_QUESTION
 * with the first selected index to that listener. If no listener was ever supplied, selections are
 * ignored.
 */
package com.rennonex.app.mvc.components.nrgs_user_fun.states;

import com.rennonex.app.mvc.components.ComponentContext;
import com.rennonex.app.mvc.components.events.EventListener;
import com.rennonex.app.mvc.components.nrgs_user_fun.UserEvents;
import com.rennonex.app.mvc.components.nrgs_user_fun.models.UserData;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.Controller;
import com.rennonex.app.mvc.list.ListListener;
import com.rennonex.app.mvc.ComponentId;

public class StateSecurityQuestion extends StatePopupBase<UserEvents, ComponentContext> implements ListListener  {
	
	public static final int LABEL_TITLE = ComponentId.next();
	
	public static final int LIST_SECURITY_QUESTIONS = ComponentId.next();
	
	/**
	 * Kept across onPrepare calls whose value is not an EventListener, so an earlier listener
	 * stays in place.
	 */
	private EventListener pickerListener;
	
	public StateSecurityQuestion(int id, int flags, ComponentContext context,
			boolean modal, UserEvents events) {
		super(id, flags, context, modal, events);
	}
	
	@Override
	public void onPrepare(int componentId, Object value) {
		super.onPrepare(componentId, value);
		if (value instanceof EventListener) {
			pickerListener = (EventListener) value;
		}
	}
	
	@Override
	public void onItemsSelected(int listId, int[] indices) {
		if (pickerListener != null) {
			// The popup is closed before the listener is told, so the listener runs with this
			// popup already dismissed.
			close();
			// Only the first selected index is reported, and indices must hold at least one entry.
			pickerListener.onEvent(UserEvents.Type.PICK_SECURITY_QUESTION, indices[0]);
		}
	}
	
	@Override
	protected void initController(Controller controller) {
		super.initController(controller);
		// titlebar
		controller.addLabel(LABEL_TITLE, localize("loc_update_security_question_title"));
		// list
		controller.addList(LIST_SECURITY_QUESTIONS,false,"security questions");
		controller.getLists().setListener(LIST_SECURITY_QUESTIONS, this);
	}
	
	@Override
	public void onEnter(int componentId, Object value) {
		super.onEnter(componentId, value);
		UserData userData = getContext().getUserComponent().getUserData();
		// list
		getView().getLists().setVisible(LIST_SECURITY_QUESTIONS, true);
		// The list is refreshed on every enter, so each time it opens it shows the current user
		// data.
		getView().getLists().setDataSource(LIST_SECURITY_QUESTIONS, userData.getUniqueId("security_questions"));
	}

}
