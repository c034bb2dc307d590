/*
 * A popup with stamp card details taken from the StampCardModel given to the constructor, which
 * may be null. addView picks the view type and whether the bonus is shown, and adds the step-one
 * text when the card has no expiration time. onPostCreateView starts a one-second countdown when
 * an expiration time exists and writes the time left and the estimated bonus. onExit cancels that
 * countdown.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Date;
import java.util.Hashtable;

import unnamed.AdvantageHelper;
import unnamed.AppMvcController;
import unnamed.Cancelable;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.Scheduler;
import unnamed.StampCardModel;

public class StateStampInfo
extends StatePopupBase<LobbyNavigator, AppMvcController> {

    public static final String PROPERTY_VIEW_TYPE = "view_type";
    public static final String PROPERTY_SHOW_BONUS = "show_bonus";

    /**
     * Values stored under PROPERTY_VIEW_TYPE; 1 is used only for a card with no expiration time
     * and at least one collected stamp.
     */
    public static final int VIEW_TYPE_NOT_BUYING_CUSTOMER = 1;
    public static final int VIEW_TYPE_BUYING_CUSTOMER = 0;

    public static final int LABEL_ESTIMATED_BONUS = IdGenerator.nextId();
    public static final int LABEL_TIME_LEFT = IdGenerator.nextId();
    public static final int LABEL_INFO_FREE_STAMPS = IdGenerator.nextId();

    private final StampCardModel stampInfo;
    /**
     * Shared between onPostCreateView and the tick callback, which decrements it; it stays 0 if no
     * expiration time is set.
     */
    private long secondsLeft;
    /**
     * The handle of the periodic task, kept so onExit can stop it.
     */
    private Cancelable countdown;

    public StateStampInfo(int stateId, int viewId, AppMvcController context, boolean owner, LobbyNavigator navigator, StampCardModel stampInfo) {
        super(stateId, viewId, context, owner, navigator);
        this.stampInfo = stampInfo;
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);

        String info;
        if ( stampInfo != null ) {
            info = null;
            // The step-one text appears only for a card without an expiration time; otherwise info
            // stays null.
            if ( stampInfo.getExpirationTime() == null ) {
                info = getContext().getStringLookup().lookup("loc_stamp_step_one",
                    new Hashtable<String, String>() {{
                        // The "amount" placeholder receives the collected stamp count as text, so
                        // 3 stamps give "3".
                        put("amount", "" + stampInfo.getCollectedStamps());
                    }});
            }
        } else {
            info = null;
        }

        view.setPageTitle(LABEL_INFO_FREE_STAMPS, info);
        view.setItemName(LABEL_ESTIMATED_BONUS, null);
        view.setItemName(LABEL_TIME_LEFT, null);
        // A card with no expiration time and 0 stamps, or a null card, gives
        // VIEW_TYPE_BUYING_CUSTOMER (0).
        view.putOption(PROPERTY_VIEW_TYPE, stampInfo != null && stampInfo.getExpirationTime() == null && stampInfo.getCollectedStamps() > 0 ? VIEW_TYPE_NOT_BUYING_CUSTOMER : VIEW_TYPE_BUYING_CUSTOMER);
        // The bonus is shown only when the estimated bonus and the time to end are both positive;
        // a null card hides it.
        view.putOption(PROPERTY_SHOW_BONUS, stampInfo != null && stampInfo.getEstimatedBonus() > 0 && stampInfo.getTimeToEnd() > 0);
    }

    @Override
    public void onPostCreateView(int fromState, Object data) {
        super.onPostCreateView(fromState, data);

        if ( stampInfo != null ) {
            Long endDate = stampInfo.getExpirationTime();
            if ( endDate != null ) {
                // Whole seconds until the end, using integer division; an end 90,500 ms away gives
                // 90, and a past end gives a negative value.
                secondsLeft = (endDate.longValue() - new Date().getTime()) / 1000;

                // ticks once per second until the countdown runs out
                countdown = Scheduler.schedulePeriodic(getContext().getInput(), new Scheduler.RepeatCallback() {
                    @Override
                    public boolean call() {
                        // The count drops before it is shown, so the first tick after 90 displays
                        // 89.
                        --secondsLeft;
                        showTimeLeft(secondsLeft);

                        // Returning false ends the periodic task, and at that point the bonus is
                        // hidden; the view can be null by then, which is why it is checked.
                        boolean keepRunning = secondsLeft > 0;
                        if ( !keepRunning ) {
                            ControllerFacade view = viewNode().getView();
                            if ( view != null ) {
                                view.putOption(PROPERTY_SHOW_BONUS, false);
                            }
                        }
                        return keepRunning;
                    }
                }, new long[]{1000L});
            }

            // Shows the time left at once instead of waiting a second for the first tick.
            showTimeLeft(secondsLeft);

            // The text carries markup: the formatted bonus in bold, followed by an image tag.
            String info = getString("loc_estimated_bonus") + " <b>"
                + getContext().getNumberFormatter().format(stampInfo.getEstimatedBonus())
                + "</b> <image=twist_slope/>";
            viewNode().getViewBuilder().setText(LABEL_ESTIMATED_BONUS, info);
        }
    }

    private void showTimeLeft(long left) {
        String infoText = getString("loc_time_left")
            + " <b>" + AdvantageHelper.formatRemainingTime(left * 1000L, getString("loc_day"), getString("loc_days"), true) + "</b>";
        viewNode().getViewBuilder().setText(LABEL_TIME_LEFT, infoText);
    }

    @Override
    public void onExit(int toState) {
        super.onExit(toState);
        // Clearing the field after cancelling keeps a second exit from cancelling the task again.
        if ( countdown != null ) {
            countdown.cancel();
            countdown = null;
        }
    }
}
