/*
 * Handles purchase results and builds the purchase chain. createPurchaseFlow wraps a platform
 * purchase request, which stores the returned deposit id in the coin shop model. It chains with
 * then a step that hands the item to the shop data source's resources through triggerPurchase.
 * showPurchaseResult picks pending or error texts from the status code and counts failed payments
 * on the shop model.
 */
package unnamed;

/**
 * Common purchase flow for different purchase types.
 */
public class PurchaseFlow {
    /**
     * Code 66 shows the pending texts with a single OK button. Any other code records a pay
     * failure, and once the model reports at least two failed attempts it adds a support-chat
     * button; a callback action of 1 routes the user's nickname through the message router.
     */
    public static void showPurchaseResult(final GameContext game, final CoinShopModel shopModel, final UserProfile profile, ErrorStatus error) {
        // status code 66 marks a pending purchase
        String title   = (error.getCode() == 66 ? PURCHASE_PENDING_TITLE : PURCHASE_ERROR_TITLE);
        String message = (error.getCode() == 66 ? PURCHASE_PENDING_MESSAGE : PURCHASE_ERROR_MESSAGE);

        MessageBoxBuilder builder = MessageBoxService
            .builder()
            .setTitle(game.getTextResolver().lookupInContext(title))
            .setMessage(game.getTextResolver().lookupInContext(message))
            .addButton(game.getTextResolver().lookupInContext(PURCHASE_ERROR_OK).toUpperCase(), -1);

        // Pending purchases are not counted as failures, so they never bring up the support-chat
        // option.
        if (error.getCode() != 66) {
            shopModel.recordPayFailure();

            if (shopModel.getFailedPayAttempts() >= 2) {
                builder.addButton(game.getTextResolver().lookupInContext(SUPPORT_CHAT_TEXT).toUpperCase(), -1);
                builder.setCallback(new ResultCallback() {
                    @Override
                    public void onResult(int action) {
                        if (action == 1) {
                            game.getMessageRouter().route(profile.getNickname());
                        }
                    }
                });
            }
        }

        builder.show();
    }

    /**
     * Completes only for a PurchaseResponse with status 200 and a non-null purchaseId. Any other
     * typed response fails with its own message; a response of another type fails with a fixed
     * marker text.
     */
    private static VoidTask createPurchaseRequest(final String itemId, final Integer timedPackPrefix, final Integer campaignId,
                                                  final PaymentType paymentType, final String countryCode,
                                                  final NrgsClient nrgsClient, final CoinShopModel model,
                                                  final Lifecycle lifecycle) {
        return new VoidTask() {
            @Override
            public void process(Object input) {
                nrgsClient.purchase(itemId, timedPackPrefix, campaignId, paymentType, countryCode, new ResponseStatusListener() {
                    public void onResult(ResponseStatus response) {
                        if (response instanceof PurchaseResponse) {
                            PurchaseResponse r = (PurchaseResponse) response;

                            if (response.getStatusCode() == 200 && r.purchaseId != null) {
                                // The deposit id is stored before complete() so that it is already
                                // in the model when the chain moves on.
                                model.setPurchaseDepositId(r.purchaseId);
                                complete();
                                return;
                            }

                            onFailure(response, r.getErrorMessage());
                            return;
                        }

                        onFailure(response, "Unexpected response. #PUUSCA#1");
                    }
                }, lifecycle);
            }
        };
    }

    /**
     * Calls triggerPurchase and completes at once without waiting for any purchase outcome;
     * results reach the listener passed in.
     */
    private static VoidTask createRetryAction(final String sourceTag, final GameDataProvider gameDataProvider,
                                              final PurchaseResultHandler listener, final PurchaseRequest request,
                                              final Lifecycle lifecycle) {
        return new VoidTask() {
            @Override
            public void process(Object input) {
                gameDataProvider.getResources().triggerPurchase(sourceTag, listener, request, gameDataProvider.getState(), lifecycle);
                complete();
            }
        };
    }

    /**
     * Creates the purchase flow for the specified shop item: the purchase request,
     * followed by submitting the item through the shop data source.
     *
     * @param item the shop item to purchase
     * @param nrgsClient platform-related API client.
     * @param component the coin shop component.
     * @param deviceInfo provides the country code.
     * @param lifecycle lifecycle passed to the requests.
     * @return the chained purchase task.
     */
    public static VoidTask createPurchaseFlow(ShopItem item, NrgsClient nrgsClient, CoinShopComponent component,
                                              LocaleProvider deviceInfo, Lifecycle lifecycle) {
        // The component's key for the item is sent as the purchase item id and is also used as the
        // source tag for triggerPurchase.
        final String sourceTag = component.getItemKey(item);

        // Timed packs send their sort order as the prefix argument, coin packs send their campaign
        // action id, and other items send null for both. The shop data source's config supplies
        // the payment type, and the component acts as both listener and request in the second
        // step.
        return ResultTask.from(createPurchaseRequest(sourceTag,
                (item instanceof TimedCoinpackShopItem ? ((TimedCoinpackShopItem) item).getSortOrder() : null),
                (item instanceof CoinPack ? ((CoinPack) item).getCampaignActionId() : null),
                component.getShopDataSource().getConfig(), deviceInfo.getCountry2(), nrgsClient, component.getModel3().getCoinShopModel(), lifecycle))
                .then(createRetryAction(
                        sourceTag,
                        component.getShopDataSource(),
                        component,
                        component,
                        lifecycle
                ))
                .asCallback();
    }

    private static final String PURCHASE_ERROR_TITLE   = "loc_purchase_error_title";
    private static final String PURCHASE_ERROR_MESSAGE = "loc_purchase_error_message";
    /**
     * The pending dialog uses the success-title key with the pending message.
     */
    private static final String PURCHASE_PENDING_TITLE   = "loc_purchase_success_title";
    private static final String PURCHASE_PENDING_MESSAGE = "loc_purchase_pending_message";
    private static final String PURCHASE_ERROR_OK = "loc_ok";
    private static final String SUPPORT_CHAT_TEXT = "loc_settings_support_chat";
}
