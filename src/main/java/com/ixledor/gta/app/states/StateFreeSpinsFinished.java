/*
 * Shows the popup after a free spins run ends. addView fills the static labels and two buttons and
 * registers the state as a value listener. onEnter2 reads a SpinResult and uses it to fill the
 * spin-count message, the formatted winnings and the button texts. remainingSpins carries the
 * SpinResult's spinsLeft from entry to the button handler: button one closes with that count as
 * the result, and button two just closes.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.util.Hashtable;

import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.ObservableSource;
import unnamed.ValueListener;

public class StateFreeSpinsFinished extends BusyComponentState<LobbyNavigator,AppMvcController> implements ValueListener {

    public static final int ANIM_POPUP_BACKGROUND = IdGenerator.nextId();
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_MESSAGE_1 = IdGenerator.nextId();
    public static final int LABEL_MESSAGE_2 = IdGenerator.nextId();
    public static final int LABEL_TWISTS = IdGenerator.nextId();
    public static final int BUTTON_OPTION_1 = IdGenerator.nextId();
    public static final int BUTTON_OPTION_2 = IdGenerator.nextId();

    /**
     * Reset to 0 on every entry; a nonzero value means more spins remain and is returned by button
     * one.
     */
    private int remainingSpins;

    /**
     * Immutable entry data. winnings is formatted into the twists label, numFreeSpins is
     * substituted into the second message line, and spinsLeft decides the texts and the close
     * result.
     */
    public static final class SpinResult {
        final long winnings;
        final public int numFreeSpins;
        final int spinsLeft;
        public SpinResult(long winnings, int numFreeSpins, int spinsLeft) {
            this.winnings = winnings;
            this.numFreeSpins = numFreeSpins;
            this.spinsLeft = spinsLeft;
        }
    }

    public StateFreeSpinsFinished(int id, int parentId, AppMvcController context, boolean modal, LobbyNavigator navigator) {
        super(id, parentId, context, modal, navigator);
    }

    @Override
    public void addView(final ControllerFacade view) {
        super.addView(view);
        view.setPageTitle(LABEL_TITLE, getString("loc_freespins"));
        view.setPageTitle(LABEL_MESSAGE_1, getString("loc_freespins_finished_line_1"));
        // Both labels stay empty unless onEnter2 receives a SpinResult.
        view.setPageTitle(LABEL_MESSAGE_2, "");
        view.setPageTitle(LABEL_TWISTS, "");
        view.logMessage(BUTTON_OPTION_1, getString("loc_freespins_finished_button_restart").toUpperCase(), null);
        view.logMessage(BUTTON_OPTION_2, getString("loc_ok").toUpperCase(), null);
        // Without this registration, onValueChanged would not receive the button ids.
        view.getNavigation().addValueListener(this);
    }

    @Override
    public void onEnter2(int from, Object userData) {
        super.onEnter2(from, userData);
        // Reset before the type check, so an entry without a SpinResult does not reuse the
        // previous entry's count; button one then closes with null.
        remainingSpins = 0;
        if (userData instanceof SpinResult) {
            final SpinResult result = (SpinResult)userData;
            remainingSpins = result.spinsLeft;
            // With spinsLeft 3, line one keeps its text, button one reads restart and setDefault
            // gets true for button two. With 0, the title text and "OK" are used and setDefault
            // gets false.
            boolean moreSpins = remainingSpins != 0;
            ItemPublisher publisher = getViewState().getViewContainer();
            ObservableSource observable = getViewState().getViewBase();
            // getText replaces the "$numFreeSpins" key with the count; for example, numFreeSpins
            // 10 puts "10" into the line.
            publisher.publish(LABEL_MESSAGE_2, getContext().getTimeline().getText("loc_freespins_finished_line_2",
                    new Hashtable<String, String>(){{put("$numFreeSpins", String.valueOf(result.numFreeSpins));
            }}));
            publisher.publish(LABEL_TWISTS, getContext().getBalanceFormatter().formatBalance(result.winnings, false));
            publisher.publish(LABEL_MESSAGE_1, getString(moreSpins ? "loc_freespins_finished_line_1" : "loc_freespins_finished_title"));
            observable.setText(BUTTON_OPTION_1, getString(moreSpins ? "loc_freespins_finished_button_restart" : "loc_ok").toUpperCase());
            observable.setDefault(BUTTON_OPTION_2, moreSpins);
        }
    }

    @Override
    public void onPostCreateView(int id, Object data) {
        super.onPostCreateView(id, data);
        // The background animation is posted only once the view exists.
        getViewState().getView().getSettings().post(ANIM_POPUP_BACKGROUND, null);
    }

    @Override
    public void onValueChanged(int id) {
        if (id == BUTTON_OPTION_1) {
            // For example, remainingSpins 5 closes with Integer 5; 0 closes with null.
            closeWithResult(remainingSpins != 0 ? Integer.valueOf(remainingSpins) : null);
        } else if (id == BUTTON_OPTION_2) {
            closeState();
        }
    }
}
