/*
 * Popup that asks the user to confirm account deletion. It shows a title, a description and two
 * buttons whose labels are translated and upper-cased. createView builds these elements and
 * registers the state as a listener on the view's event source, so clicks reach onButtonClicked
 * only after the view exists. On delete, the result of the session's deleteAccount call decides
 * what happens next: a guest is sent to the guest end screen, any other user is logged out, and a
 * failure shows a network error dialog and closes the popup.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppClient;
import unnamed.AppUtils;
import unnamed.ElementIds;
import unnamed.ErrorDialog;
import unnamed.GameApplication;
import unnamed.Session;
import unnamed.ViewDescriptor;
import unnamed.ViewEventListener;

public class StateDeleteConfirm extends StatePopupBase<AppClient, GameApplication> implements ViewEventListener {

    /**
     * Element ids are taken from the ElementIds sequence once, when the class loads, and are
     * matched against the int passed to onButtonClicked.
     */
    public static final int LABEL_TITLE = ElementIds.next();
    public static final int LABEL_DESC = ElementIds.next();
    public static final int BUTTON_DELETE = ElementIds.next();
    public static final int BUTTON_GO_BACK = ElementIds.next();
    public final Session session;

    public StateDeleteConfirm(int stateName, int parentStateName, GameApplication application, boolean modal, AppClient client) {
        super(stateName, parentStateName, application, modal, client);

        this.session = application.getSession();
    }

    @Override
    public void onButtonClicked(int element) {
        super.onButtonClicked(element);

        if (element == BUTTON_DELETE) {

            // Success is read from the return value of deleteAccount, so the branch is chosen
            // before this method returns.
            if (session.deleteAccount(null, null).result.isSuccess()) {

                // The guest check runs after the delete call, on the user still held by the model.
                if (getModel().getUser().isGuest()) {
                    getNavigator().replace(AppClient.State.DELETE_THE_END_GUEST, null);
                } else {
                    AppUtils.logout(getApplication(), false);
                }


            } else {
                final String errorMessage = translate("loc_network_error");

                ErrorDialog.show(null, errorMessage, getApplication().getLocalization());

                // The popup is closed after the error dialog is shown, so a failed delete does not
                // leave the confirmation open.
                close();
            }
        } else if (element == BUTTON_GO_BACK) {
            close();
        }
    }

    @Override
    public void createView(ViewDescriptor view) {
        super.createView(view);

        view.addLabel(LABEL_TITLE, translate("loc_delete_info_title"));
        view.addLabel(LABEL_DESC, translate("loc_delete_confirm_description"));
        view.addButton(BUTTON_DELETE, translate("loc_delete_confirm_button_yes").toUpperCase(), null);
        view.addButton(BUTTON_GO_BACK, translate("loc_delete_confirm_button_no").toUpperCase(), null);

        view.getEventSource().register(this);
    }

}
