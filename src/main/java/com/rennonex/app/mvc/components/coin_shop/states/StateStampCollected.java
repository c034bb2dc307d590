/*
 * Shows a stamp-collected popup for the coin shop. Construction calls play on the controller's
 * platform bridge with this state's id, and addView registers the title, description, twists label
 * and OK button. addView also ties this collector to the component model's observable for the
 * enter/leave span. onEnter resets the stamp property to two zeros and hides the detail labels.
 * collectDependencies fills them in when a StampCardModel with a positive bonus arrives. After the
 * in-transition, a voucher redeem task runs whose finalizer sets volume for the same id, and OK
 * closes the popup.
 */
package com.rennonex.app.mvc.components.coin_shop.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import unnamed.AppMvcController;
import unnamed.SoundPlayer;
import unnamed.CoinShopComponent;
import unnamed.CoinpackFlow;
import unnamed.ControllerFacade;
import unnamed.DataModel;
import unnamed.DependencyCollector;
import unnamed.DispatcherFactory;
import unnamed.IdGenerator;
import unnamed.ObserverAttachment;
import unnamed.ResultTask;
import unnamed.StampCardModel;
import unnamed.ChainableTask;
import unnamed.TrackingEvent;

public class StateStampCollected extends StatePopupBase<CoinShopComponent, AppMvcController> implements DependencyCollector {

    private static final String BUTTON_OK_TEXT = "loc_stampcollect_ok";

    private static final String LABEL_DESCRIPTION_TEXT = "loc_stampcollect_description";

    private static final String LABEL_TITLE_TEXT = "loc_stampcollect_title";

    public static final int BUTTON_OK;

    public static final int LABEL_DESCRIPTION;

    public static final int LABEL_TITLE;

    public static final int LABEL_TWISTS;

    public static final String PROPERTY_STAMPS = "property_stamps";

    private SoundPlayer stateHandler;

    /**
     * Id shared by the play call in the constructor and the setVolume call in the redeem
     * finalizer, so both address the same sound entry.
     */
    private int stateId2 = StateIds.STAMP_COLLECTED;

    static {
        LABEL_TITLE = IdGenerator.nextId();
        LABEL_DESCRIPTION = IdGenerator.nextId();
        LABEL_TWISTS = IdGenerator.nextId();
        BUTTON_OK = IdGenerator.nextId();
    }

    public StateStampCollected(int viewId, int inAnimationType, AppMvcController controller, boolean popupEntry, CoinShopComponent lobbyNavigator) {
        super(viewId, inAnimationType, controller, popupEntry, lobbyNavigator);
        this.stateHandler = controller.getPlatformBridge();
        // Runs at construction, not on entry, so each new instance triggers play once even before
        // it is shown.
        this.stateHandler.play(this.stateId2);
    }

    @Override
    public void addView(ControllerFacade controllerFacade) {
        super.addView(controllerFacade);
        controllerFacade.setPageTitle(LABEL_TITLE, getString("loc_stampcollect_title"));
        controllerFacade.setPageTitle(LABEL_DESCRIPTION, "");
        controllerFacade.setItemName(LABEL_TWISTS, "");
        controllerFacade.logMessage(BUTTON_OK, getString("loc_stampcollect_ok").toUpperCase(), "hint: ok");
        controllerFacade.getNavigation().addValueListener(this);
        // The EnterLeave dispatcher scopes the attachment to the state's active span, letting
        // model changes reach collectDependencies only while the popup is entered.
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).attach(new ObserverAttachment(getComponent().getModel3().getObservable(), this));
    }

    @Override
    public void onEnter2(int previousState, Object param) {
        super.onEnter2(previousState, param);
        // The two-element vector is laid out as [required, collected]; zeros stand for an empty
        // card until collectDependencies supplies real counts.
        getPopupView().getPropertyStore().setProperty(PROPERTY_STAMPS, new Vector<Long>() {
            {
                add(0L);
                add(0L);
            }
        });
        getPopupView().getLabels().setVisible(LABEL_DESCRIPTION, false);
        getPopupView().getDetails().setVisible(LABEL_TWISTS, false);
    }

    @Override
    public void onInTransitionComplete(int previousState, Object param) {
        super.onInTransitionComplete(previousState, param);
        playCollectAnimation();
    }

    @Override
    public void collectDependencies(DataModel dataModel, Set<String> changedModels) {
        if (dataModel instanceof StampCardModel) {
            StampCardModel card = (StampCardModel) dataModel;
            final long required = card.getRequiredStamps();
            final long collected = card.getCollectedStamps();
            long bonus = card.getEstimatedBonus();
            // Tracking happens for every StampCardModel, even when bonus is zero or less. The
            // (int) cast truncates first, so counts beyond int range wrap before widening back to
            // long.
            getContext().getEventTracker().track(TrackingEvent.Events.stamp((long) (int) collected));
            // With a bonus of zero or less, the description and twists labels stay hidden as
            // onEnter left them.
            if (bonus > 0) {
                getPopupView().getPropertyStore().setProperty(PROPERTY_STAMPS, new Vector<Long>() {
                    {
                        add(required);
                        add(collected);
                    }
                });
                getPopupView().getLabels().setVisible(LABEL_DESCRIPTION, true);
                // Remaining stamps are required minus collected; for example, required 10 and
                // collected 7 give "3", which is put under the stampcount key for the resolver.
                final String stampCount = String.valueOf(required - collected);
                getPopupView().getDetails().setText(LABEL_DESCRIPTION, getContext().getTextResolver().resolve("loc_stampcollect_description", new Hashtable<String, String>() {
                    {
                        put("stampcount", stampCount);
                    }
                }));
                getPopupView().getDetails().setVisible(LABEL_TWISTS, true);
                // The formatted bonus is wrapped in bold markup and followed by an inline image
                // tag in the same label text.
                getPopupView().getDetails().setText(LABEL_TWISTS, String.format("<b>%s</b> <image=twist_slope/>", new Object[]{getContext().getBalanceFormatter().formatBalance(bonus, true)}));
            }
        }
    }

    @Override
    public void onValueChanged(int itemId) {
        // Only the OK button is handled here; every other id falls through to the base popup
        // handling.
        if (BUTTON_OK == itemId) {
            close();
        } else {
            super.onValueChanged(itemId);
        }
    }

    private void playCollectAnimation() {
        // The group holds one task, the voucher redeem on the component model's observable; when
        // it finishes, the finalizer sets volume 1.0, 0.0 for this state's id.
        ResultTask.allOfWith(null, null, new ChainableTask[]{CoinpackFlow.redeemVoucher(getContext().getNrgsClient(), getComponent().getModel3().getObservable())}).setFinalizer(new Runnable() {
            @Override
            public void run() {
                // This runs as the finalizer of the stamp card request.
                StateStampCollected.this.stateHandler.setVolume(StateStampCollected.this.stateId2, 1.0D, 0.0D);
            }
        }).start();
    }

    public static class StateIds {
        /**
         * Drawn when StateIds is first initialized, which is separate from the outer class's
         * static block.
         */
        public static final int STAMP_COLLECTED = IdGenerator.nextId();
    }
}
