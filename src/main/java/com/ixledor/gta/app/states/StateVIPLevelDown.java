/*
 * Shows a popup for a VIP level change, either as a downgrade or as a warning, based on a
 * VipNotification passed on entry. onEnter2 records the change with the event tracker. It then
 * picks the title and texts, shows the extra notification label only for a downgrade, and stores
 * the downgrade flag and the old and new tiers as view options for the transitions. On any button
 * press, a pending notification that has an id is first sent through a graphics request task, with
 * the popup busy meanwhile. Only after that does handleButton act on the press.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AdvantageHelper;
import unnamed.AppMvcController;
import unnamed.CoinShopComponent;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.RankTier;
import unnamed.ResultTask;
import unnamed.TrackingEvent;
import unnamed.ValueListener;
import unnamed.VipNotification;

/**
 * The notification is held only from onEnter2 until the first button press.
 */
public class StateVIPLevelDown extends StatePopupBase<LobbyNavigator, AppMvcController> implements ValueListener {

    /** Popup was triggered by a downgrade. */
    public static final String PROPERTY_IS_DOWNGRADE = "property_is_downgrade";

    /** The new vip level. */
    public static final String PROPERTY_NEW_LEVEL = "property_new_level";

    /** The old vip level. */
    public static final String PROPERTY_OLD_LEVEL = "property_old_level";

    /////////////////////////////////////////////////////////////
    // ViewComponent section
    //
    // Declare static constants to reference view components
    /////////////////////////////////////////////////////////////
    public static final int BUTTON_PURCHASE = IdGenerator.nextId();
    public static final int BUTTON_MORE_INFO = IdGenerator.nextId();
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_DESC = IdGenerator.nextId();
    public static final int LABEL_DOWNGRADE_NOTIFICATION = IdGenerator.nextId();

    // pending VIP-level change
    private VipNotification pendingLevel;

    public StateVIPLevelDown(int creator, int id, AppMvcController parent, boolean modal, LobbyNavigator communicator) {
        super(creator, id, parent, modal, communicator);
    }

    @Override
    public void addView(ControllerFacade controller) {
        super.addView(controller);

        controller.logMessage(BUTTON_PURCHASE, getString("loc_vip_warning_button").toUpperCase(), "");
        controller.logMessage(BUTTON_MORE_INFO, getString("loc_vip_more_info_button").toUpperCase(), "");
        // The labels start without text because onEnter2 fills them from the notification.
        controller.setPageTitle(LABEL_TITLE, null);
        controller.setPageTitle(LABEL_DESC, null);
        controller.setPageTitle(LABEL_DOWNGRADE_NOTIFICATION, null);

        controller.getNavigation().addValueListener(this);
    }

    @Override
    public void onEnter2(int previousState, Object data) {
        super.onEnter2(previousState, data);

        // When the data is not a VipNotification, the labels stay unfilled and pendingLevel keeps
        // its previous value.
        if (data instanceof VipNotification) {
            pendingLevel = (VipNotification) data;

            // vip level change notification
            getController().getEventTracker().track(TrackingEvent.Events.vipLevelChange(pendingLevel, openChallengesComplete().getTimeline().getVipStatus().getRank()));

            // The downgrade flag chooses between the downgrade and warning variants of the title,
            // the description and the extra label.
            boolean isDownGrade = pendingLevel.isVipDowngrade();
            ItemPublisher container = getViewState().getViewContainer();

            // visibility of the notification label
            container.setVisible(LABEL_DOWNGRADE_NOTIFICATION, isDownGrade);

            // display title
            container.publish(LABEL_TITLE, getString(isDownGrade ? "loc_vip_downgrade_title" : "loc_vip_warning_title"));

            // display content
            container.publish(LABEL_DESC, getString(isDownGrade ? "loc_vip_downgrade_desc" : "loc_vip_warning_desc"));
            // The extra label gets empty text in the warning case, where it is also hidden.
            container.publish(LABEL_DOWNGRADE_NOTIFICATION, (isDownGrade ? getString("loc_vip_downgrade_desc2") : ""));

            /* pass data to transitions */
            getViewState().getView().putOption(PROPERTY_IS_DOWNGRADE, isDownGrade);
            // The level names are converted to RankTier values so that the transitions can read
            // the old and new tiers as options.
            getViewState().getView().putOption(PROPERTY_OLD_LEVEL, RankTier.fromName(pendingLevel.getOldVipLevel()));
            getViewState().getView().putOption(PROPERTY_NEW_LEVEL, RankTier.fromName(pendingLevel.getNewVipLevel()));
        }
    }

    /*
     * ValueListener
     */
    @Override
    public void onValueChanged(final int id) {

        boolean requires_notification = false;

        // Only a notification that has an id is sent. Because pendingLevel is cleared at the end
        // of this method, a second press never sends it again.
        if (pendingLevel != null && pendingLevel.getId() != null) {
            requires_notification = true;

            // show busy
            setBusy(true);

            // Handling the button is deferred to the finalizer, so navigation or closing happens
            // only after the task ends and the busy state is cleared.
            ResultTask.unwrap(AdvantageHelper.createGraphicsRequestTask(getController().getNrgsClient(), pendingLevel.getId()))
                    .setFinalizer(new Runnable() {
                        @Override
                        public void run() {
                            setBusy(false);
                            handleButton(id);
                        }
                    })
                    .start();
        }

        // no notification needed
        if (!requires_notification) {
            // With nothing to send, the press is handled straight away.
            handleButton(id);
        }

        // clear pending data
        pendingLevel = null;
    }

    private void handleButton(int id) {

        // The shop and info buttons navigate elsewhere. Any other id goes to the base handling,
        // which closes the popup.
        if (id == BUTTON_PURCHASE) {
            // navigate to the coin shop
            openChallengesComplete().getShopManager().showShop(CoinShopComponent.ShopTabType.COINSHOP, true);
        }
        else if (id == BUTTON_MORE_INFO) {
            // navigate to the vip panel
            openChallengesComplete().getStateMachine().open(LobbyNavigator.StateKeys.VIP_ADVANTAGES, null);
        }
        else {
            //close current popup
            super.onValueChanged(id);
        }
    }
}
