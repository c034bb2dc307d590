/*
 * First step of account deletion: a popup that lists what the user will lose and asks yes or no
 * with two checkboxes. The two checkboxes act as an exclusive pair, because onCheckboxChanged
 * checks only the box that fired and disables it, so the user changes the answer by clicking the
 * other box. Pressing OK opens the confirmation popup when yes is checked and closes this popup
 * otherwise. Whenever a box becomes checked, a view property records whether the choice was yes.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppClient;
import unnamed.CheckboxListener;
import unnamed.CheckboxView;
import unnamed.ElementIds;
import unnamed.GameApplication;
import unnamed.ViewDescriptor;

public class StateDeleteInfo extends StatePopupBase<AppClient, GameApplication> implements CheckboxListener {

    /**
     * Localization keys passed to translate; LABEL_TITLE and LABEL_TITLE_2 both show the text of
     * this same key.
     */
    private static final String LABEL_TITLE_TEXT = "loc_delete_info_title";
    private static final String LABEL_DESCRIPTION_TEXT = "loc_delete_info_description";
    private static final String CHECKBOX_YES_TEXT = "loc_delete_info_check_yes";
    private static final String CHECKBOX_NO_TEXT = "loc_delete_info_check_no";
    private static final String LABEL_NO_TWISTS_TEXT = "loc_delete_info_one";
    private static final String LABEL_NO_XP_TEXT = "loc_delete_info_two";
    private static final String LABEL_NO_SLOTS_TEXT = "loc_delete_info_three";
    private static final String BUTTON_OK_TEXT = "loc_ok";
    /**
     * Name of the view property that holds true after yes was last checked and false after no was
     * last checked.
     */
    public static final String PROPERTY_NOMORE = "propertyNomore";

    public static final int LABEL_TITLE = ElementIds.next();
    public static final int LABEL_TITLE_2 = ElementIds.next();
    public static final int LABEL_DESCRIPTION = ElementIds.next();
    public static final int CHECKBOX_YES = ElementIds.next();
    public static final int CHECKBOX_NO = ElementIds.next();
    public static final int LABEL_NO_TWISTS = ElementIds.next();
    public static final int LABEL_NO_XP = ElementIds.next();
    public static final int LABEL_NO_SLOTS = ElementIds.next();
    public static final int BUTTON_OK = ElementIds.next();

    public StateDeleteInfo(int stateName, int parentStateName, GameApplication application, boolean modal, AppClient client) {
        super(stateName, parentStateName, application, modal, client);
    }

    @Override
    public void onCheckboxChanged(int element, boolean state) {

        final CheckboxView cbv = getViewController().getCheckboxes();

        // At most one of these is true. If the element is neither checkbox, both stay false and
        // both boxes end up unchecked and enabled. For example, a click on CHECKBOX_NO gives ckY
        // false and ckN true, so yes is unchecked and enabled, and no is checked and disabled.
        final boolean ckY = (element == CHECKBOX_YES);
        final boolean ckN = (element == CHECKBOX_NO);

        // The property is written only when a box turns on, so an uncheck event keeps the previous
        // value.
        if (state) {
            getViewController().getView().setProperty(PROPERTY_NOMORE, ckY);
        }

        cbv.setChecked(CHECKBOX_YES, ckY);
        // Disabling the checked box stops it from being unticked directly, which would otherwise
        // leave neither answer selected.
        cbv.setEnabled(CHECKBOX_YES, !ckY);

        cbv.setChecked(CHECKBOX_NO, ckN);
        cbv.setEnabled(CHECKBOX_NO, !ckN);
    }

    @Override
    public void onButtonClicked(int buttonEvent) {
        super.onButtonClicked(buttonEvent);

        if (buttonEvent == BUTTON_OK) {
            final CheckboxView cbv = getViewController().getCheckboxes();

            // The decision reads the checkbox state itself, not PROPERTY_NOMORE.
            if (cbv.isChecked(CHECKBOX_YES)) {
                // The confirmation state is opened with open rather than replace, and this popup
                // is not closed here.
                getNavigator().open(AppClient.State.DELETE_CONFIRM, null);
            } else {
                close();
            }

        }
    }

    @Override
    public void createView(ViewDescriptor view) {
        super.createView(view);
        view.addLabel(LABEL_TITLE, translate(LABEL_TITLE_TEXT));
        view.addLabel(LABEL_TITLE_2, translate(LABEL_TITLE_TEXT));
        view.addLabel(LABEL_DESCRIPTION, translate(LABEL_DESCRIPTION_TEXT));

        view.addCheckbox(CHECKBOX_YES, translate(CHECKBOX_YES_TEXT), "yes", false);
        view.addCheckbox(CHECKBOX_NO, translate(CHECKBOX_NO_TEXT), "no", true);

        view.addLabel(LABEL_NO_TWISTS, translate(LABEL_NO_TWISTS_TEXT));
        view.addLabel(LABEL_NO_XP, translate(LABEL_NO_XP_TEXT));
        view.addLabel(LABEL_NO_SLOTS, translate(LABEL_NO_SLOTS_TEXT));

        view.addButton(BUTTON_OK, translate(BUTTON_OK_TEXT), "ok");

        // Listeners are attached after all elements are added. Checkbox changes come through
        // addListener and button clicks through register on the controller.
        getViewController().getCheckboxes().addListener(this);
        getViewController().getButtons().register(this);

    }

}
