/*
 * Keeps a busy flag for each caller-chosen key, and the state counts as busy while any flag is
 * true. When a change flips that overall state, the layout gets setIgnored if it is Ignorable.
 * While busy, openChallengesInformation returns true and openVideoAd returns false.
 * createBusyToken wraps one key as a begin/end Lifecycle.
 */
package com.rennonex.app.mvc.components.states;

import java.util.HashMap;

import unnamed.Ignorable;
import unnamed.Lifecycle;
import unnamed.ScreenContext;
import unnamed.ScreenController;
import unnamed.StateView;

public class BusyComponentState<T extends ScreenController, C extends ScreenContext> extends ComponentState<T,C> {

	private HashMap<Object, Boolean> busyFlags = new HashMap<>();

	public BusyComponentState(int id, int parentId, C notifier, boolean modal, T controller) {
		super(id, parentId, notifier, modal, controller);
	}

	/**
	 * Set busy
	 */
	@Deprecated
	public void setBusy(boolean busy) {
		// The boxed Integer.MIN_VALUE key is the same map entry that any setBusyFor call with that
		// value writes.
		setBusyFor(Integer.MIN_VALUE, busy);
	}

	/**
	 * Set busy for specific id
	 */
	public void setBusyFor(Object id, boolean busy) {
		synchronized (this) {
			boolean busyState = openVideoWatched();
			busyFlags.put(id, busy);
			// setIgnored runs only when the aggregate changes; for example, with key A busy,
			// setting key B busy does nothing to the layout.
			if(busyState != openVideoWatched()) {
				StateView state = getLayout();
				if(state instanceof Ignorable) {
					((Ignorable)state).setIgnored(busy);
				}
			}
		}

	}

	@Override
	public synchronized boolean openChallengesInformation() {
		if(openVideoWatched()) return true;
		else return super.openChallengesInformation();
	}


	@Override
	public boolean openVideoAd() {
		return super.openVideoAd() && !openVideoWatched();
	}

	/** Callers' name for {@link #openVideoWatched()}: whether any busy flag is set. */
	public boolean isBusy() {
		return openVideoWatched();
	}

	public boolean openVideoWatched() {
		synchronized (this) {
			// check if some of busy flags is set
			for(boolean busy : busyFlags.values()) {
				if(busy) {
					return true;
				}
			}
			return false;
		}

	}

	public final Lifecycle createBusyToken(final Object id) {
		return new Lifecycle() {
			@Override
			public void begin() {
				setBusyFor(id, true);
			}

			@Override
			public void end() {
				setBusyFor(id, false);
			}
		};
	}
}
