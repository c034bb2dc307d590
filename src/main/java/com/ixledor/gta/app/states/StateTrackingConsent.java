/*
 * Popup that asks the user for tracking consent, with a title, a message and one continue button.
 * createView adds the elements with null text, and onEnter fills in the translated texts each time
 * the state is entered. A click on the button hands the request to the consent manager. When the
 * manager's callback fires, the resulting status is sent as a tracking event and the popup closes.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppClient;
import unnamed.ConsentManager;
import unnamed.ElementIds;
import unnamed.EventTracker;
import unnamed.GameApplication;
import unnamed.ResultCallback;
import unnamed.TrackingEvents;
import unnamed.ViewDescriptor;

public class StateTrackingConsent extends StatePopupBase<AppClient, GameApplication> {

    public static final int LABEL_TITLE = ElementIds.next();
    public static final int LABEL_MSG = ElementIds.next();
    public static final int BUTTON_YES = ElementIds.next();

    private static final String BUTTON_ALLOW_TEXT = "loc_continue";
    private static final String LABEL_MSG_TEXT = "loc_tracking_consent_request";
    private static final String LABEL_TITLE_TEXT = "loc_tracking_consent_title";

    /**
     * Both fields are taken from the application in the constructor. consentManager may be null,
     * and the click handler checks for that case.
     */
    public ConsentManager consentManager;
    public EventTracker eventTracker;

    public StateTrackingConsent(final int stateId, final int parentStateId, GameApplication application, final boolean modal, AppClient client) {
        super(stateId, parentStateId, application, modal, client);
        this.consentManager = application.getConsentManager();
        this.eventTracker = application.getEventTracker();
    }

    @Override
    public void onButtonClicked(final int buttonEvent) {
        if (buttonEvent == BUTTON_YES) {
            // With no consent manager, the click reaches only the base handler and the popup stays
            // open.
            if (consentManager != null) {
                consentManager.requestConsent(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean response) {
                        // The event records the manager's current status name, not the Boolean
                        // passed to the callback, under the source label "Native".
                        eventTracker.track(TrackingEvents.Consent.create("Native", consentManager.getStatus().name()));
                        close();
                    }
                });
            }
        }

        // The base handler runs after the consent request has started, unlike the other popups
        // here, which call it first.
        super.onButtonClicked(buttonEvent);
    }

    @Override
    public void createView(final ViewDescriptor descriptor) {
        super.createView(descriptor);

        descriptor.addLabel(LABEL_TITLE, null);
        descriptor.addLabel(LABEL_MSG, null);
        descriptor.addButton(BUTTON_YES, null, null);
    }

    @Override
    public void onEnter(final int currentState, final Object stateData) {
        super.onEnter(currentState, stateData);

        getViewController().getLabels().setText(LABEL_MSG, translate(LABEL_MSG_TEXT));
        getViewController().getLabels().setText(LABEL_TITLE, translate(LABEL_TITLE_TEXT));
        getViewController().getButtons().setText(BUTTON_YES, translate(BUTTON_ALLOW_TEXT).toUpperCase());
    }

}
