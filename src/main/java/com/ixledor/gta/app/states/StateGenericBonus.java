/*
 * Shows a claimable campaign bonus popup. Each new instance takes the next of three variant ids
 * from a static round-robin counter and plays it as a sound. onEnter2 fills the title, main text,
 * header image and claim text by CampaignMessage type, and sets the value for the twists
 * animation. After the view is created, the popup-in animation runs, then a progress animation on
 * the twists label, and only then is the claim button enabled. Claiming runs the bonus claim flow
 * and closes through the popup-out animation on success. While the state is entered it also
 * observes the video ads model to refresh the thanks text.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Hashtable;
import java.util.Set;

import unnamed.AppMvcController;
import unnamed.SoundPlayer;
import unnamed.BonusUtils;
import unnamed.CampaignMessage;
import unnamed.CoinShopComponent;
import unnamed.ControllerFacade;
import unnamed.DataModel;
import unnamed.DependencyCollector;
import unnamed.DispatcherFactory;
import unnamed.ExecutorHelper;
import unnamed.ExecutorHolder;
import unnamed.IdGenerator;
import unnamed.ItemEventListener;
import unnamed.LobbyNavigator;
import unnamed.VipMessageBoxState;
import unnamed.ObserverAttachment;
import unnamed.RunnableDispatcher;
import unnamed.TrackingEvent;
import unnamed.ValueConsumer;
import unnamed.VideoAd;
import unnamed.VideoAdsModel;

public class StateGenericBonus extends StatePopupBase<LobbyNavigator,AppMvcController> implements DependencyCollector {

    /**
     * Used for the claim button in addView; the VideoAdLobby and Stampcard types replace it with
     * the collect text.
     */
    private static final String BUTTON_CLAIM_TEXT = "loc_claimable_bonus_generic_button";
    /**
     * Set on every entry; the value is null for types that have no header image.
     */
    public static final String PROPERTY_IMAGE_HEADER = "propertyImageHeader";
    /**
     * Set only when a video ad exists and the remaining-count text is shown.
     */
    public static final String PROPERTY_SCALE_DOWN_SMALLER_DESCRIPTION = "propertyScaleDownSmallerDescription";

    public static final int ANIM_POPUP_IN = IdGenerator.nextId();
    public static final int ANIM_POPUP_OUT = IdGenerator.nextId();
    public static final int ANIM_TWISTS = IdGenerator.nextId();

    public static  final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_MAIN_TEXT = IdGenerator.nextId();
    public static final int LABEL_TWISTS = IdGenerator.nextId();
    public static final int BUTTON_CLAIM = IdGenerator.nextId();
    public static final int BUTTON_PANIK_CLOSE = IdGenerator.nextId();

    /**
     * Message from the last entry; null when the entry data was not a CampaignMessage, and then
     * claim only closes the popup.
     */
    private CampaignMessage bonus;
    /**
     * Passed to createProgressAnimation for the twists label. It is set on every entry from
     * bonus.durationMillis, or to 200 when there is no bonus.
     */
    private long twistsDelay = 0L;
    /**
     * Drawn once in the constructor and used both to play the sound and to set its volume.
     */
    private int variant;
    private SoundPlayer animator;
    /**
     * Static, so all instances share it; -1 makes the next nextVariant call return 0.
     */
    private static int variantIndex = -1;

    public static class Variants {
        public static final int variants[] = new int [] {
                                                        IdGenerator.nextId(),
                                                        IdGenerator.nextId(),
                                                        IdGenerator.nextId()
                                                       };
    }

    /**
     * Makes the next popup start again at the first variant.
     */
    public static void resetVariant() {
        variantIndex = -1;
    }

    /**
     * Advances and wraps: -1 gives 0, 0 gives 1, 1 gives 2 and 2 gives 0.
     */
    public static int nextVariant() {
        variantIndex++;
        if (variantIndex >= Variants.variants.length) {
            variantIndex = 0;
        }
        return variantIndex;
    }

    public StateGenericBonus(final int id, final int parentId, final AppMvcController context, final boolean modal, final LobbyNavigator lobby) {
        super(id, parentId, context, modal, lobby);
        // Each construction uses up one variant, so consecutive popups cycle through the three
        // sounds.
        variant = Variants.variants[nextVariant()];
        animator = getContext().getPlatformBridge();
        animator.play(variant);
    }

    @Override
    public void addView(final ControllerFacade view) {
        super.addView(view);
        view.setItemName(LABEL_TITLE, "");
        view.setItemName(LABEL_MAIN_TEXT, "");
        // The twists label starts as null here; onEnter2 then publishes an empty string to it.
        view.setPageTitle(LABEL_TWISTS, null);
        view.logMessage(BUTTON_CLAIM, getString(BUTTON_CLAIM_TEXT).toUpperCase(), "claim");
        view.logMessage(BUTTON_PANIK_CLOSE, null, "close");

        // Registered with the enter/leave lifecycle under the property name "videoAd".
        // collectDependencies checks that same string, so the two must match.
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).
                add(new ObserverAttachment(getLobby().isMuted().getVideoAdsModel(), this, "videoAd"));
    }

    public void setTwistsDelay(long delay) {
        this.twistsDelay = delay;
    }

    @Override
    public void onEnter2(final int from, final Object userData) {
        super.onEnter2(from, userData);
        // The close button starts off on each entry; only onResume2 returning from the message box
        // turns it on.
        getViewState().getViewBase().setDefault(BUTTON_PANIK_CLOSE, false);
        String panelImage = null;
        bonus = null;
        if (userData instanceof CampaignMessage) {
            bonus = (CampaignMessage)userData;
        }
        if (null != bonus) {
            ItemEventListener publisher = getViewState().getViewBuilder();
            // MemberGetsMember, the compensation group and the default case keep the addView claim
            // text and leave panelImage null.
            switch (bonus.type) {
                case VideoAdLobby: {
                    // Fills the main text first; the method checks the bonus type itself.
                    showVideoAdThanks();
                    publisher.dispatch(LABEL_TITLE, getString("loc_claimable_bonus_video_ads_title"));
                    getViewState().getViewBase().setText(BUTTON_CLAIM, getString("loc_shopbonus_collect").toUpperCase());
                    panelImage = "reward_video_ad";
                }
                break;
                case Stampcard: {
                    publisher.dispatch(LABEL_TITLE, getString("loc_claimable_bonus_stampcard_title"));
                    publisher.dispatch(LABEL_MAIN_TEXT, getString("loc_claimable_bonus_stampcard_main"));
                    getViewState().getViewBase().setText(BUTTON_CLAIM, getString("loc_shopbonus_collect").toUpperCase());

                    // The cast throws if the component under this key is not a CoinShopComponent.
                    CoinShopComponent shopComponent = (CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY);
                    // generate tracking event if stamp card
                    long cashAmount = shopComponent.getModel3().getStampCard().getEstimatedBonus();
                    TrackingEvent trackingEvent = TrackingEvent.Events.stamp(cashAmount);
                    getContext().getEventTracker().track(trackingEvent);

                    panelImage = "stamp_modal_success_top";
                }
                break;
                case MemberGetsMember: {
                    publisher.dispatch(LABEL_TITLE, getString("loc_claimable_bonus_member_gets_member_title"));
                    publisher.dispatch(LABEL_MAIN_TEXT, getString("loc_claimable_bonus_member_gets_member_main"));
                }
                break;

                // Consent, Compensation and Link show the same compensation strings as the default
                // case.
                case Consent:
                case Compensation:
                case Link: {
                    publisher.dispatch(LABEL_TITLE, getString("loc_claimable_bonus_compensation_title"));
                    publisher.dispatch(LABEL_MAIN_TEXT, getString("loc_claimable_bonus_compensation_main"));
                }
                break;
                default: {
                    publisher.dispatch(LABEL_TITLE, getString("loc_claimable_bonus_compensation_title"));
                    publisher.dispatch(LABEL_MAIN_TEXT, getString("loc_claimable_bonus_compensation_main"));
                }
            }
        }

        getViewState().getView().putOption(PROPERTY_IMAGE_HEADER, panelImage);
        // For example, durationMillis 1500 gives 1500; with no bonus the value is 200.
        setTwistsDelay(null != bonus ? bonus.durationMillis : 200L);
        // The label is cleared and claim disabled until the animation finalizer in
        // onPostCreateView turns them back on.
        getViewState().getViewContainer().publish(LABEL_TWISTS, "");
        getViewState().getViewBase().setDefault(BUTTON_CLAIM, false);
    }

    /**
     * Only VideoAdLobby does anything. With an ad, the main text is the bold thanks line, a blank
     * line and the remaining-count text; for example, remaining 3 fills "remaining_video_ads" with
     * "3". Without an ad, only the thanks line is shown.
     */
    private void showVideoAdThanks() {
        if (null != bonus) {
            switch (bonus.type) {
                case VideoAdLobby:
                    VideoAd ad = getLobby().isMuted().getVideoAdsModel().getVideoAd();
                    if (null != ad) {
                        final int remaining = ad.getRemainingCount();
                        String msg = "<b>" + getString("loc_claimable_bonus_video_ads_thank_msg") + "</b>";
                        getViewState().getViewBuilder().dispatch(LABEL_MAIN_TEXT,
                                msg + "\n\n" + getContext().getTimeline().getText("loc_claimable_bonus_video_ads_main", new Hashtable<String, String>() {{
                                    put("remaining_video_ads", String.valueOf(remaining));
                                }}));
                        getViewState().getView().putOption(PROPERTY_SCALE_DOWN_SMALLER_DESCRIPTION, "");
                    } else {
                        String msg = "<b>" + getString("loc_claimable_bonus_video_ads_thank_msg") + "</b>";
                        getViewState().getViewBuilder().dispatch(LABEL_MAIN_TEXT, msg);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume2(int id, Object userData) {
        super.onResume2(id, userData);
        // Only a resume from the message box state enables the close button.
        if(id == VipMessageBoxState.StateIds.MESSAGE_BOX) {
            getViewState().getViewBase().setDefault(BUTTON_PANIK_CLOSE, true);
        }
    }

    @Override
    public void onPostCreateView(int id, Object data) {
        super.onPostCreateView(id, data);
        final ControllerFacade view = getViewState().getView();
        // Chain of steps: on the primary executor, post the popup-in animation. When that
        // completes, run the progress animation. Its finalizer runs on the custom executor.
        ExecutorHelper.executeOnPrimary( new Runnable() {
            @Override
            public void run() {
                final RunnableDispatcher dispatcher = view.getSettings();
                dispatcher.post(ANIM_POPUP_IN, new Runnable() {
                    @Override
                    public void run() {
                        BonusUtils.createProgressAnimation(getContext().getScheduler(), getViewState().getViewContainer(),
                                 LABEL_TWISTS, twistsDelay, getContext().getBalanceFormatter()).
                                setFinalizerOn(ExecutorHolder.customExecutor, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The claim button becomes default-enabled only here,
                                        // after the progress animation ends, together with the
                                        // twists label and its animation.
                                        getViewState().getViewContainer().setEnabled(LABEL_TWISTS, true);
                                        getViewState().getViewBase().setDefault(BUTTON_CLAIM, true);
                                        dispatcher.post(ANIM_TWISTS, null);
                                    }
                                }).start();
                    }
                });
            }
        });
        // Runs right after scheduling the runnable, without waiting for the animations.
        animator.setVolume(variant, 1.0, 0.0);
    }

    /**
     * Every close path in this state goes through here, so the popup-out animation plays before
     * closeState.
     */
    public void closePopup() {
        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                getViewState().getView().getSettings().post(ANIM_POPUP_OUT, new Runnable() {
                    @Override
                    public void run() {
                        closeState();
                    }
                });
            }
        });
    }

    @Override
    public void onValueChanged(final int id) {
        if (id == BUTTON_CLAIM) {
            if (null != bonus) {
                // Each claim uses a fresh busy token id. Success closes via closePopup, while the
                // error handler does not call closePopup, so the popup stays open on error.
                BonusUtils.claimBonusFlow(bonus, getContext(),
                        createBusyToken(IdGenerator.nextId()), true)
                        .setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<Object>() {
                            @Override
                            public void accept(Object data) {
                                closePopup();
                            }
                        }).setErrorHandlerOn(ExecutorHolder.customExecutor,
                        BonusUtils.createErrorHandler(getContext(), getClass()))
                        .start();
            } else {
                closePopup();
            }
        } else if (id == BUTTON_PANIK_CLOSE) {
            closePopup();
        }
    }

    @Override
    public void collectDependencies(final DataModel dataModel, final Set<String> properties) {
        // Reacts only to VideoAdsModel changes that list "videoAd", and only while the current
        // bonus is VideoAdLobby.
        if(dataModel instanceof VideoAdsModel && properties.contains("videoAd")) {
            if(null != bonus && bonus.type == CampaignMessage.CampaignType.VideoAdLobby) {
                showVideoAdThanks();
            }
        }
    }
}
