/*
 * Wraps several platform-client requests as lazily started tasks: loading the static or timed coin
 * pack list, collecting the shop bonus, loading shop-bonus values and loading the stamp card. No
 * request is sent until the task's process method runs. Each response listener ends the task with
 * onSuccess or complete when the response has the expected type, an OK status and is accepted by
 * ModelMapper; otherwise it ends the task with onFailure. SpecialDealFader writes a fade option
 * through a scheduler and flips it on every call made during the last ten seconds of a deal.
 */
package unnamed;

/**
 * Coin pack, shop bonus and stamp card request flows.
 */
public class CoinpackFlow {
    /**
     * Shared by both coin pack loaders; the item type picks which list endpoint is called, and
     * both endpoints report to the same completion handler.
     */
    private static VoidTask createCoinpackCallback(final GameContext context, final CoinShopModel shopModel, final ItemType purchaseItemType) {
        return new VoidTask() {
            @Override
            public void process(Object input) {
                ResponseStatusListener completionHandler = new ResponseStatusListener() {
                    public void onResult(ResponseStatus response) {
                        // The && chain first checks the type, then the status, then calls
                        // ModelMapper, so the shop model is only updated for an OK
                        // CoinpackListResponse; any other outcome fails with the raw response.
                        boolean operationComplete = (response instanceof CoinpackListResponse) &&
                            (response.getStatusCode() == ErrorCodes.ResponseCallback.OK) &&
                            ModelMapper.updateCoinShop(response, context.getUserSettings(), shopModel);

                        if (operationComplete) {
                            onSuccess(null);
                            return;
                        }

                        onFailure(response, null);
                    }
                };

                // The timed branch can finish successfully without sending any request when the
                // platform settings ask to ignore timed packs; if the platform settings are null,
                // the request goes ahead.
                if (purchaseItemType == ItemType.TimedCoinpack) {
                    // 0. skip timed coinpacks if the settings ignore them
                    AppCheats platformSettings = context.getPlatformSettings();
                    if (platformSettings != null && platformSettings.isIgnoreTimedCoinpacks()) {
                        onSuccess(null);
                        return;
                    }

                    // 1.0 fetch timed coin pack results
                    context.getNrgsClient().getTimedCoinPacks(completionHandler, null);
                }
                // 2.0 fetch (static) coin pack results
                else if (purchaseItemType == ItemType.Coinpack) {
                    context.getNrgsClient().getCoinPacks(completionHandler, null);
                }
            }
        };
    }

    /**
     * Sends no purchase; it only loads the static coin pack list into the shop model.
     */
    public static VoidTask purchaseCoinpack(final GameContext context, final CoinShopModel shopModel) {
        return createCoinpackCallback(
            context, shopModel, ItemType.Coinpack
        );
    }

    public static VoidTask purchaseTimedCoinpack(final GameContext context, final CoinShopModel shopModel) {
        return createCoinpackCallback(
            context, shopModel, ItemType.TimedCoinpack
        );
    }

    /**
     * Starts the timed coin pack load at once with a null input; only the error path is handled
     * here, and it clears the model's timed packs.
     */
    public static void purchaseTimedCoinpackAndClose(final GameContext context, final CoinShopModel shopModel) {
        purchaseTimedCoinpack(context, shopModel).setErrorHandler(new ValueCallback() {
            @Override
            public void onValue(Object result, String errorMessage) {
                // NOTE: force hide timed coinpack item
                shopModel.setTimedCoinpacks((TimedCoinpackShopItem[]) null);
            }
        }).startWith(null);
    }

    /**
     * Succeeds with the typed response only if it is a ShopBonusCollectResponse with an OK status
     * for which ModelMapper.isPresent is true. A response of the wrong type fails with its status
     * code and a null message; a typed response that fails either check also passes its error
     * message.
     */
    public static ResultTask<ShopBonusCollectResponse> fetchProducts(final NrgsClient nrgsClient) {
        return new ResultTask<ShopBonusCollectResponse>() {
            @Override
            public void process(Object input) {
                nrgsClient.collectShopBonus(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response) {
                        if (!(response instanceof ShopBonusCollectResponse)) {
                            onFailure(response.getStatusCode(), null);
                            return;
                        }

                        ShopBonusCollectResponse typedResponse = (ShopBonusCollectResponse) response;

                        if (typedResponse.getStatusCode() != ErrorCodes.ResponseCallback.OK) {
                            onFailure(typedResponse.getStatusCode(), typedResponse.getErrorMessage());
                            return;
                        }

                        if (ModelMapper.isPresent(typedResponse)) {
                            onSuccess(typedResponse);
                        } else {
                            onFailure(typedResponse.getStatusCode(), typedResponse.getErrorMessage());
                        }
                    }
                }, null);
            }
        };
    }

    /**
     * Loads shop-bonus values into the coin shop's bonus model and refreshes the component's bonus
     * display only after ModelMapper has applied them.
     */
    public static VoidTask consumeCoins(final NrgsClient nrgsClient, final CoinShopComponent coinShop) {
        return new VoidTask() {
            @Override
            public void process(Object input) {
                nrgsClient.getShopBonusValues(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response) {
                        String errorMessage = null;

                        if (response instanceof ShopBonusValuesResponse) {
                            ShopBonusValuesResponse typedResponse = (ShopBonusValuesResponse) response;

                            ShopBonusModel shopBonusModel = coinShop.getModel3().getShopBonusModel();

                            if (response.getStatusCode() == ErrorCodes.ResponseCallback.OK) {
                                if (ModelMapper.applyShopBonus(typedResponse, shopBonusModel)) {
                                    coinShop.updateShopBonus();
                                    onSuccess(null);
                                    return;
                                } else {
                                    // The bonus model is cleared only when the status was OK but
                                    // ModelMapper rejected the values; a non-OK status leaves the
                                    // model unchanged.
                                    shopBonusModel.clear();
                                }
                            }

                            // Only a typed response supplies an error message; a response of the
                            // wrong type fails with a null message.
                            errorMessage = typedResponse.getErrorMessage();
                        }

                        onFailure(response.getStatusCode(), errorMessage);
                    }
                }, null);
            }
        };
    }

    /**
     * Loads the stamp card into the given model. Unlike consumeCoins, every typed response that
     * does not succeed clears the model, whether the status was not OK or the apply step was
     * rejected. Failures pass the whole response rather than its status code.
     */
    public static VoidTask redeemVoucher(final NrgsClient nrgsClient, final StampCardModel stampCardModel) {
        return new VoidTask() {
            @Override
            public void process(Object input) {
                nrgsClient.getStampCard(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response) {
                        String errorMessage = null;

                        if (response instanceof StampCardResponse) {
                            StampCardResponse typedResponse = (StampCardResponse) response;

                            if (response.getStatusCode() == ErrorCodes.ResponseCallback.OK &&
                                ModelMapper.applyStampCard(typedResponse, stampCardModel)) {

                                complete();
                                return;
                            }

                            stampCardModel.clear();

                            errorMessage = typedResponse.getErrorMessage();
                        }

                        onFailure(response, errorMessage);
                    }
                }, null);
            }
        };
    }

    // --------------------------------------------------------------------------------

    public static class SpecialDealFader {
        public final static String PROPERTY_SPECIAL_DEAL_FADE_OUT = "property_special_deal_fade_out";

        private ControllerFacade propertyStore;
        private final TaskScheduler scheduler;
        /**
         * Only read and written inside runnables passed to the scheduler, so the order of writes
         * follows the order in which the scheduler runs them.
         */
        private boolean fadeVisible = true;

        public SpecialDealFader(ControllerFacade propertyStore, TaskScheduler scheduler) {
            this.propertyStore = propertyStore;
            this.scheduler = scheduler;
        }

        /**
         * Writes false and sets fadeVisible back to true, so the next in-window scheduleFade call
         * writes true.
         */
        public void resetFadeState() {
            scheduler.execute(new Runnable() {
                @Override
                public void run() {
                    SpecialDealFader.this.propertyStore.putOption(PROPERTY_SPECIAL_DEAL_FADE_OUT, false);
                    fadeVisible = true;
                }
            });
        }

        /**
         * The window is strictly between 0 and 10,000 ms. For example, after a reset, calls with
         * 8,000 and then 7,000 write true and then false, while 10,000 or 0 writes null.
         */
        public void scheduleFade(long timeRemainingMillis) {
            if (timeRemainingMillis < 10 * 1000 && timeRemainingMillis > 0) {
                scheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        SpecialDealFader.this.propertyStore.putOption(PROPERTY_SPECIAL_DEAL_FADE_OUT, fadeVisible);
                        fadeVisible = !fadeVisible;
                    }
                });
            } else {
                scheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Writing null clears the option but leaves fadeVisible as it was, so the
                        // next in-window call continues the toggle from that state.
                        SpecialDealFader.this.propertyStore.putOption(PROPERTY_SPECIAL_DEAL_FADE_OUT, null);
                    }
                });
            }
        }
    }
}
