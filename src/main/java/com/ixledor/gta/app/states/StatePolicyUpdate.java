/*
 * Shows a popup that hosts a consent child component and enables its confirm button only when the
 * visible consent checkboxes are ticked. On entry it may take a completion callback from the
 * argument, and it registers as an observer for the consent flags that the component offers. When
 * one of those flags changes, collectDependencies recomputes the button flag. Pressing the button
 * persists the consent with retries. On success it closes the popup and runs the callback, on
 * failure it shows an error dialog, and in every case it then refreshes the profile and clears the
 * busy marker.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Set;

import unnamed.ActionCallback;
import unnamed.AppMvcController;
import unnamed.ConsentState;
import unnamed.DataModel;
import unnamed.DependencyCollector;
import unnamed.ControllerFacade;
import unnamed.ErrorDialogs;
import unnamed.GdprConsentController;
import unnamed.GdprModel;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.ObservableSource;
import unnamed.ResponseStatus;
import unnamed.StringResolver;
import unnamed.UserComponent;

public class StatePolicyUpdate extends StatePopupBase<LobbyNavigator, AppMvcController> implements DependencyCollector {

    /**
     * Key for the busy marker set while persisting. The finally handler clears it with this same
     * key.
     */
    private static final String TASK = "tasksending";
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int BUTTON_OK = IdGenerator.nextId();

    private GdprConsentController gdprComponent;
    private ActionCallback completionCallback;

    /**
     * Constructs a new {@link StatePolicyUpdate}
     */
    public StatePolicyUpdate(int key, int parentKey, AppMvcController controller, boolean viewOnly, LobbyNavigator navigator) {
        super(key, parentKey, controller, viewOnly, navigator);
    }

    @Override
    public void prepare() {
        super.prepare();

        // onEnter2, onPostCreateView, onExit and the button handler all dereference this field, so
        // it must be assigned by the time any of them runs.
        gdprComponent = new GdprConsentController(this, LobbyNavigator.ComponentKeys.GDPR, null, getNavigator());
        addChild(gdprComponent);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        view.setPageTitle(LABEL_TITLE, getString("loc_policy_update_title").toUpperCase());
        view.logMessage(BUTTON_OK, getString("loc_ok").toUpperCase(), null);
        view.getNavigation().addListener(this);
    }

    @Override
    public void onEnter2(int sourceKey, Object arg) {
        super.onEnter2(sourceKey, arg);

        // Example: arg = new Object[]{x, cb} with cb an ActionCallback yields cb. A non-array, an
        // array of length 1, or a second element of another type yields null.
        ActionCallback callback = (arg instanceof Object[] && ((Object[])arg).length > 1 && ((Object[])arg)[1] instanceof ActionCallback) ? (ActionCallback)((Object[])arg)[1] : null;
        // A null result keeps whatever callback an earlier entry stored.
        if(callback != null) {
            completionCallback = callback;
        }

        // Observers are added only for the options the component offers. onExit removes all three
        // names whether or not they were added.
        if(gdprComponent.hasTermsOption()) {
            gdprComponent.getConsentState().addObserver(this, "gtcData");
            gdprComponent.getConsentState().addObserver(this, "offersData");
        }
        if(gdprComponent.hasProfilingOption()) {
            gdprComponent.getConsentState().addObserver(this, "consentData");
        }
    }

    @Override
    public void onPostCreateView(int sourceKey, Object arg) {
        super.onPostCreateView(sourceKey, arg);
        // The consent state is resynced after the view is created, except when returning from the
        // generic webview popup.
        if(sourceKey != LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP)
            gdprComponent.syncConsentState();
    }

    @Override
    public void onExit(int targetKey) {
        super.onExit(targetKey);
        gdprComponent.getConsentState().removeObserver(this, "gtcData");
        gdprComponent.getConsentState().removeObserver(this, "consentData");
        gdprComponent.getConsentState().removeObserver(this, "offersData");
    }

    @Override
    public void onValueChanged(int option) {
        if(option == BUTTON_OK) {
            // The marker stays set until onFinally runs, which happens after either the success
            // handler or the error handler.
            setBusyFor(TASK, true);
            gdprComponent
                    .buildPersistChain()
                    .withRetries(2)
                    .setSuccessHandler(o -> {
                        closePopup();
                        if(completionCallback != null)
                            completionCallback.onAction();
                    })
                    .onError((o, message) -> {
                        StringResolver localizer = getNavigator().getLocalizer();
                        // A failure object that is not a ResponseStatus falls back to status 2000,
                        // for both the dialog title and the default message lookup.
                        int status = (o instanceof ResponseStatus) ? ((ResponseStatus)o).getStatusCode() : 2000;
                        // A message passed with the error takes precedence; otherwise text is
                        // looked up by status, scoped to this class.
                        String errorMessage = (message != null) ? message : localizer.getString(status, StatePolicyUpdate.class);
                        ErrorDialogs.showError(localizer.getString(status), errorMessage, getContext().getTextLocalizer());
                    })
                    .onFinally(() -> {
                        ((UserComponent)getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getProfile().refresh();
                        setBusyFor(TASK, false);
                    })
                    .execute();

        } else {
            // Any other option id is left to the base popup handling.
            super.onValueChanged(option);
        }
    }

    @Override
    public void collectDependencies(DataModel dataModel, Set<String> changedFlags) {
        if (dataModel instanceof GdprModel) {
            if (changedFlags.contains("gtcData")
                    || changedFlags.contains("offersData")
                    || changedFlags.contains("consentData")) {
                ObservableSource nodeViewState = getViewState().getViewBase();
                // Both boxes visible: enabled only if both are selected. Only one visible: follows
                // that box. Neither visible: the flag is left unchanged.
                if (gdprComponent.isCheckboxVisible(ConsentState.ConsentCategory.TERMS) && gdprComponent.isCheckboxVisible(ConsentState.ConsentCategory.PROFILING)) {
                    nodeViewState.setFlag(BUTTON_OK, gdprComponent.isCheckboxSelected(ConsentState.ConsentCategory.TERMS) && gdprComponent.isCheckboxSelected(ConsentState.ConsentCategory.PROFILING));
                } else if(gdprComponent.isCheckboxVisible(ConsentState.ConsentCategory.TERMS)) {
                    nodeViewState.setFlag(BUTTON_OK, gdprComponent.isCheckboxSelected(ConsentState.ConsentCategory.TERMS));
                } else if(gdprComponent.isCheckboxVisible(ConsentState.ConsentCategory.PROFILING)) {
                    nodeViewState.setFlag(BUTTON_OK, gdprComponent.isCheckboxSelected(ConsentState.ConsentCategory.PROFILING));
                }

            }
        }
    }
}
