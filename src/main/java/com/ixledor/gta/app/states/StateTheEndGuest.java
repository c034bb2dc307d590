/*
 * Final popup shown to a guest after deleting the account. It adds one translated label to the
 * base popup view and has no click handling of its own.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppClient;
import unnamed.ElementIds;
import unnamed.GameApplication;
import unnamed.ViewDescriptor;

public class StateTheEndGuest extends StatePopupBase<AppClient, GameApplication> {

    private static final String LABEL_DESCRIPTION_TEXT = "loc_delete_guest_end";

    public static final int LABEL_DESCRIPTION = ElementIds.next();

    public StateTheEndGuest(final int stateName, final int parentStateName, GameApplication application, final boolean modal, AppClient client) {
        super(stateName, parentStateName, application, modal, client);
    }

    @Override
    public void createView(ViewDescriptor view) {

        super.createView(view);

        // The key is written as a literal here and has the same value as LABEL_DESCRIPTION_TEXT.
        view.addLabel(LABEL_DESCRIPTION, translate("loc_delete_guest_end"));
    }

}
