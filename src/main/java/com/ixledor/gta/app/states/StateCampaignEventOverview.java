/*
 * Shows an event overview screen. When the in-transition ends, it reloads promotions and keeps the
 * first event, but only if that event is marked as an event overview; otherwise the state closes.
 * It then loads the event's background image and clickable area. If the event's action is a bonus
 * action, the image load first runs a deep-link check, and that result chooses between the
 * overview text and the popup type as the image and decides whether the trigger button stays
 * visible. Clicking the trigger either posts the bonus action resolved by the promotion component
 * or opens the event popup state. The two busy keys are set and cleared independently, so each
 * asynchronous load is tracked on its own.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.DeepLinkHelper;
import com.ixledor.gta.app.usecases.CrmActionUseCases;
import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.ErrorDialogs;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.ValuePair;
import unnamed.PromotionComponent;
import unnamed.PromotionModel;
import unnamed.ResultTask;
import unnamed.ChainableTask;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.WidgetRect;

/**
 * State showing the event overview screen.
 */
public class StateCampaignEventOverview extends StatePopupBase<LobbyNavigator, AppMvcController> {

    /**
     * Fetching event data.
     */
    public static final String EVENT_PROMO = "fetch event promo";

    /**
     * Fetching event image.
     */
    private static final String FETCH_IMAGE = "fetch image";

    /**
     * Triggers the event's bonus action or opens the event popup.
     * <p>
     * Argument: empty<br>
     */
    public static final int BUTTON_TRIGGER_POPUP = IdGenerator.nextId();

    /**
     * Type: {@link String}<br>
     * Value: background image url<br>
     */
    public static final String PROPERTY_EVENT_OVERVIEW_IMAGE_URL = "event_overview_image";

    /**
     * Type: {@link WidgetRect}<br>
     * Value: the clickable area of the image.<br>
     */
    public static final String PROPERTY_EVENT_OVERVIEW_CLICKABLE_AREA = "event_overview_clickable_area";

    /**
     * The animation action to load the background image
     */
    public static final int ANIM_LOAD_BACKGROUND_IMAGE = IdGenerator.nextId();

    /**
     * Component given at construction. handleBonusClick reads the first event from it, and
     * loadEventImage only swaps in the popup image when it is not null. fetchEventPromo looks up
     * its component separately through getComponent.
     */
    private PromotionComponent campaignComponent;

    /**
     * Set only by applyEvent, so it stays null until a reloaded event passes the overview check.
     * It is read by the click handler and by image loading.
     */
    private PromotionModel currentEvent;

    /**
     * Constructor.
     */
    public StateCampaignEventOverview(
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
        mvcView.logMessage(BUTTON_TRIGGER_POPUP, "", null);

        mvcView.getNavigation().addListener(this);
    }

    @Override
    public void onValueChanged(int objectId) {
        super.onValueChanged(objectId);
        if (objectId == BUTTON_TRIGGER_POPUP) {
            handleBonusClick();
        }
    }

    /**
     * Returns the action's string only when the parsed action type is BONUS. A null event, an
     * action that parses to null, or any other type gives null, which callers treat as no bonus.
     */
    private String getBonusUrl(PromotionModel event) {
        ValuePair<CrmActionUseCases.ActionType, String> actionInfo;

        if (event != null)
            actionInfo = CrmActionUseCases.parseAction(event.getActionUrl());
        else
            actionInfo = null;

        return actionInfo != null && actionInfo.first == CrmActionUseCases.ActionType.BONUS ? actionInfo.second : null;
    }

    private void handleBonusClick() {
        // A bonus event runs its resolved action. Any other event, including a null current event,
        // opens the popup state instead.
        if (getBonusUrl(currentEvent) != null) {
            PromotionComponent promoComponent = campaignComponent;

            if (promoComponent != null) {
                PromotionModel event = promoComponent.getPromotionModels().getPromotionModel().getFirstEvent();

                if (event != null) {
                    // The action is resolved against the component registered on the screen
                    // provider, with no listener, rather than the constructor's component. The
                    // Runnable in the pair's second slot is posted to input; a null pair or null
                    // task makes the click do nothing.
                    promoComponent = (PromotionComponent) getContext().getScreenProvider()
                            .getComponent(PromotionComponent.COMPONENT_KEY);

                    ValuePair<?, ?> action = promoComponent.resolveAction(event, null);
                    Runnable task = action != null ? (Runnable) action.second : null;

                    if (task != null) {
                        getContext().getInput().post(task);
                    }
                }
            }
        } else {
            getNavigator().openCampaignEventPopup(currentEvent);
        }
    }

    @Override
    public void onResume2(int anchor, Object arg) {
        super.onResume2(anchor, arg);

        // Reloads only when resuming through the generic bonus anchor, so the deep-link check and
        // the image choice are redone after that flow.
        if (anchor == LobbyNavigator.StateKeys.GENERIC_BONUS) {
            loadEventImage();
        }
    }

    @Override
    public void onInTransitionComplete(int anchor, Object arg) {
        super.onInTransitionComplete(anchor, arg);

        fetchEventPromo();
    }

    private void fetchEventPromo() {
        final PromotionComponent component = (PromotionComponent) getComponent(PromotionComponent.COMPONENT_KEY);
        if (component != null) {
            // Marks the promo reload as busy; the finalizer clears it after either success or
            // error.
            setBusyFor(EVENT_PROMO, true);

            ResultTask.of(component.createReloadAction())
                    .setSuccessHandler(new ValueConsumer<Object>() {
                        @Override
                        public void accept(Object value) {
                            // Only the first running event is considered; applyEvent closes the
                            // state if there is none.
                            applyEvent(component.getPromotionModels().getPromotionModel().getFirstEvent());
                        }
                    })
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object value, String errorMsg) {
                            // On failure an error dialog is shown, and the state closes once the
                            // dialog's callback runs.
                            ErrorDialogs.showError(getString("loc_error"), errorMsg,
                                    getContext().getStringLookup(), new Runnable() {
                                        @Override
                                        public void run() {
                                            close();
                                        }
                                    });
                        }
                    }).setFinalizer(new Runnable() {
                        @Override
                        public void run() {
                            setBusyFor(EVENT_PROMO, false);
                        }
                    }
            ).start();
        }
    }

    private ChainableTask<Object, Boolean> resolveDeepLink(PromotionModel promotion) {
        String url = getBonusUrl(promotion);

        // For a bonus event, the email registration task runs with a null fallback and its result
        // is inverted: true becomes false, false becomes true, and null stays null. Without a
        // bonus URL the chain resolves to true at once.
        if (url != null)
            return new DeepLinkHelper.EmailRegistrationTask(getContext().getNrgsClient(),
                    getNavigator().getLocalizer(),
                    url).withFallback(null)
                    .then(new ChainableTask<Boolean, Boolean>() {
                        @Override
                        public void process(Boolean value) {
                            onSuccess(value != null ? Boolean.valueOf(!value) : null);
                        }
                    });

        return ResultTask.resolved(true);
    }

    private void applyEvent(PromotionModel promotion) {

        // A missing or non-overview event closes the state, and the close is skipped when the
        // state is no longer active.
        if (promotion != null && promotion.isEventOverview()) {
            currentEvent = promotion;
            loadEventImage();
        } else {
            if (isActive()) {
                close();
            }
        }
    }

    private void loadEventImage() {

        // This flag is cleared inside the after-animation callback below, or at once on a null
        // result or an error.
        setBusyFor(FETCH_IMAGE, true);

        ResultTask.of(resolveDeepLink(currentEvent))
                .then(new ChainableTask<Boolean, Boolean>() {
                    @Override
                    public void process(Boolean value) {
                        onSuccess(value);
                    }
                }).setSuccessHandler(new ValueConsumer<Boolean>() {
            @Override
            public void accept(Boolean success) {
                // A null result skips the image and just clears the busy flag. Example: a false
                // result keeps the overview text and the trigger button. A true result with a
                // non-empty popup type uses the popup type as the image and disables and hides the
                // trigger.
                if (success != null) {
                    final ControllerFacade controller = getViewProvider().getFacade();
                    String image = currentEvent.getOverviewText();

                    if (campaignComponent != null) {
                        String popupImage = currentEvent.getPopupType();
                        if (popupImage != null && !popupImage.isEmpty() && success) {
                            image = popupImage;
                            getViewProvider().getButtons().setEnabled(BUTTON_TRIGGER_POPUP, false);
                            getViewProvider().getButtons().setVisible(BUTTON_TRIGGER_POPUP, false);
                        }
                    }

                    controller.putOption(PROPERTY_EVENT_OVERVIEW_IMAGE_URL, image);
                    controller.getSettings().post(ANIM_LOAD_BACKGROUND_IMAGE,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The clickable area is set, and the busy flag cleared, only
                                    // when the runnable posted under ANIM_LOAD_BACKGROUND_IMAGE
                                    // runs.
                                    controller.putOption(PROPERTY_EVENT_OVERVIEW_CLICKABLE_AREA, parseClickableArea(currentEvent.getIconUrl()));
                                    setBusyFor(FETCH_IMAGE, false);
                                }
                            });
                } else {
                    setBusyFor(FETCH_IMAGE, false);
                }
            }
        }).setErrorHandler(new ValueCallback() {
            @Override
            public void onValue(Object value, String errorMsg) {
                setBusyFor(FETCH_IMAGE, false);
            }
        }).start();
    }

    /**
     * Parses "x/y/width/height" into a rectangle; for example, "10/20/300/150" gives x 10, y 20,
     * width 300 and height 150. Null input, a part count other than four such as "10/20/300", or a
     * non-numeric part such as "a/20/300/150" all return null.
     */
    static WidgetRect parseClickableArea(String metaData) {
        if (metaData == null) {
            return null;
        }

        String[] arr = metaData.split("/");
        if (arr.length != 4) {
            return null;
        }

        try {
            return WidgetRect.newBuilder()
                    .x(Double.valueOf(arr[0]))
                    .y(Double.valueOf(arr[1]))
                    .width(Double.valueOf(arr[2]))
                    .height(Double.valueOf(arr[3]))
                    .build();
        }
        catch (NumberFormatException e) {
            return null;
        }
    }
}
