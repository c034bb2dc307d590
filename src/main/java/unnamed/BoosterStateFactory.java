/*
 * Chooses, for each lobby state or sub-view, the objects that display it: createStateView picks
 * the transition wrapper for a state, createView the content view, createViewBuilder the builder
 * that fills it, and createListView the view for a list id. States are told apart by the int from
 * getStyles(), sub-views and lists by their int ids. Each method tests the key in a fixed chain of
 * == comparisons, returns the first match, and returns null when nothing matches. The value -1 is
 * passed by most state views built here, and it is also the value that createView and
 * createViewBuilder read as a request for the state's root rather than a sub-view. The only stored
 * data are the activity provider and the user settings, both set once in the constructor.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixledor.gta.app.states.StateChallengesInformation;
import com.ixledor.gta.app.states.StateCheats;
import com.ixledor.gta.app.views.GtaViewBase;

import resources.R;

/**
 * Keeps no mutable state, and every branch returns a newly constructed object, so repeated calls
 * for the same state or id yield distinct instances.
 */
public class BoosterStateFactory extends BaseComponentViewFactory<ActivityProvider> implements ViewBuilderFactory {
    /**
     * Activity provider handed to the superclass and also kept here, because every view
     * constructed below takes it as its first argument.
     */
    private final ActivityProvider state;
    /**
     * User settings read from the component context when that context is an AppMvcController,
     * otherwise null; only the GAME branch of createStateView reads this field.
     */
    private final AppConfig appContext;

    /**
     * Both arguments go to the superclass; componentContext itself is not stored here, only the
     * settings derived from it.
     */
    public BoosterStateFactory(ScreenContext componentContext, ActivityProvider state) {
        super(componentContext, state);
        this.state = state;
        // The instanceof test keeps the cast from failing for other ScreenContext types; with such
        // a context appContext stays null for the object's whole life, since the field is final.
        appContext = componentContext instanceof AppMvcController ? ((AppMvcController) componentContext).getUserSettings() : null;
    }

    /**
     * Maps the state's style to its StateView. The recurring forms are AnimatedPanel or
     * SlideUpTransition with false as the last argument, DeferredTransitionView with true, and
     * BonusStateView, ScoreStateView or ModalViewStateView with true and no layout id. A style
     * matched by no branch returns null.
     */
    @Override
    public StateView createStateView(StateBase stateController) {
        // Read once, and every branch compares against this one value; branch order would matter
        // only if two style constants shared a value, in which case the earlier branch wins.
        int styles = stateController.getStyles();
        // LOBBY, PREPARE_LOBBY, UPDATE_USER_AFTER_USER_SWITCH and WIDGET_TEST all share this
        // AnimatedPanel form with the empty frame layout, -1 and false, and GAME uses it too when
        // advantages are enabled.
        if (LobbyNavigator.StateKeys.LOBBY == styles) {
            return new AnimatedPanel(state, stateController, R.layout.empty_frame_layout,-1, false);
        }
        // PREPARE_LOBBY's wrapper is the same as LOBBY's; the two differ in the content view,
        // where only LOBBY forbids portrait, and in the builder class.
        if (LobbyNavigator.StateKeys.PREPARE_LOBBY == styles) {
            return new AnimatedPanel(state, stateController, R.layout.empty_frame_layout, -1, false);
        }
        // Most dialog-like states from here on use DeferredTransitionView with the empty frame
        // layout, -1 and true; what sets them apart is the content builder that createViewBuilder
        // picks for each style.
        if (LobbyNavigator.StateKeys.SETTINGS == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.RATE_APP == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.NEXT_LEVEL_INFO == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        // GENERIC_BONUS, WELCOME_BONUS, DAILY_BONUS_CONFIRMATION, LEVEL_UP_BONUS and VIDEO_WATCHED
        // all get BonusStateView with true and no layout id.
        if (LobbyNavigator.StateKeys.GENERIC_BONUS == styles) {
            return new BonusStateView(state, stateController, true);
        }
        if (LobbyNavigator.StateKeys.OUT_OF_CREDITS == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.GAME_SEARCH == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.UPDATE_APP == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.WHATS_NEW == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        // CHEATS gets an anonymous ModalViewStateView that adds top padding to its view once a
        // transition completes.
        if (LobbyNavigator.StateKeys.CHEATS == styles) {
            return new ModalViewStateView(state, stateController, true) {
                @Override
                public void onTransitionComplete(int to, boolean animate) {
                    super.onTransitionComplete(to, animate);
                    // Runs after super.onTransitionComplete, so this padding is the last change
                    // made in the callback. Android's setPadding takes pixels, so 150 is not
                    // scaled by screen density, unlike the 200 dp spinner width set in createView.
                    view.setPadding(0, 150, 0, 0);
                }
            };
        }
        if (LobbyNavigator.StateKeys.UPGRADE_ACCOUNT_REMINDER == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.STAMP_INFO == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.VIDEO_AD == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.WELCOME_BONUS == styles) {
            return new BonusStateView(state, stateController, true);
        }
        // GAME picks between two wrappers depending on whether advantages are enabled for these
        // user and platform settings.
        if (LobbyNavigator.StateKeys.GAME == styles) {
            // The cast runs only when appContext is non-null, that is, only when the constructor
            // received an AppMvcController; with a null appContext both arguments passed are null
            // and the cast is skipped.
            if (AdvantageHelper.isAdvantageEnabled(appContext, appContext != null ? ((AppMvcController) getComponentContext()).getPlatformSettings() : null)) {
                return new AnimatedPanel(state, stateController, R.layout.empty_frame_layout, -1, false);
            }
            // With advantages disabled, GAME falls back to ProgressOverlayScreen, which takes no
            // layout id or flag.
            return new ProgressOverlayScreen(state, stateController);
        }
        if (LobbyNavigator.StateKeys.UPDATE_USER_AFTER_USER_SWITCH == styles) {
            return new AnimatedPanel(state, stateController, R.layout.empty_frame_layout, -1, false);
        }
        // DAILY_BONUS is the only state wrapped in SlideUpTransition, built with the same layout,
        // -1 and false as the AnimatedPanel states.
        if (LobbyNavigator.StateKeys.DAILY_BONUS == styles) {
            return new SlideUpTransition(state, stateController, R.layout.empty_frame_layout, -1, false);
        }
        if (LobbyNavigator.StateKeys.DAILY_BONUS_CONFIRMATION == styles) {
            return new BonusStateView(state, stateController, true);
        }
        if (LobbyNavigator.StateKeys.LEVEL_UP_BONUS == styles) {
            return new BonusStateView(state, stateController, true);
        }
        if (LobbyNavigator.StateKeys.VIP_ADVANTAGES == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.VIP_LEVEL_UP == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.VIP_LEVEL_DOWN == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.POLICY_UPDATE == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.POLICY_UPDATE_MODAL == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.WIDGET_TEST == styles) {
            return new AnimatedPanel(state, stateController, R.layout.empty_frame_layout, -1, false);
        }
        if (LobbyNavigator.StateKeys.HIGHROLLER_BALANCE_WARNING == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if(LobbyNavigator.StateKeys.RACES_INFORMATION == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if(LobbyNavigator.StateKeys.RACES_RULES == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        // RACES_SCORE, FREE_SPINS_USER_CONFIRMATION and FREE_SPINS_FINISHED use ScoreStateView
        // with true and no layout id.
        if(LobbyNavigator.StateKeys.RACES_SCORE == styles) {
            return new ScoreStateView(state, stateController, true);
        }
        if(LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if(LobbyNavigator.StateKeys.CAMPAIGN_EVENT_OVERVIEW == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if(LobbyNavigator.StateKeys.CAMPAIGN_EVENT_POPUP == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if(LobbyNavigator.StateKeys.FREE_SPINS_USER_CONFIRMATION == styles) {
            return new ScoreStateView(state, stateController, true);
        }
        if(LobbyNavigator.StateKeys.FREE_SPINS_FINISHED == styles) {
            return new ScoreStateView(state, stateController, true);
        }
        if (LobbyNavigator.StateKeys.CHALLENGES_INFORMATION == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.CHALLENGES_COMPLETE == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.GENERIC_REWARD == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.BOOSTER_ACTIVATED == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.BOOSTER_EXPIRED == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.CONSENT_REMINDER == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.NOTIFICATION_REMINDER == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.VALUE_PICKER == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.ORIENTATION_TEST == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.VIDEO_LIMIT_WARNING == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        if (LobbyNavigator.StateKeys.VIDEO_WATCHED == styles) {
            return new BonusStateView(state, stateController, true);
        }
        if (LobbyNavigator.StateKeys.ICON_DOWNLOAD_CONFIRMATION == styles) {
            return new DeferredTransitionView(state, stateController, R.layout.empty_frame_layout, -1, true);
        }
        // Reached for any style matched above by no branch; callers get null rather than a default
        // wrapper.
        return null;
    }

    /**
     * Builds the content view. With respId -1 the choice rests on the state's style and is mostly
     * EmptyFrameContentView; any other respId names a sub-view component and the style is not read
     * at all. For example, respId TIME_BONUS gives a TaggedContainerView for that id whichever
     * state asks.
     */
    @Override
    public ControllerFacade createView(StateBase stateController, int respId, ControllerFacade parentView) {
        // -1 is the root request, the same value that most state views above are built with.
        if (respId == -1) {
            int styles = stateController.getStyles();
            if (LobbyNavigator.StateKeys.LOBBY == styles) {
                // Only LOBBY calls setAllowPortrait(false) on its content view, and the result of
                // that chained call is what gets returned.
                return new EmptyFrameContentView(state, stateController).setAllowPortrait(false);
            }
            if (LobbyNavigator.StateKeys.PREPARE_LOBBY == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.SETTINGS == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.RATE_APP == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.NEXT_LEVEL_INFO == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            // The bonus styles that have BonusStateView wrappers get EmptyStateView here, except
            // DAILY_BONUS_CONFIRMATION, which gets DarkPopupView.
            if (LobbyNavigator.StateKeys.GENERIC_BONUS == styles) {
                return new EmptyStateView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.OUT_OF_CREDITS == styles) {
                return new EmptyFrameContentView(state, stateController);

            }
            if (LobbyNavigator.StateKeys.GAME_SEARCH == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.UPDATE_APP == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.WHATS_NEW == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            // CHEATS gets a ControlPanelView whose list-view hook swaps in spinners for two lists;
            // this path only runs when respId is -1, so -1 is the id the panel receives.
            if (LobbyNavigator.StateKeys.CHEATS == styles) {
                return new ControlPanelView(state, stateController, respId) {
                    @Override
                    protected View createListView(Activity context, Integer id) {
                        // Only the network-mode and game-launch-mode lists become Spinners; every
                        // other id uses the list view from the superclass.
                        if (id == StateCheats.LIST_NETWORK_MODE || id == StateCheats.LIST_GAME_LAUNCH_MODE) {
                            Spinner spinner = new Spinner(context);
                            // Fixed width of 200 dp, converted to pixels for the current display,
                            // with a height that wraps the content.
                            spinner.setLayoutParams(new LinearLayout.LayoutParams((int) DensityUtils.dpToPx(context, 200.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                            // Using the list id as the view id lets the spinner be looked up by
                            // the same id the list is known by.
                            spinner.setId(id);
                            return spinner;
                        }
                        return super.createListView(context, id);
                    }
                };
            }
            if (LobbyNavigator.StateKeys.UPGRADE_ACCOUNT_REMINDER == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.STAMP_INFO == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.VIDEO_AD == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.WELCOME_BONUS == styles) {
                return new EmptyStateView(state, stateController);
            }
            // GAME always gets GameScreenView here, while its wrapper in createStateView depends
            // on the advantage setting.
            if (LobbyNavigator.StateKeys.GAME == styles) {
                return new GameScreenView(state, stateController);
            }
            // DAILY_BONUS is the only root with AnimatedEmptyFrameView, to go with its
            // SlideUpTransition wrapper.
            if (LobbyNavigator.StateKeys.DAILY_BONUS == styles) {
                return new AnimatedEmptyFrameView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.DAILY_BONUS_CONFIRMATION == styles) {
                return new DarkPopupView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.LEVEL_UP_BONUS == styles) {
                return new EmptyStateView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.VIP_ADVANTAGES == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.VIP_LEVEL_UP == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.VIP_LEVEL_DOWN == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.GENERIC_REWARD == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.POLICY_UPDATE == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.POLICY_UPDATE_MODAL == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.WIDGET_TEST == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.HIGHROLLER_BALANCE_WARNING == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if(LobbyNavigator.StateKeys.RACES_INFORMATION == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if(LobbyNavigator.StateKeys.RACES_RULES == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if(LobbyNavigator.StateKeys.RACES_SCORE == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if(LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if(LobbyNavigator.StateKeys.CAMPAIGN_EVENT_OVERVIEW == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if(LobbyNavigator.StateKeys.CAMPAIGN_EVENT_POPUP == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if(LobbyNavigator.StateKeys.FREE_SPINS_USER_CONFIRMATION == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if(LobbyNavigator.StateKeys.FREE_SPINS_FINISHED == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.CHALLENGES_INFORMATION == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.CHALLENGES_COMPLETE == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.BOOSTER_ACTIVATED == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.BOOSTER_EXPIRED == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            // This branch sits later here than in createStateView; the position has no effect on
            // the result unless two style constants share a value.
            if (LobbyNavigator.StateKeys.UPDATE_USER_AFTER_USER_SWITCH == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.CONSENT_REMINDER == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.NOTIFICATION_REMINDER == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.VALUE_PICKER == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.ORIENTATION_TEST == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.VIDEO_LIMIT_WARNING == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.VIDEO_WATCHED == styles) {
                return new EmptyStateView(state, stateController);
            }
            if (LobbyNavigator.StateKeys.ICON_DOWNLOAD_CONFIRMATION == styles) {
                return new EmptyFrameContentView(state, stateController);
            }
        } else {
            // Sub-view ids. The four game-thumbnail layouts share WeakTaggedContainerView, which,
            // unlike TaggedContainerView, also receives parentView.
            if (respId == LobbyNavigator.ComponentKeys.GAME_THUMBS_HORIZONTAL ||
                    respId == LobbyNavigator.ComponentKeys.GAME_THUMBS_VERTICAL ||
                    respId == LobbyNavigator.ComponentKeys.GAME_THUMBS_GRID ||
                    respId == LobbyNavigator.ComponentKeys.GAME_THUMBS_SINGLE) {
                return new WeakTaggedContainerView(state, stateController, respId, parentView);
            }
            // TIME_BONUS, BOTTOM_HINT, the three WHATS_NEW ids, LEVEL_UP and the other plain
            // tagged ids receive only their own id, with no parent view.
            if (respId == LobbyNavigator.ComponentKeys.TIME_BONUS) {
                return new TaggedContainerView(state, stateController, respId);
            }
            // GDPR, APP_SETTINGS, TWIST_OVERVIEW and CHEAT_ELEMENTS each have their own view
            // class, and none of those constructors takes the id.
            if (respId == LobbyNavigator.ComponentKeys.GDPR) {
                return new ScrollContainerView(state, stateController);
            }
            if (respId == LobbyNavigator.ComponentKeys.APP_SETTINGS) {
                return new SettingsView(state, stateController);
            }
            if (respId == LobbyNavigator.ComponentKeys.TWIST_OVERVIEW) {
                return new TwistOverviewView(state, stateController);
            }
            if (respId == LobbyNavigator.ComponentKeys.CHEAT_ELEMENTS) {
                return new CheatElementsView(state, stateController);
            }
            if (respId == LobbyNavigator.ComponentKeys.BOTTOM_HINT) {
                return new TaggedContainerView(state, stateController, respId);
            }
            // Checked after the fixed ids above, so an id that is both a slot id and one of those
            // ids gets the earlier view; any other slot id gets a TabDisplayView keyed by that id.
            if (LobbyNavigator.ComponentKeys.slotIds.contains(respId)) {
                return new TabDisplayView(state, stateController, respId);
            }
            if (respId == LobbyNavigator.ComponentKeys.WHATS_NEW_CURRENT ||
                    respId == LobbyNavigator.ComponentKeys.WHATS_NEW_PREVIOUS ||
                    respId == LobbyNavigator.ComponentKeys.WHATS_NEW_PROMOTION) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if (respId == LobbyNavigator.ComponentKeys.LEVEL_UP) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if (respId == LobbyNavigator.ComponentKeys.CHALLENGES_MILESTONE_REWARD) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if (respId == LobbyNavigator.ComponentKeys.ACTIONBAR ) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if (respId == LobbyNavigator.ComponentKeys.DEBUG_OVERLAY) {
                return new TaggedContainerView(state, stateController, respId);
            }
            // RACES_RESTRICTIONS and, further down, RACES_RANKS are the only ids besides the
            // thumbnail ones that pass parentView on through WeakTaggedContainerView.
            if (respId == LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS) {
                return new WeakTaggedContainerView(state, stateController, respId, parentView);
            }
            // The four race-rule ids and the five sidebar ids below all get TaggedContainerView;
            // what tells them apart is the builder that createViewBuilder returns for the same id.
            if (respId == LobbyNavigator.ComponentKeys.RACES_RULES_NROFSPINS) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if(respId == LobbyNavigator.ComponentKeys.RACES_RULES_BIGWIN) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if(respId == LobbyNavigator.ComponentKeys.RACES_RULES_TOTALWIN) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if(respId == LobbyNavigator.ComponentKeys.RACES_RULES_WINSTREAK) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if(respId == LobbyNavigator.ComponentKeys.RACES_RANKS) {
                return new WeakTaggedContainerView(state, stateController, respId, parentView);
            }
            if(respId == LobbyNavigator.ComponentKeys.RACES_SIDEBAR) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if(respId == LobbyNavigator.ComponentKeys.RACES_SIDEBAR_EXPANDED) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if(respId == LobbyNavigator.ComponentKeys.RACES_SIDEBAR_COLLAPSED) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if(respId == LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_EXPANDED) {
                return new TaggedContainerView(state, stateController, respId);
            }
            if(respId == LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_COLLAPSED) {
                return new TaggedContainerView(state, stateController, respId);
            }

        }
        // Also reached when a -1 request matches no style, because the -1 block has no return of
        // its own after its last if.
        return null;
    }

    /**
     * Frame -1 asks for the content builder of the state's root view, chosen by style; any other
     * frame is a sub-view id. Unknown styles and ids yield null.
     */
    @Override
    public ViewBuilderHelper createViewBuilder(StateBase stateController, int frame) {
        // Root builders, chosen by style. One class may serve several styles, as
        // GenericBonusLayout and PolicyUpdatePopup do. CHEATS and VIDEO_AD have wrappers and
        // content views above but no branch in this chain, so their root builder is null.
        if (frame == -1) {
            int styles = stateController.getStyles();
            if (LobbyNavigator.StateKeys.LOBBY == styles) {
                return new SecondaryViewTags();
            }
            if (LobbyNavigator.StateKeys.PREPARE_LOBBY == styles) {
                // PREPARE_LOBBY and UPDATE_USER_AFTER_USER_SWITCH get separate builder classes
                // even though their wrappers and content views are built the same way.
                return new SplashScreen();
            }
            if (LobbyNavigator.StateKeys.UPDATE_USER_AFTER_USER_SWITCH == styles) {
                return new SplashScreenView();
            }
            // GAME's builder does not depend on the advantage setting, unlike its state view.
            if (LobbyNavigator.StateKeys.GAME == styles) {
                return new GameScreenLayout();
            }
            if (LobbyNavigator.StateKeys.SETTINGS == styles) {
                return new SettingsTabsState();
            }
            if (LobbyNavigator.StateKeys.RATE_APP == styles) {
                return new RateAppPopup();
            }
            if (LobbyNavigator.StateKeys.GENERIC_BONUS == styles || LobbyNavigator.StateKeys.WELCOME_BONUS == styles
                    || LobbyNavigator.StateKeys.VIDEO_WATCHED == styles) {
                // The welcome and video bonus states are generic bonus states with other texts.
                return new GenericBonusLayout();
            }
            if (LobbyNavigator.StateKeys.OUT_OF_CREDITS == styles) {
                return new OutOfCreditsPopup();
            }
            if (LobbyNavigator.StateKeys.GAME_SEARCH == styles) {
                return new GameSearchScreen();
            }
            if (LobbyNavigator.StateKeys.WIDGET_TEST == styles) {
                return new WidgetShowcase();
            }
            if (LobbyNavigator.StateKeys.UPDATE_APP == styles) {
                return new UpdateAppLayout();
            }
            if (LobbyNavigator.StateKeys.WHATS_NEW == styles) {
                return new TabbedWhatsNewLayout();
            }
            if (LobbyNavigator.StateKeys.UPGRADE_ACCOUNT_REMINDER == styles) {
                return new UpgradeAccountReminderView();
            }
            if (LobbyNavigator.StateKeys.NEXT_LEVEL_INFO == styles) {
                return new NextLevelInfoPopup();
            }
            if (LobbyNavigator.StateKeys.NOTIFICATION_REMINDER == styles) {
                return new NotificationReminderPopup();
            }
            if (LobbyNavigator.StateKeys.CONSENT_REMINDER == styles) {
                return new ConsentReminderView();
            }
            if (LobbyNavigator.StateKeys.STAMP_INFO == styles) {
                return new BonusStampPanel();
            }
            if (LobbyNavigator.StateKeys.DAILY_BONUS == styles) {
                return new WheelOfFortuneScreen();
            }
            if (LobbyNavigator.StateKeys.DAILY_BONUS_CONFIRMATION == styles) {
                return new DailyBonusConfirmationScreen();
            }
            if (LobbyNavigator.StateKeys.LEVEL_UP_BONUS == styles) {
                return new LevelUpBonusView();
            }
            if (LobbyNavigator.StateKeys.VIP_ADVANTAGES == styles) {
                return new VipAdvantagesContent();
            }
            if (LobbyNavigator.StateKeys.VIP_LEVEL_UP == styles) {
                return new VipLevelUpContent();
            }
            if (LobbyNavigator.StateKeys.VIP_LEVEL_DOWN == styles) {
                return new VipLevelDownContent();
            }
            // POLICY_UPDATE and POLICY_UPDATE_MODAL build the same kinds of object in all three
            // root methods, and this builder is shared as well.
            if (LobbyNavigator.StateKeys.POLICY_UPDATE == styles || LobbyNavigator.StateKeys.POLICY_UPDATE_MODAL == styles) {
                return new PolicyUpdatePopup();
            }
            if (LobbyNavigator.StateKeys.HIGHROLLER_BALANCE_WARNING == styles) {
                return new BalanceWarningContent();
            }
            if (LobbyNavigator.StateKeys.RACES_INFORMATION == styles) {
                return new InformationTabs();
            }
            if (LobbyNavigator.StateKeys.RACES_SCORE == styles) {
                return new RacesScoreLayout();
            }
            if (LobbyNavigator.StateKeys.RACES_RULES == styles) {
                return new RacesRulesView();
            }
            if (LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP == styles) {
                return new WebviewPopup();
            }
            if (LobbyNavigator.StateKeys.CAMPAIGN_EVENT_OVERVIEW == styles) {
                return new CampaignEventOverviewPanel();
            }
            if (LobbyNavigator.StateKeys.CAMPAIGN_EVENT_POPUP == styles) {
                return new CampaignEventPopup();
            }
            if (LobbyNavigator.StateKeys.FREE_SPINS_USER_CONFIRMATION == styles) {
                return new FreeSpinsUserConfirmationPopup();
            }
            if (LobbyNavigator.StateKeys.FREE_SPINS_FINISHED == styles) {
                return new FreeSpinsFinishedPopup();
            }
            if (LobbyNavigator.StateKeys.CHALLENGES_COMPLETE == styles) {
                return new ChallengesCompletePopup();
            }
            if (LobbyNavigator.StateKeys.CHALLENGES_INFORMATION == styles) {
                return new ChallengesInformationView();
            }
            // GENERIC_REWARD's content view is a plain EmptyFrameContentView, so the reward
            // appears only when the CHALLENGES_MILESTONE_REWARD sub-view is requested as a
            // separate frame.
            if (LobbyNavigator.StateKeys.GENERIC_REWARD == styles) {
                // The dimmed background with a close button; the reward itself is the
                // CHALLENGES_MILESTONE_REWARD sub-view.
                return new PlaceholderContent();
            }
            if (LobbyNavigator.StateKeys.BOOSTER_ACTIVATED == styles) {
                return new BoosterActivatedPanel();
            }
            if (LobbyNavigator.StateKeys.BOOSTER_EXPIRED == styles) {
                return new BoosterExpiredPopup();
            }
            if (LobbyNavigator.StateKeys.ORIENTATION_TEST == styles) {
                return new AccountAdvantagePopup();
            }
            if (LobbyNavigator.StateKeys.VALUE_PICKER == styles) {
                return new ValuePickerContent();
            }
            if (LobbyNavigator.StateKeys.VIDEO_LIMIT_WARNING == styles) {
                return new VideoLimitWarningLayout();
            }
            if (LobbyNavigator.StateKeys.ICON_DOWNLOAD_CONFIRMATION == styles) {
                return new IconDownloadConfirmation();
            }
        } else if (frame == LobbyNavigator.ComponentKeys.GAME_FILTER) {
            // From here each non-root id maps to one builder; because this is an else-if chain,
            // only the first equal id is used.
            return new LobbyFilterPanel();
        } else if (frame == LobbyNavigator.ComponentKeys.ACTIONBAR) {
            return new LeaderboardButtonsPanel();
        } else if (frame == LobbyNavigator.ComponentKeys.TIME_BONUS) {
            return new TimedBonusPanel();
        } else if (frame == LobbyNavigator.ComponentKeys.GDPR) {
            return new ConsentSectionsWidget();
        } else if (frame == LobbyNavigator.ComponentKeys.APP_SETTINGS) {
            return new SettingsPanel();
        } else if (frame == LobbyNavigator.ComponentKeys.TWIST_OVERVIEW) {
            return new TransactionTabsView();
        } else if (frame == LobbyNavigator.ComponentKeys.BOTTOM_HINT) {
            return new DeleteGameInfoPanel();
        } else if (frame == LobbyNavigator.ComponentKeys.CHEAT_ELEMENTS) {
            return new CheatsOverlayWidget();
        } else if (frame == LobbyNavigator.ComponentKeys.DEBUG_OVERLAY) {
            return new DebugOverlayScreen();
        } else if (frame == LobbyNavigator.ComponentKeys.WHATS_NEW_CURRENT || frame == LobbyNavigator.ComponentKeys.WHATS_NEW_PREVIOUS
                || frame == LobbyNavigator.ComponentKeys.WHATS_NEW_PROMOTION) {
            return new WebviewContent();
        } else if (frame == LobbyNavigator.ComponentKeys.LEVEL_UP) {
            return new LevelUpAnimationView();
        } else if (frame == LobbyNavigator.ComponentKeys.CHALLENGES_MILESTONE_REWARD) {
            return new ChallengeRewardPopup();
        } else if (frame == LobbyNavigator.ComponentKeys.RACES_RULES_NROFSPINS) {
            return new RaceSpinsInfo();
        } else if (frame == LobbyNavigator.ComponentKeys.RACES_RULES_BIGWIN) {
            return new RulesPanel();
        } else if (frame == LobbyNavigator.ComponentKeys.RACES_RULES_TOTALWIN) {
            return new WinBonusPanel();
        } else if (frame == LobbyNavigator.ComponentKeys.RACES_RULES_WINSTREAK) {
            return new StreakBonusPanel();
        } else if (frame == LobbyNavigator.ComponentKeys.GAME_THUMBS_HORIZONTAL || frame == LobbyNavigator.ComponentKeys.GAME_THUMBS_VERTICAL
                || frame == LobbyNavigator.ComponentKeys.GAME_THUMBS_GRID || frame == LobbyNavigator.ComponentKeys.GAME_THUMBS_SINGLE) {
            // The thumbnail id is passed on, so one panel class serves all four layouts and
            // receives the one it is building.
            return new ParticipatingGamesPanel(frame);
        } else if (frame == LobbyNavigator.ComponentKeys.RACES_SIDEBAR) {
            return new RacesSidebarLayout();
        } else if (frame == LobbyNavigator.ComponentKeys.RACES_SIDEBAR_EXPANDED || frame == LobbyNavigator.ComponentKeys.RACES_SIDEBAR_COLLAPSED) {
            // The expanded sidebar gets the wide layout (game thumbs as a grid).
            return new RacesPanelLayout(frame == LobbyNavigator.ComponentKeys.RACES_SIDEBAR_EXPANDED);
        } else if (frame == LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_EXPANDED || frame == LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_COLLAPSED) {
            // The expanded sidebar shows the timer block with the larger texts.
            return new RestrictionsPanel(frame == LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_EXPANDED);
        } else if (frame == LobbyNavigator.ComponentKeys.RACES_RANKS) {
            // RACES_RANKS and RACES_RESTRICTIONS builders take no argument, unlike the sidebar
            // pairs above, whose boolean is true only for the EXPANDED id; for example,
            // RACES_SIDEBAR_INFO_COLLAPSED builds RestrictionsPanel(false).
            return new RankListView();
        } else if (frame == LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS) {
            return new RestrictionView();
        } else if (LobbyNavigator.ComponentKeys.slotIds.contains(frame)) {
            // One race tab each, see StateRacesInformation.
            return new LeaderboardRacesWidget();
        }
        // Null for an id matched by no branch, and for a -1 request whose style has no builder.
        return null;
    }

    /**
     * Maps list ids to list views, checked in order. The cheat-checkbox list gets a
     * ControlPanelView carrying that list id; the milestone, completed-race, upcoming-race and
     * game-thumbnail lists each get a GtaViewBase; any other id gives null.
     */
    @Override
    public ControllerFacade createListView(StateBase stateController, int listResp, int factoryResId) {
        if (listResp == StateCheats.LIST_CHEATED_RESPONSE_CHECKBOXES) {
            // Unlike the CHEATS content view in createView, which gets -1 and a spinner hook, this
            // panel gets the list id and no overridden hook.
            return new ControlPanelView(state, stateController, listResp);
        }
        if (listResp == StateChallengesInformation.LIST_MILESTONES) {
            // The four ids from here build the same kind of object, GtaViewBase with only the
            // provider and controller; the id decides only whether one is made at all.
            return new GtaViewBase(state, stateController);
        }
        if (listResp == LeaderboardRacePanel.LIST_COMPLETED) {
            return new GtaViewBase(state, stateController);
        }
        if (listResp == LeaderboardRacePanel.LIST_UPCOMING) {
            return new GtaViewBase(state, stateController);
        }
        if (listResp == GameListController.LIST_GAME_THUMBS) {
            return new GtaViewBase(state, stateController);
        }
        // No default view for other list ids.
        return null;
    }
}
