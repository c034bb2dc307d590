/*
 * Welcome-bonus popup for a CampaignMessage passed as enter args: onEnter2 stores it, picks title
 * and text by campaign type and sets the twists delay. Claiming first redeems the bonus through
 * BonusUtils; if a video bonus was picked and is not in progress, the daily bonus model fetches
 * its values and then resets, otherwise the flow goes straight on. Either way it ends in
 * claimAndClose, which fetches the user id, requests all consents and closes the popup on success.
 */
package com.ixledor.gta.app.states;

import unnamed.AccountLoginHelper;
import unnamed.AppMvcController;
import unnamed.BonusUtils;
import unnamed.CampaignMessage;
import unnamed.ConsentRequests;
import unnamed.ControllerFacade;
import unnamed.DailyBonusModel;
import unnamed.ExecutorHolder;
import unnamed.IdGenerator;
import unnamed.ItemEventListener;
import unnamed.LobbyNavigator;
import unnamed.ResultTask;
import unnamed.UserFunController;
import unnamed.ValueConsumer;

public class StateWelcomeBonus extends StateGenericBonus {

    /**
     * Id for the busy token held while the claim request runs.
     */
    private final static int CLAIM_BONUS_TASK = IdGenerator.nextId();

    /**
     * Null when the enter args were not a CampaignMessage; then no type texts are set and claiming
     * just closes.
     */
    private CampaignMessage bonus;

    public StateWelcomeBonus(int id, int stateType, AppMvcController context, boolean hideUnderlying, LobbyNavigator lobby) {
        super(id, stateType, context, hideUnderlying, lobby);
    }

    @Override
    public void addView(ControllerFacade viewController) {
        super.addView(viewController);
    }

    @Override
    public void onEnter2(int transitionId, Object args) {
        super.onEnter2(transitionId, args);

        this.bonus = (args instanceof CampaignMessage) ? (CampaignMessage) args : null;

        getViewState().getPublisher().publish(LABEL_TWISTS, "");
        getViewState().getObservable().setVisible(BUTTON_CLAIM, false);

        if (this.bonus != null) {
            ItemEventListener dispatcher = getViewState().getDispatcher();
            // The default branch covers DOI and any other type not listed.
            switch (this.bonus.type) {
                case StartMoney: {
                    dispatcher.dispatch(LABEL_TITLE, getString("loc_welcome_bonus_combined_title"));
                    dispatcher.dispatch(LABEL_MAIN_TEXT, getString("loc_welcome_bonus_combined_description"));
                    break;
                }
                case SOI: {
                    // An upgraded guest user gets the SOI-upgraded texts instead of the combined
                    // welcome texts.
                    if (getLobby().getUserProfile().getUpdatedGuestUser()) {
                        dispatcher.dispatch(LABEL_TITLE, getString("loc_soi_upgraded"));
                        dispatcher.dispatch(LABEL_MAIN_TEXT, getString("loc_bonus_twists"));
                    } else {
                        dispatcher.dispatch(LABEL_TITLE, getString("loc_welcome_bonus_combined_title"));
                        dispatcher.dispatch(LABEL_MAIN_TEXT, getString("loc_welcome_bonus_combined_description"));
                    }
                    break;
                }
                default: {
                    dispatcher.dispatch(LABEL_TITLE, getString("loc_doi_confirmed"));
                    dispatcher.dispatch(LABEL_MAIN_TEXT, getString("loc_doi_thank_you"));
                }
            }
        }
        getViewState().getObservable().setLabel(BUTTON_CLAIM, getString("loc_claimable_bonus_welcome_button"));
        getViewState().getView().setProperty("propertyImageHeader", "welcome_bonus_chest");

        // For DOI, bonus is never null here, since showVideoAdThanks is true for a null bonus, so
        // durationMillis is read directly.
        if (showVideoAdThanks()) {
            showBonusAmount();
        } else {
            setTwistsDelay(bonus.durationMillis);
        }
    }


    /**
     * True when there is no bonus or the bonus is not DOI.
     */
    private boolean showVideoAdThanks() {
        return (bonus == null) || (bonus.type != CampaignMessage.CampaignType.DOI);
    }

    private void showBonusAmount() {
        // Adds any picked winning value to the bonus duration, e.g. 500 + 200 gives 700; a total
        // of 0 or less sets no delay.
        long modificationValue = (bonus != null) ? bonus.durationMillis : 0;
        DailyBonusModel notifier = getLobby().getNotifier();
        if (notifier != null && notifier.hasPickedValue()) {
            modificationValue += notifier.getWinningValue();
        }
        if (modificationValue > 0) {
            setTwistsDelay(modificationValue);
        }
    }

    private void claimAndClose() {
        // User-id fetch runs first, then the consent requests; only success closes the popup, as
        // no error handler is set here.
        ResultTask.from(AccountLoginHelper.fetchUserId(getContext().getNrgsClient(), getLobby().getUserProfile()))
                .then(ConsentRequests.requestAllConsents(getContext().getNrgsClient(), getLobby().getUserProfile()))
                .setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object payload) {
                        closePopup();
                    }
                }).start();
    }

    private Runnable createCollectRunnable() {
        // Resets the model's values before claimAndClose; a new runnable is made per call.
        return new Runnable() {
            @Override
            public void run() {
                getLobby().getNotifier().resetValues();
                claimAndClose();
            }
        };
    }

    @Override
    public void onValueChanged(int typeId) {
        if (typeId == BUTTON_CLAIM) {
            final DailyBonusModel notifier = getLobby().getNotifier();
            // Captured at click time for the success handler; hasPickedValue is only checked when
            // showVideoAdThanks is true.
            final boolean hasVideoBonus = showVideoAdThanks() && notifier.hasPickedValue() && !notifier.isInProgress();

            // A bonus is claimed only with sortOrder 0 or more; otherwise the popup closes without
            // claiming.
            if (bonus != null && bonus.sortOrder >= 0) {
                BonusUtils.claimBonusWithCallback(bonus, getContext(), createBusyToken(CLAIM_BONUS_TASK))
                        .setErrorHandlerOn(ExecutorHolder.directExecutor, BonusUtils.createErrorHandler(getContext(), this.getClass()))
                        .setSuccessHandlerOn(ExecutorHolder.directExecutor,
                                new ValueConsumer<Object>() {
                                    @Override
                                    public void accept(Object payload) {
                                        if (hasVideoBonus) {
                                            // The model is looked up again when the claim
                                            // succeeds.
                                            DailyBonusModel currentNotifier = getLobby().getNotifier();
                                            final UserFunController userFun = (UserFunController) getComponent(UserFunController.COMPONENT_KEY);
                                            // The same runnable factory fills both callbacks, so
                                            // both lead to reset and claimAndClose.
                                            currentNotifier.fetchValues(getLobby(), userFun, getContext(), createCollectRunnable(), createCollectRunnable());
                                        } else {
                                            claimAndClose();
                                        }
                                    }
                                })
                        .start();

            } else {
                closePopup();
            }
        } else if (typeId == BUTTON_PANIK_CLOSE) {
            closePopup();
        }
    }
}
