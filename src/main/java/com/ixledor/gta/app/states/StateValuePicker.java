/*
 * Shows a popup list that lets a caller pick one value. onEnter2 takes a PickerData, shows the
 * title and subtitle only when set, fills the list and preselects initialIndex if it is
 * non-negative. A selection stores the first selected index and closes the popup.
 * openVideoLimitWarning then passes the chosen index and value to the callback, or (-1, null) when
 * no valid index was stored.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.ObservableSource;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.ValuePair;
import unnamed.SelectionCallback;
import unnamed.ValueConsumer;

public class StateValuePicker extends StatePopupBase<LobbyNavigator, AppMvcController> implements SelectionCallback {

    /**
     * Filled in by the caller. A null title or subtitle hides that label, and an initialIndex
     * below 0 means no preselection.
     */
    public static class PickerData {
        public String title;
        public String subtitle;
        public Object[] values;
        public ValueConsumer<ValuePair<Integer,Object>> callback;
        public int initialIndex = -1;
    }

    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_SUBTITLE = IdGenerator.nextId();
    public static final int LIST_VALUES = IdGenerator.nextId();

    // data
    private PickerData pickerData;
    /**
     * -1 means nothing was chosen.
     */
    private int selectedIndex = -1;

    public StateValuePicker(int id, int parentId, AppMvcController context, boolean modal, LobbyNavigator navigator) {
        super(id, parentId, context, modal, navigator);
    }

    @Override
    public void addView(ControllerFacade controllerFacade) {
        super.addView(controllerFacade);

        // setup the page title
        controllerFacade.setPageTitle(LABEL_TITLE, null);
        controllerFacade.setPageTitle(LABEL_SUBTITLE, null);

        // listen to selections
        controllerFacade.setFlagWithLabel(LIST_VALUES, false, "list of values");
        // Selections on the list are routed to onSelectionChanged.
        controllerFacade.getStore().setSelectionListener(LIST_VALUES, this);
    }

    @Override
    public void onEnter2(int previousState, Object data) {
        super.onEnter2(previousState, data);

        final ItemPublisher container = getViewState().getViewContainer();
        final ObservableSource viewBuilder = getViewState().getViewBase();

        if (data instanceof PickerData) {
            pickerData = (PickerData) data;
            // The index is reset on each entry, so a choice from an earlier use is never reported.
            selectedIndex = -1;

            // show title
            container.setVisible(LABEL_TITLE, pickerData.title != null);
            if (pickerData.title != null) {
                container.publish(LABEL_TITLE, pickerData.title);
            }

            // subtitle
            container.setVisible(LABEL_SUBTITLE, pickerData.subtitle != null);
            if (pickerData.subtitle != null) {
                container.publish(LABEL_SUBTITLE, pickerData.subtitle);
            }

            // set up the list of values
            getViewState().getViewRenderer().setValues(LIST_VALUES, pickerData.values);

            // select the initial index
            if (pickerData.initialIndex >= 0) {
                // The preselection only marks the row; it does not set selectedIndex.
                getViewState().getViewRenderer().setSelection(LIST_VALUES, pickerData.initialIndex);
            }

        }
    }

    @Override
    public void openVideoLimitWarning(int nextState) {
        super.openVideoLimitWarning(nextState);

        // send pending consumer
        if (pickerData.callback != null) {
            // An index that is missing or out of range is reported as (-1, null), so the callback
            // is called exactly once whenever one is set.
            if (selectedIndex >= 0 && selectedIndex < pickerData.values.length) {
                pickerData.callback.accept(new ValuePair<>(selectedIndex, pickerData.values[selectedIndex]));
            }
            else {
                pickerData.callback.accept(new ValuePair<>(-1, null));
            }
        }
    }

    /**
     * @see SelectionCallback#onSelectionChanged(int, int[])
     */
    @Override
    public void onSelectionChanged(int id, int[] selection) {
        // only one selection
        selectedIndex = selection[0];

        // The popup closes on the first selection. The stored index is reported later, in
        // openVideoLimitWarning.
        close();
    }
}
