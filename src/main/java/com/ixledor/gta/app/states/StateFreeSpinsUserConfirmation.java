/*
 * Asks the user to accept or decline a free spins offer. onEnter2 takes a SpinOffer and shows its
 * round count and a message with the amount and expiry date filled in. Either button first closes
 * the state, then reports 0 for yes or 1 for no to the offer's callback if one is present.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.util.Date;

import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.DateFormatting;
import unnamed.DateUtils;
import unnamed.FreespinsModel;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.ResultCallback;
import unnamed.ValueListener;

public class StateFreeSpinsUserConfirmation extends BusyComponentState<LobbyNavigator,AppMvcController> implements ValueListener {

    /**
     * Entry data pairing the package with its callback; either field may be null, and the code
     * below checks both.
     */
    public static class SpinOffer {
        public final FreespinsModel.FreespinPackage details;
        public final ResultCallback responder;

        public SpinOffer(FreespinsModel.FreespinPackage details, ResultCallback responder) {
            this.details = details;
            this.responder = responder;
        }
    }

    public static final int ANIM_POPUP_BACKGROUND = IdGenerator.nextId();
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_NUM_SPINS = IdGenerator.nextId();
    public static final int LABEL_MESSAGE = IdGenerator.nextId();
    public static final int BUTTON_YES = IdGenerator.nextId();
    public static final int BUTTON_NO = IdGenerator.nextId();

    /**
     * Replaced on every entry, and null when the entry data is not a SpinOffer; the buttons then
     * only close.
     */
    private SpinOffer offer;

    public StateFreeSpinsUserConfirmation(int id, int parentId, AppMvcController context, boolean modal,
                                          LobbyNavigator navigator) {
        super(id, parentId, context, modal, navigator);
    }

    @Override
    public void addView(final ControllerFacade view) {
        super.addView(view);
        view.setPageTitle(LABEL_TITLE, getString("loc_freespins"));
        view.setPageTitle(LABEL_NUM_SPINS, "");
        view.setPageTitle(LABEL_MESSAGE, "");
        view.logMessage(BUTTON_YES, getString("loc_yes").toUpperCase(), null);
        view.logMessage(BUTTON_NO, getString("loc_no").toUpperCase(), null);
        view.getNavigation().addValueListener(this);
    }

    @Override
    public void onEnter2(int from, Object userData) {
        super.onEnter2(from, userData);
        offer = null;
        if (userData instanceof SpinOffer) {
            offer = (SpinOffer)userData;
            // With null details, the labels stay empty as set in addView.
            if (null != offer.details) {
                getViewState().getViewContainer().publish(LABEL_NUM_SPINS, String.valueOf(offer.details.roundsAmount));
                Date expire = offer.details.expireDate;
                // Shown in the message when the package has no expiry date.
                String expireDate = "??";
                if (null != expire) {
                    expireDate = DateUtils.formatDate(expire, DateFormatting.DateStyle.SHORT);
                }
                // String.replace substitutes every occurrence of each placeholder; for example, 20
                // rounds turns "{FreeSpinsAmount}" into "20".
                String message = getContext().getTimeline().getText("loc_freespins_confirmation_text")
                        .replace("{FreeSpinsAmount}", String.valueOf(offer.details.roundsAmount))
                        .replace("{FreeSpinsExpireDate}", expireDate);
                getViewState().getViewContainer().publish(LABEL_MESSAGE, message);
            }
        }
    }

    @Override
    public void onPostCreateView(int id, Object data) {
        super.onPostCreateView(id, data);
        getViewState().getView().getSettings().post(ANIM_POPUP_BACKGROUND, null);
    }

    @Override
    public void onValueChanged(int id) {
        if (id == BUTTON_YES) {
            // closeState is requested before the callback runs, in both branches.
            closeState();
            if (null != offer && null != offer.responder) {
                // 0 means accepted; BUTTON_NO below reports 1.
                offer.responder.onResult(0);
            }
        } else if (id == BUTTON_NO) {
            closeState();
            if (null != offer && null != offer.responder) {
                offer.responder.onResult(1);
            }
        }
    }
}
