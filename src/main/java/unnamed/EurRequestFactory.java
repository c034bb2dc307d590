/*
 * Builds asynchronous tasks that each send one request through the client and, in the response
 * callback, copy the result into a shared model before calling complete() or onFailure(...).
 * Success in every callback requires both the expected response subtype and status HTTP_OK (200).
 * Every process method ignores its input. The builder methods group these request tasks with
 * coinpack and booster tasks through ResultTask. The sync chains run the checked chain first and
 * then a second group of lobby fetches, using models taken from screens in the controller's screen
 * provider.
 */
package unnamed;

import java.net.HttpURLConnection;

public class EurRequestFactory
{
    public static VoidTask newEurRequest(final NrgsClient nrgsClient, final UserProfile userProfile, final GameListModel gameListModel)
    {
        return new VoidTask()
        {
            @Override
            public void process(Object input)
            {
                // Sends 0 when the profile or its max bet value is null; for example, a null
                // profile requests jackpots with 0 bet lines.
                int maxBetLines = userProfile != null && userProfile.getMaxBetValue() != null ? userProfile.getMaxBetValue().intValue() : 0;
                nrgsClient.getJackpots(BalanceType.FUN, "eur", maxBetLines, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response)
                    {
                        int status = response.getStatusCode();
                        // Only a JackpotTypesResponse supplies a failure message and updates the
                        // last response code; any other type fails with a null message and leaves
                        // that code unchanged.
                        if (response instanceof JackpotTypesResponse) {
                            if (status == HttpURLConnection.HTTP_OK) {
                                GameListLoader.loadBetLines((JackpotTypesResponse) response, gameListModel);
                                complete();
                            } else {
                                onFailure(Integer.valueOf(status), ((JackpotTypesResponse) response).getMessage());
                            }
                            // Runs for both the 200 and the non-200 branch, but only after
                            // complete() or onFailure(...) has already been called.
                            gameListModel.setLastJackpotsResponseCode(status);
                        } else {
                            // For example, a response of another type with status 500 reports
                            // failure with code 500 and no message.
                            onFailure(Integer.valueOf(response.getStatusCode()), null);
                        }
                    }
                }, null);
            }
        };
    }

    public static VoidTask newLoginRequest(final NrgsClient nrgsClient, final TimedBonusComponent timedBonusActionHandler) {
        return new VoidTask()
        {
            public void process(Object input)
            {
                nrgsClient.getTimeBonusValues(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response)
                    {
                        String message;
                        if ((response instanceof TimeBonusValuesResponse)) {
                            TimeBonusValuesResponse valuesResponse = (TimeBonusValuesResponse)response;
                            // The model is fetched only once the response type is confirmed, so
                            // the else branch never touches it.
                            TimedBonusModel model = timedBonusActionHandler.getTimedBonusModelsProvider().getModel();
                            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                // A 200 whose values cannot be applied clears the model. It then
                                // falls through to record the code and fail with the response's
                                // message, so such a 200 still counts as a failure.
                                if (TimedBonusHelper.applyModel(valuesResponse, model)) {
                                    timedBonusActionHandler.rescheduleNotification();
                                    complete();
                                    // Returning here skips saving the response code, so on success
                                    // the model's last values response code is not updated.
                                    return;
                                } else {
                                    model.clear();
                                }
                            }
                            // Reached for a non-200 status or a 200 whose values were rejected.
                            model.saveLastValuesResponseCode(response.getStatusCode());
                            message = valuesResponse.getMessage();
                        } else {
                            message = null;
                        }
                        onFailure(Integer.valueOf(response.getStatusCode()), message);
                    }
                }, null);
            }
        };
    }

    public static VoidTask newSubmitRequest(final NrgsClient nrgsClient, final UserProfile userProfile)
    {
        return new VoidTask() {
            public void process(Object input) {
                nrgsClient.getXpLevelDetails(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response) {
                        if ((response instanceof XpLevelDetailsResponse)) {
                            XpLevelDetailsResponse levelDetailsResponse = (XpLevelDetailsResponse)response;
                            int status = response.getStatusCode();
                            // Records the status for every XpLevelDetailsResponse, including 200s
                            // that later fail to apply; other response types record nothing.
                            userProfile.setLastXpDetailResponseCode(status);
                            if (status == HttpURLConnection.HTTP_OK) {
                                // Unlike the jackpot and time-bonus tasks, the failure paths here
                                // pass the response object itself to onFailure rather than its
                                // status code.
                                if (ModelMapper.applyXpLevelDetails(levelDetailsResponse, userProfile))
                                    complete();
                                else
                                    onFailure(levelDetailsResponse, levelDetailsResponse.getMessage());
                            }
                            else onFailure(response, null);
                        }
                        else onFailure(response, null);
                    }
                }, null);
            }
        };
    }

    /**
     * Groups the payment statistics request and the timed coinpack purchase into one task, passing
     * ExecutorHolder.threadPool to ResultTask.allOfOn.
     */
    public static ChainableTask<Object, Object[]> buildEurChain(AppMvcController appMvcController, UserProfile userProfile, CoinShopModel coinShopModel)
    {
        NrgsClient nrgsClient = appMvcController.getNrgsClient();
        return ResultTask.allOfOn(ExecutorHolder.threadPool, new ChainableTask[]{newProfileRequest(nrgsClient, userProfile), CoinpackFlow.purchaseTimedCoinpack(appMvcController, coinShopModel)});
    }

    /**
     * Groups four tasks: payment statistics, coinpack purchase, timed coinpack purchase and the
     * booster list. The booster list request receives the controller's primary requests and the
     * user's boosters-supported setting. The combined task is then passed through invert(), which
     * gives a Boolean result type.
     */
    public static ChainableTask<Object, Boolean> buildCheckedEurChain(AppMvcController appMvcController, UserProfile userProfile, CoinShopModel coinShopModel) {
        NrgsClient nrgsClient = appMvcController.getNrgsClient();
        return ResultTask.allOf(new ChainableTask[]{newProfileRequest(nrgsClient, userProfile), CoinpackFlow.purchaseCoinpack(appMvcController, coinShopModel), CoinpackFlow.purchaseTimedCoinpack(appMvcController, coinShopModel), BoosterRewards.getBoosterListWithCallback(nrgsClient, coinShopModel, appMvcController.getPrimaryRequests(), null, appMvcController.getUserSettings().getBoostersSupported())}).invert();
    }

    /**
     * The primary flag only chooses between the promotion fetch action and the promotion reload
     * action; the rest of the chain is the same for both.
     */
    private static ChainableTask<Object, Object[]> buildSyncChain(AppMvcController appMvcController, boolean primary) {
        ScreenProvider screenProvider = appMvcController.getScreenProvider();
        // Each screen lookup is cast to a concrete type, so a key that maps to a different screen
        // type throws ClassCastException while the chain is being built.
        PromotionComponent promotionComponent = (PromotionComponent)screenProvider.getScreen(PromotionComponent.COMPONENT_KEY);
        FreespinsModel freespinsModel = ((LobbyNavigator)screenProvider.getScreen(LobbyNavigator.COMPONENT_KEY)).isMuted().getFreespinsModel();
        GameListModel gameListModel = ((GameListComponent)screenProvider.getScreen(GameListComponent.COMPONENT_KEY)).getFilterState();
        // The two promotion choice tasks are added with thenAll, after the group of three fetches.
        return ResultTask.allOf(new ChainableTask[]{primary ? promotionComponent.createFetchAction() : promotionComponent.createReloadAction(), FreeSpinsRequests.requestFreeSpinsState(appMvcController, freespinsModel, gameListModel), GameListUseCases.loadGameInfos(appMvcController.getNrgsClient(), gameListModel)}).thenAll(new ChainableTask[] { promotionComponent.createChoiceAction(), promotionComponent.createActionChoice() });
    }

    /**
     * Differs from the secondary chain only by passing true, which selects the promotion fetch
     * action instead of the reload action.
     */
    public static ChainableTask<Object, Object[]> buildPrimarySyncChain(AppMvcController appMvcController, UserProfile userProfile, CoinShopModel coinShopModel) {
        return buildCheckedEurChain(appMvcController, userProfile, coinShopModel).then(buildSyncChain(appMvcController, true));
    }
    public static ChainableTask<Object, Object[]> buildSecondarySyncChain(AppMvcController appMvcController, UserProfile userProfile, CoinShopModel coinShopModel) {
        return buildCheckedEurChain(appMvcController, userProfile, coinShopModel).then(buildSyncChain(appMvcController, false));
    }

    public static VoidTask newProfileRequest(final NrgsClient nrgsClient, final UserProfile userProfile)
    {
        return new VoidTask()
        {
            public void process(Object input) {
                nrgsClient.getPaymentStatistics(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response) {
                        // Both checks must pass; a wrong type or a non-200 status goes to
                        // onFailure with the response and no message, and the profile counts are
                        // left unchanged.
                        if (((response instanceof PaymentCountsResponse)) && (response.getStatusCode() == HttpURLConnection.HTTP_OK)) {
                            PaymentCountsResponse counts = (PaymentCountsResponse)response;
                            // Deposit and purchase counts are both stored before complete() is
                            // called, so later tasks see both updated values.
                            userProfile.setNumDeposits(counts.numberOfDeposits.intValue());
                            userProfile.setNumPurchases(counts.numberOfPurchases.intValue());
                            complete();
                        }
                        else {
                            onFailure(response, null);
                        }
                    }
                }, null);
            }
        };
    }
}
