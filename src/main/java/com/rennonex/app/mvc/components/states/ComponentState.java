/*
 * Base state that stores the controller given at construction, returns it from several accessors,
 * and looks up other controllers by id through the notifier's screen provider. The modal flag is
 * applied in the constructor and again on every onEnter2, so any setModal change made in between
 * is undone on entry.
 */
package com.rennonex.app.mvc.components.states;

import unnamed.ScreenContext;
import unnamed.ScreenController;
import unnamed.StateBase;

public abstract class ComponentState<T extends ScreenController, C extends ScreenContext> extends StateBase<C> {
	private final boolean modal2;
	private final T components;

	public ComponentState(int id, int parentId, C notifier, boolean modal, T controller) {
		super(id, parentId, notifier);
		setModal(modal);
		this.modal2 = modal;
		this.components = controller;
	}

	/**
	 * This method's T shadows the class's T, so the caller's assignment decides the returned type.
	 */
	public <T extends ScreenController> T getComponent(int id){

		ScreenContext notifier = (ScreenContext) getNotifier();
		if(notifier == null){
			throw new IllegalArgumentException("ComponentsContext not found");
		}
		return notifier.getScreenProvider().getComponent(id);
	}

	@Override
	public void onEnter2(int from, Object bundle) {
		super.onEnter2(from, bundle);
		setModal(modal2);
	}


	public T openChallengesComplete(){
		return components;
	};

	/** Callers' names for the owning component and for {@link #getComponent(int)}. */
	public T getOwner() {
		return components;
	}

	public T getComponent() {
		return components;
	}

	public T getOwnerComponent() {
		return components;
	}

	public T getLobby() {
		return components;
	}

	public T getSession() {
		return components;
	}

	public T getNavigator() {
		return components;
	}

	public <T extends ScreenController> T findComponent(int id) {
		return getComponent(id);
	}

}
