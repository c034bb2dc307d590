/*
 * Shows a campaign event popup whose labels, button text and background come from the event passed
 * as the transition argument. The content stays hidden from addView until onInTransitionComplete
 * receives an event marked as an event overview. The promotion component then resolves the event's
 * action with this state as listener, and the Runnable it returns is kept as the pending action.
 * Pressing OK posts that action to input; entering the state and opening the video limit warning
 * both clear it.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.ValuePair;
import unnamed.PromotionComponent;
import unnamed.PromotionModel;
import unnamed.ValueListener;

/**
 * State showing the campaign event popup.
 */
public class StateCampaignEventPopup extends StatePopupBase<LobbyNavigator, AppMvcController> implements ValueListener {

    /**
     * OK button, triggers the event's action.
     * <p>
     * Argument: empty<br>
     */
    public static final int BUTTON_OK = IdGenerator.nextId();

    /**
     * Display text.
     * <p>
     * Type: {@link String}<br>
     * Arguments: empty<br>
     */
    public static final int LABEL_TITLE = IdGenerator.nextId();

    /**
     * Display text.
     * <p>
     * Type: {@link String}<br>
     * Arguments: empty<br>
     */
    public static final int LABEL_MESSAGE = IdGenerator.nextId();

    /**
     * Display text.
     * <p>
     * Type: {@link String}<br>
     * Arguments: empty<br>
     */
    public static final int LABEL_EXTRA_MESSAGE = IdGenerator.nextId();

    /**
     * Specifies the background URL.
     */
    public static final String PROPERTY_BACKGROUND_URL = "property_background_url";

    private PromotionComponent campaignComponent;

    private PromotionModel currentEvent;

    /**
     * Action run when OK is pressed; while it is null, OK does nothing. It is cleared on enter and
     * by openVideoLimitWarning, and left unchanged when the component resolves no action.
     */
    private Runnable pendingAction;

    /**
     * Constructor.
     */
    public StateCampaignEventPopup(
            int objectId,
            int parentId,
            AppMvcController context,
            boolean isTemporary,
            LobbyNavigator navigator,
            PromotionComponent campaignComponent) {

        super(objectId, parentId, context, isTemporary, navigator);
        this.campaignComponent = campaignComponent;
    }

    @Override
    public void addView(ControllerFacade mvcView) {
        super.addView(mvcView);

        mvcView.logMessage(BUTTON_OK, null, null);

        mvcView.setPageTitle(LABEL_TITLE, null);
        mvcView.setPageTitle(LABEL_MESSAGE, null);
        mvcView.setPageTitle(LABEL_EXTRA_MESSAGE, null);

        // Content stays hidden until a valid event arrives, so empty labels and the button are not
        // shown when the argument is not an overview event.
        setContentVisible(false);

        mvcView.getNavigation().addListener(this);
    }

    @Override
    public void onEnter2(int anchor, Object arg) {

        super.onEnter2(anchor, arg);

        pendingAction = null;
    }

    private void setContentVisible(boolean visible) {
        getViewProvider().getFacade().getPresenter().setVisible(LABEL_TITLE, visible);
        getViewProvider().getFacade().getPresenter().setVisible(LABEL_MESSAGE, visible);
        getViewProvider().getFacade().getPresenter().setVisible(LABEL_EXTRA_MESSAGE, visible);
        getViewProvider().getFacade().getNavigation().setVisible(BUTTON_OK, visible);
    }

    private void populateLabels() {

        if (currentEvent != null) {
            getViewProvider().getFacade().getPresenter().setText(LABEL_TITLE, currentEvent.getSubtitle());
            getViewProvider().getFacade().getPresenter().setText(LABEL_MESSAGE, currentEvent.getDetail());
            getViewProvider().getFacade().getPresenter().setText(LABEL_EXTRA_MESSAGE, currentEvent.getIconKey());
            // Title, message and extra text come from the subtitle, detail and icon key, and the
            // button shows the event text in upper case. Nothing changes when no event is set.
            getViewProvider().getFacade().getNavigation().setText(BUTTON_OK, currentEvent.getText().toUpperCase());
        }
    }

    @Override
    public void onInTransitionComplete(int anchor, Object arg) {
        super.onInTransitionComplete(anchor, arg);
        // Any other argument leaves the content hidden and the current event unchanged.
        if (arg instanceof PromotionModel && ((PromotionModel) arg).isEventOverview()) {
            currentEvent = (PromotionModel) arg;

            String backgroundUrl = currentEvent.getShortName();
            // The background is set only for a non-empty short name; otherwise the view keeps its
            // current background.
            if (backgroundUrl != null && !backgroundUrl.isEmpty()) {
                getViewProvider().getFacade().putOption(PROPERTY_BACKGROUND_URL, backgroundUrl);
            }

            ValuePair<?, ?> actionSource = campaignComponent.resolveAction(currentEvent, this);

            if (actionSource != null) {
                pendingAction = (Runnable) actionSource.second;
            }

            setContentVisible(true);

            populateLabels();
        }
    }

    @Override
    public void openVideoLimitWarning(int anchor) {
        super.openVideoLimitWarning(anchor);

        pendingAction = null;
    }

    @Override
    public void onValueChanged(int objectId) {
        super.onValueChanged(objectId);

        if (objectId == BUTTON_OK && pendingAction != null) {
            getContext().getInput().post(pendingAction);
        }
    }
}
