/*
 * Shows the daily bonus confirmation popup. The constructor starts the collect sound. addView sets
 * the VIP label and the collect button text. onEnter2 builds the VIP line from the user's rank and
 * runs a progress animation on the twists label toward the notifier's winning value. When the
 * animation finishes, its finalizer enables the twists label and posts the twists animation. If
 * the entry data was Boolean false, the finalizer also schedules the popup to close after 1500 ms.
 * The collect button closes the state at any time, and the two getters read straight from the
 * lobby notifier.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Hashtable;

import unnamed.AppMvcController;
import unnamed.SoundPlayer;
import unnamed.BonusUtils;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.RankTier;
import unnamed.RunnableDispatcher;
import unnamed.WheelScreen;
import unnamed.ViewStateContainer;
import unnamed.VipLevel;
import unnamed.VipStatus;

public class StateDailyBonusConfirmation extends StatePopupBase<LobbyNavigator,AppMvcController> {

    /**
     * These ids come from IdGenerator when the class initializes, so other code should refer to
     * them by these constants, never by a literal number.
     */
    public static final int ANIM_TWISTS = IdGenerator.nextId();
    final public static int LABEL_VIP_BONUS_TEXT = IdGenerator.nextId();
    final public static int LABEL_TWISTS_VALUE = IdGenerator.nextId();
    public static final int BUTTON_COLLECT = IdGenerator.nextId();
    /**
     * Option key under which onEnter2 stores the rank object; the stored value is null when the
     * timeline has no VIP status.
     */
    public static final String PROPERTY_VIP_BADGE = "property_vip_badge";

    /**
     * Taken from the context's platform bridge in the constructor. The constructor plays COLLECT
     * on it and onEnter2 adjusts it, so it is always set before entry.
     */
    private SoundPlayer animator;

    public StateDailyBonusConfirmation(int identifier, int parentId, AppMvcController context, boolean siblingPopup, LobbyNavigator container) {
        super(identifier, parentId, context, siblingPopup, container);
        animator = context.getPlatformBridge();
        // The sound starts when the state object is built, before any view exists or onEnter2
        // runs.
        animator.play(WheelScreen.Sound.COLLECT);
    }

    @Override
    public void addView(final ControllerFacade view) {
        super.addView(view);
        // Only the bare VIP text is set here; onEnter2 later publishes the full line, including
        // the bonus suffix.
        view.setPageTitle(LABEL_VIP_BONUS_TEXT, getString("loc_daily_bonus_confirmation_vip"));
        view.logMessage(BUTTON_COLLECT, getString("loc_daily_bonus_confirmation_collect").toUpperCase(), null);
    }

    @Override
    public void onEnter2(final int from, final Object userData) {
        super.onEnter2(from, userData);
        // Any entry data that is not a Boolean, including null, falls back to true.
        boolean initialClose = true;
        if(userData instanceof Boolean) {
            initialClose = (Boolean)userData;
        }
        // Copied into a final local so the anonymous finalizer below can capture it.
        final boolean close = initialClose;
        // The same flag later decides auto-close: with Boolean.FALSE, setDefault gets false here
        // and the finalizer schedules closeState.
        getViewState().getViewBase().setDefault(BUTTON_COLLECT, close);

        final VipStatus vipStatus = getLobby().getTimeline().getVipStatus();
        // With no VIP status the rank is null, and that null is still passed to getLevelInfo
        // below.
        RankTier rank = vipStatus != null ? vipStatus.getRank() : null;

        VipLevel vipLevel = getLobby().isMuted().getVipLevelInfo().getLevelInfo(rank);
        // For example, a level whose bonus amount is 10 gives the VIP text followed by " +10%";
        // with no level info the text ends in " -".
        StringBuilder vipStat = new StringBuilder(getString("loc_daily_bonus_confirmation_vip"));
        if(vipLevel != null) {
            vipStat.append(" +");
            vipStat.append(String.valueOf(vipLevel.getBonusAmount()));
            vipStat.append("%");
        } else {
            vipStat.append(" -");
        }
        getViewState().getViewContainer().publish(LABEL_VIP_BONUS_TEXT, vipStat.toString());
        getViewState().getView().putOption(PROPERTY_VIP_BADGE, rank);

        // Read once at entry; this is the target value handed to the progress animation.
        long twists = getLobby().getNotifier().getWinningValue();
        // getViewState is checked for null when this runs after the animation, so nothing is
        // touched if no view state exists by then.
        final Runnable completion = new Runnable() {
            @Override
            public void run() {
                ViewStateContainer<AppMvcController> container = getViewState();
                if (container != null) {
                    ItemPublisher publisher = container.getViewContainer();
                    publisher.setEnabled(LABEL_TWISTS_VALUE, true);
                    if(!close) {
                        Runnable closeState = new Runnable() {
                            @Override
                            public void run() {
                                closeState();
                            }
                        };
                        // The state itself is passed as the owner of the scheduled close, which
                        // runs 1500 ms after the animation ends.
                        getContext().getScheduler().schedule(StateDailyBonusConfirmation.this, closeState, 1500);
                    }
                    RunnableDispatcher dispatcher = container.getView().getSettings();
                    dispatcher.post(ANIM_TWISTS, null);
                }
            }
        };

        // Called just before the animation starts.
        animator.setVolume(WheelScreen.Sound.COLLECT, 1.0, 0.0);
        // The finalizer is attached before start(), so it is in place for the animation's
        // completion.
        BonusUtils.createProgressAnimation(getContext().getScheduler(),
                getViewState().getViewContainer(), LABEL_TWISTS_VALUE, twists, getContext().getBalanceFormatter()).
                setFinalizer(completion).start();
    }

    @Override
    public void onValueChanged(int id) {
        // Pressing collect closes the state at once, even while the animation is still running.
        if(id == BUTTON_COLLECT) {
            closeState();
        }
    }

    /**
     * Returns the notifier's streak day, not the winning value that onEnter2 animates.
     */
    public int getTwistsCount() {
        return getLobby().getNotifier().getStreakDay();
    }



    public Hashtable getBonusDetails() {
        return getLobby().getNotifier().getStreakDayValues();
    }
}
