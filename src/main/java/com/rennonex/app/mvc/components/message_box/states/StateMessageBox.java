/*
 * Shows a popup whose content comes from a MessageBoxBuilderImpl passed as the enter params:
 * title, message, up to three option buttons and a close button. addView registers these widgets
 * and subscribes the state to navigation value changes. onEnter2 fills them from the builder's
 * data. For any other params it tracks an error event and shows a localized fallback with a single
 * OK button. onValueChanged maps the option buttons to indices 0 to 2, closes the state and then
 * passes the index to the callback stored at entry.
 */
package com.rennonex.app.mvc.components.message_box.states;

import com.rennonex.app.mvc.components.states.ComponentState;
import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.MessageBoxBuilderImpl;
import unnamed.MessageBoxData;
import unnamed.MessageBoxDataConsumer;
import unnamed.ObservableSource;
import unnamed.ResultCallback;
import unnamed.ScreenContext;
import unnamed.StateView;
import unnamed.TrackingEvent;
import unnamed.ValueListener;
import unnamed.VipMessageBoxState;

public class StateMessageBox extends ComponentState<VipMessageBoxState, ScreenContext> implements ValueListener {

	/**
	 * Ids come from IdGenerator when the class loads; BUTTON_OPT1 to BUTTON_OPT3 map in order to
	 * option indices 0, 1 and 2 in onValueChanged.
	 */
	public static final int BUTTON_OPT1 = IdGenerator.nextId();

	public static final int BUTTON_OPT2 = IdGenerator.nextId();

	public static final int BUTTON_OPT3 = IdGenerator.nextId();

	public static final int LABEL_TITLE = IdGenerator.nextId();

	public static final int LABEL_MESSAGE = IdGenerator.nextId();

	/**
	 * Set from the builder on each entry and called with the chosen index; the fallback path sets
	 * it to null, so a choice there only closes the box.
	 */
	private ResultCallback listener;

	/**
	 * Copied from MessageBoxData.style on a builder entry and read only through getType. It is 0
	 * until the first such entry, and the fallback path leaves it unchanged.
	 */
	private int type;

	public StateMessageBox(int stateId, int resourceId, ScreenContext context, boolean popup, VipMessageBoxState data) {
		super(stateId, resourceId, context, popup, data);
	}

	@Override
	public void addView( ControllerFacade fc ) {
		super.addView(fc);

		// The buttons and labels are registered without text here; onEnter2 sets text, visibility
		// and enablement on every entry.
		fc.logMessage(BUTTON_OPT1, null, null);
		fc.logMessage(BUTTON_OPT2, null, null);
		fc.logMessage(BUTTON_OPT3, null, null);
		fc.logMessage(StatePopupBase.BUTTON_CLOSE, null, null);

		fc.setPageTitle(LABEL_TITLE, null);
		fc.setPageTitle(LABEL_MESSAGE, null);

		// This subscription is what routes button presses to onValueChanged.
		fc.getNavigation().addListener(this);
	}

	@Override
	public void onEnter2(int trigger, Object params) {
		super.onEnter2(trigger, params);
        final ItemPublisher publisher = getViewState().getPublisher();
        ObservableSource observable = getViewState().getObservable();


		if (params instanceof MessageBoxBuilderImpl) {

			MessageBoxBuilderImpl builder = (MessageBoxBuilderImpl) params;
			MessageBoxData data = builder.getData();

			listener = builder.getCallback();
			type = data.style;

			// The layout, the controller, both or neither may get the raw data, depending on
			// whether each implements MessageBoxDataConsumer; the widget settings below apply in
			// every case.
			StateView view = getLayout();
			if (view instanceof MessageBoxDataConsumer) {
				((MessageBoxDataConsumer) view).accept(data);
			}

			ControllerFacade controller = getViewState().getView();
			if (controller instanceof MessageBoxDataConsumer) {
				((MessageBoxDataConsumer) controller).accept(data);
			}


			// A non-cancelable box becomes modal and hides and disables the close button, so only
			// an option button can end it.
			setModal(!data.cancelable);
            observable.setVisible(StatePopupBase.BUTTON_CLOSE, data.cancelable);
            observable.setEnabled(StatePopupBase.BUTTON_CLOSE, data.cancelable);

			publisher.publish(LABEL_TITLE, data.title);
            // A null title or message hides its label rather than showing it empty.
            publisher.setVisible( LABEL_TITLE, data.title != null);
			publisher.publish(LABEL_MESSAGE, data.message);
            publisher.setVisible( LABEL_MESSAGE, data.message != null);

            // The label count drives each button. For example, two labels enable and show OPT1 and
            // OPT2 and hide OPT3, while an empty list hides all three.
            observable.setEnabled(BUTTON_OPT1, data.buttonLabels.size() > 0);
            observable.setEnabled(BUTTON_OPT2, data.buttonLabels.size() > 1);
            observable.setEnabled(BUTTON_OPT3, data.buttonLabels.size() > 2);

            observable.setVisible(BUTTON_OPT1, data.buttonLabels.size() > 0);
            observable.setVisible(BUTTON_OPT2, data.buttonLabels.size() > 1);
            observable.setVisible(BUTTON_OPT3, data.buttonLabels.size() > 2);

			// Labels are shown upper-cased; only indices that exist in the list are read, so get
			// never goes out of range.
			if (data.buttonLabels.size() > 0) {
				observable.setText(BUTTON_OPT1, data.buttonLabels.get(0).toUpperCase());
			}
			
			if (data.buttonLabels.size() > 1) {
				observable.setText(BUTTON_OPT2, data.buttonLabels.get(1).toUpperCase());
			}

			if (data.buttonLabels.size() > 2) {
				observable.setText(BUTTON_OPT3, data.buttonLabels.get(2).toUpperCase());
			}

		} else {
			// Every non-builder params value, null included, lands here; the cast assumes the
			// LobbyNavigator component is registered under that key.
			LobbyNavigator navigator = (LobbyNavigator) getComponent(LobbyNavigator.COMPONENT_KEY);
			// Names the params type, e.g. "MessageBox setup params: String", or "MessageBox setup
			// params: null".
			String trackingMessage = "MessageBox setup params: " +
					(params != null ? params.getClass().getSimpleName() : "null");
			navigator.getModel().getEventTracker().track(TrackingEvent.Events.messageBoxError(trackingMessage));


            publisher.publish(LABEL_TITLE, getString("loc_error"));
            publisher.setVisible(LABEL_TITLE, true);
            publisher.publish(LABEL_MESSAGE, getString("loc_error_msg_unknown"));
            publisher.setVisible( LABEL_MESSAGE, true);

			observable.setText(BUTTON_OPT1, getString("loc_ok"));
			observable.setEnabled(BUTTON_OPT1, true);

            observable.setVisible(BUTTON_OPT1, true);
            observable.setVisible(BUTTON_OPT2, false);
            observable.setVisible(BUTTON_OPT3, false);

            observable.setVisible(StatePopupBase.BUTTON_CLOSE, true);
            observable.setEnabled(StatePopupBase.BUTTON_CLOSE, true);

			// Drops any callback from an earlier entry, so pressing OK or close on the error box
			// only closes it.
			listener = null;
		}
	}

	@Override
	public void onValueChanged(int id) {
		if (id == BUTTON_OPT1) {
			selectOption(0);
		} else if (id == BUTTON_OPT2) {
			selectOption(1);
		} else if (id == BUTTON_OPT3) {
			selectOption(2);
		} else if (id == StatePopupBase.BUTTON_CLOSE) {
			close();
		}
	}

	/**
	 * Closes first and then notifies, so the callback runs after close; with a null listener the
	 * choice just dismisses the box.
	 */
	private void selectOption(final int option) {

		close();

		if (listener != null) {
			listener.onResult(option);
		}
	}


	// -- ACCESSOR

	public int getType() {
		return type;
	}

}
