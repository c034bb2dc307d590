/*
 * Drives a promotion popup. On entry it enables the action and close buttons, subscribes itself to
 * their changes and starts an animation variant. Once the in-transition finishes, it fills the
 * title, message and action button from a PromotionModel, taken from the bundle or kept from an
 * earlier entry. The action label and the runnable run on press come from the owning component's
 * resolveAction, with a coin-shop action as the fallback. Presses of either button are sent as
 * tracking events, and openVideoLimitWarning clears the stored URL option and the pending action.
 */
package com.rennonex.app.mvc.components.promotion.states;

import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.util.Random;

import unnamed.SoundPlayer;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LogFacade;
import unnamed.ObservableSource;
import unnamed.ValuePair;
import unnamed.PromotionComponent;
import unnamed.PromotionModel;
import unnamed.ScreenContext;
import unnamed.TrackingEvent;
import unnamed.ValueListener;

public class StatePopupPromotions extends BusyComponentState<PromotionComponent, ScreenContext> implements ValueListener {

    public static final int BUTTON_ACTION = IdGenerator.nextId();
    public static final int BUTTON_CLOSE = IdGenerator.nextId();

    /**
     * Option key under which the promotion's title is put on the view; openVideoLimitWarning sets
     * it back to null.
     */
    public static final String PROPERTY_PROMOTION_URL = "promo_url";

    /**
     * IDs of labels in the popup
     */
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_MESSAGE = IdGenerator.nextId();

    /**
     * Kept across entries so that onInTransitionComplete can reuse it when the bundle is null.
     */
    private PromotionModel promotion;
    private SoundPlayer popupAnimator;
    /**
     * Set from resolveAction, or lazily to the coin-shop action on press; reset on each onEnter2
     * and in openVideoLimitWarning.
     */
    private Runnable pendingAction;
    private int promoVariant;


    public StatePopupPromotions(int id, int parentId, ScreenContext notifier, boolean modal, PromotionComponent controller, SoundPlayer popupAnimator) {
        super(id, parentId, notifier, modal, controller);
        this.popupAnimator = popupAnimator;
    }

    @Override
    public void prepare() {
        super.prepare();
        LogFacade.info(" STATE SHOP PROMOTIONS : -----> init");
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        view.logMessage(BUTTON_ACTION, null, null);
        view.logMessage(BUTTON_CLOSE, null, null);

        view.setPageTitle(LABEL_TITLE, null);
        view.setPageTitle(LABEL_MESSAGE, null);
    }

    @Override
    public void onEnter2(int from, Object bundle) {
        super.onEnter2(from, bundle);

        ObservableSource temp = getViewStateContainer().getViewBase();
        // The action button starts as non-default and becomes default later only when the
        // promotion has non-blank text; close stays default.
        temp.setFlag(BUTTON_ACTION, true);
        temp.setDefault(BUTTON_ACTION, false);
        temp.setFlag(BUTTON_CLOSE, true);
        temp.setDefault(BUTTON_CLOSE, true);
        temp.addValueListener(this);

        getViewStateContainer().getViewContainer().setEnabled(LABEL_TITLE, false);
        getViewStateContainer().getViewContainer().setEnabled(LABEL_MESSAGE, false);

        pendingAction = null;

        if(bundle instanceof PromotionModel) {

            Random rand = new Random();
            // Active promotions use PROMO_VOICE; otherwise a coin flip picks the variant, so
            // nextBoolean() true gives PROMO_A. A non-PromotionModel bundle leaves promoVariant as
            // it was.
            promoVariant = ((PromotionModel)bundle).isActive() ? PromoVariant.PROMO_VOICE : rand.nextBoolean() ? PromoVariant.PROMO_A : PromoVariant.PROMO_B;
            popupAnimator.play(promoVariant);

        }

    }

    @Override
    public void onInTransitionComplete(int from, Object bundle) {
        super.onInTransitionComplete(from, bundle);

        Object arguments = bundle;
        // A null bundle falls back to the promotion kept from an earlier entry; any other
        // non-PromotionModel bundle skips the filling block.
        if(arguments == null && promotion != null) {
            arguments = promotion;
        }

        if(arguments instanceof PromotionModel) {

            popupAnimator.setVolume(promoVariant, 1.0, 0.0);

            promotion = (PromotionModel) arguments;
            // A null subtitle or detail becomes an empty string; the subtitle is upper-cased.
            getViewStateContainer().getViewContainer().publish(LABEL_TITLE, promotion.getSubtitle() != null ? promotion.getSubtitle().toUpperCase() : "");
            getViewStateContainer().getViewContainer().publish(LABEL_MESSAGE, promotion.getDetail() != null ? promotion.getDetail() : "");

            LogFacade.info("[PROMO] PROMOTION: PopupBackgroundURL " + promotion.getTitle());

            // String key used for the button label when resolveAction returns null.
            String actionId = "loc_coin_buy";
            ValuePair<String, Runnable> resolve = openChallengesComplete().resolveAction(promotion, this);

            if(resolve != null) {
                actionId = resolve.first;
                pendingAction = resolve.second;
            }

            // False for null or whitespace-only text, so a text of "  " leaves the action button
            // non-default.
            boolean defaultAction = promotion.getText() != null && !promotion.getText().trim().equals("");

            openChallengesComplete().getServices().track(TrackingEvent.Events.popupPromotion("Shown", promotion.getPromotionId()));

            String text = promotion.getTitle();
            if(text != null && !text.isEmpty()) {
                // For a null or empty title the option is left as an earlier promotion set it.
                getViewStateContainer().getView().putOption(PROPERTY_PROMOTION_URL, text);
            }

            // Non-null promotion text wins even when blank; otherwise the localized string for
            // actionId is used.
            getViewStateContainer().getViewBase().setText(BUTTON_ACTION, (promotion.getText() != null ? promotion.getText() : getString(actionId)).toUpperCase());
            getViewStateContainer().getViewBase().setDefault(BUTTON_ACTION, defaultAction);

        }

        getViewStateContainer().getViewBase().setDefault(BUTTON_CLOSE, true);

    }

    @Override
    public void onValueChanged(int from) {

        PromotionModel p = promotion;
        // With no promotion shown yet, tracking events carry 0 as the id.
        int promotionId = p != null ? p.getPromotionId() : 0;

        if(from == BUTTON_ACTION) {

            if(pendingAction == null) {
                pendingAction = openChallengesComplete().createCoinShopAction(true);
            }

            // The runnable is passed to the notifier's input executor instead of being run inline.
            getNotifier().getInput().execute(pendingAction);
            openChallengesComplete().getServices().track(TrackingEvent.Events.popupPromotion("Started", promotionId));
        } else if(from == BUTTON_CLOSE) {
            getSessionInfo();
            openChallengesComplete().getServices().track(TrackingEvent.Events.popupPromotion("Cancelled", promotionId));

        }

    }

    @Override
    public void openVideoLimitWarning(int arguments) {
        super.openVideoLimitWarning(arguments);

        getViewStateContainer().getView().putOption(PROPERTY_PROMOTION_URL, null);
        pendingAction = null;
    }

    public static class PromoVariant {
        public static final int PROMO_VOICE =  IdGenerator.nextId();
        public static final int PROMO_A = IdGenerator.nextId();
        public static final int PROMO_B = IdGenerator.nextId();

    }

}
