/*
 * Drives the coin shop. It opens the shop, timed coin shop, purchase-success and stamp-collected
 * states through the state machine, runs item purchases, answers store purchase callbacks, and
 * loads coin packs, boosters and their store prices into the wallet model reached through
 * getModel3(). init and initBonus supply the collaborators and initialize creates the models
 * provider; most methods dereference these, so those three must run first. A purchase sets
 * pendingItem when its flow succeeds, and setItem, onSuccess, onCancel and onError read or clear
 * it. setItem stores the receipt in the wallet, getItem and hasItem read it back, and onComplete
 * clears it.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGameBase;
import com.rennonex.app.mvc.components.coin_shop.models.ShopModelsProvider;
import com.rennonex.app.mvc.components.coin_shop.states.StatePurchaseSuccess;
import com.rennonex.app.mvc.components.coin_shop.states.StateShop;
import com.rennonex.app.mvc.components.coin_shop.states.StateStampCollected;
import com.rennonex.app.mvc.components.coin_shop.states.StateTimedCoinShop;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CoinShopComponent extends ScreenController<AppMvcController> implements ModelProviderSource, PurchaseRequest, PurchaseResultHandler {
    public static class ShopViewTypes
    {
        /**
         * Each id comes from IdGenerator.nextId() when the class is initialized, so compare views
         * against these constants and not against fixed numbers.
         */
        public static final int COIN_SHOP = IdGenerator.nextId();
        public static final int BOOSTER_SHOP = IdGenerator.nextId();
        public static final int BOOSTER_TIME = IdGenerator.nextId();
        public static final int BOOSTER_XP = IdGenerator.nextId();
        public static final int VIP_INFORMATION = IdGenerator.nextId();
        public static final int SHOP_BONUS = IdGenerator.nextId();
        public static final int STAMP_CARD_BAR = IdGenerator.nextId();
    }

    public static class CollectBonusTypes
    {
        public static final int COLLECT_SHOP_BONUS = IdGenerator.nextId();
    }

    /**
     * createView matches its stateType argument against these ids to choose the state class; any
     * other id gets null there.
     */
    public static class ShopStateTypes
    {
        public static final int SHOP = IdGenerator.nextId();
        public static final int PURCHASE_SUCCESS = IdGenerator.nextId();
        public static final int TIMED_COIN_SHOP = IdGenerator.nextId();
        public static final int STAMP_COLLECTED = IdGenerator.nextId();
    }

    public static class ShopMessages
    {
        public static final int MESSAGE_SHOW_NEXT_TIMED_COIN_PACK = IdGenerator.nextId();
    }

    /**
     * tabs of the shop
     */
    public enum ShopTabType
    {
        /**
         * The tag is what toString() returns, and the view type pairs the tab with its
         * ShopViewTypes id.
         */
        COINSHOP("coinshop", ShopViewTypes.COIN_SHOP),
        BOOSTERSHOP("boostershop", ShopViewTypes.BOOSTER_SHOP);

        private final String tag;
        private final int viewType;

        ShopTabType(final String tag, final int viewType)
        {
            this.tag = tag;
            this.viewType = viewType;
        }

        /**
         * Returns the tag, so concatenating or logging a tab gives its tag text rather than the
         * constant name.
         */
        @Override
        public String toString()
        {
            return tag;
        }
    }

    /**
     * Orders RankedCoinPack items ascending by getSortKey(); being a raw Comparator, it casts both
     * arguments, so any other element type throws ClassCastException.
     */
    public static class ProductPriceComparator implements Comparator
    {
        @Override
        public int compare(final Object o1, final Object o2)
        {
            final RankedCoinPack pack1 = (RankedCoinPack)o1;
            final RankedCoinPack pack2 = (RankedCoinPack)o2;
            return compareByValue(pack1, pack2);
        }

        public int compareByValue(final RankedCoinPack a, final RankedCoinPack b)
        {
            // If either pack is null the pair counts as equal (0), so nulls keep their place
            // relative to each other only as far as the sort algorithm is stable.
            if (a != null && b != null)
            {
                final double myPrice = a.getSortKey();
                final double otherPrice = b.getSortKey();

                // Example: sort keys 2.5 and 1.0 give 1, 1.0 and 2.5 give -1, and equal keys give
                // 0.
                if (myPrice > otherPrice)
                {
                    return 1;
                }

                if (myPrice < otherPrice)
                {
                    return -1;
                }

                return 0;
            }
            return 0;
        }
    }

    /**
     * Orders CoinPack items ascending by price, treating a null price as 0, with base credits
     * breaking a price tie; other element types fail the cast.
     */
    public static class ItemPriceComparator implements Comparator
    {
        @Override
        public int compare(final Object o1, final Object o2)
        {
            final CoinPack pack1 = (CoinPack)o1;
            final CoinPack pack2 = (CoinPack)o2;
            return compareByPrice(pack1, pack2);
        }

        public int compareByPrice(final CoinPack a, final CoinPack b)
        {
            if (a != null && b != null)
            {
                // A missing price counts as 0, so a null-priced pack sorts before a pack at 1.99
                // (result -1).
                final double myPrice = a.getPrice() != null ? a.getPrice() : 0.;
                final double otherPrice = b.getPrice() != null ? b.getPrice() : 0.;

                // The prices are compared exactly as doubles. Example: two packs at 0.99 with 100
                // and 200 base credits give -1; if credits also match, the checks below fall
                // through to 0.
                if (myPrice == otherPrice)
                {
                    final double myCredits = a.getBaseCredits();
                    final double otherCredits = b.getBaseCredits();
                    if (myCredits > otherCredits)
                    {
                        return 1;
                    }

                    if (myCredits < otherCredits)
                    {
                        return -1;
                    }
                }

                if (myPrice > otherPrice)
                {
                    return 1;
                }

                if (myPrice < otherPrice)
                {
                    return -1;
                }

                return 0;
            }
            return 0;
        }
    }

    /**
     * identifier of this component
     */
    public static final int COMPONENT_KEY = IdGenerator.nextId();

    /**
     * tracker to send purchase events to
     */
    private UserAttributeTracker messageSink;

    /**
     * client used for bonus collection and purchases
     */
    private NrgsClient bonusCollector;

    /**
     * source of the shop store items
     */
    GameDataProvider shopDataSource;

    /**
     * Session used for formatting and such
     */
    private BalanceFormatter userSession;

    /**
     * string resource provider
     */
    private StringResolver textResolver;

    /**
     * source tag used for tracking
     */
    private String sourceTag;

    /**
     * coin shop model
     */
    private ShopModelsProvider modelsProvider;

    /**
     * game context
     */
    private LobbyNavigator gameContext;

    /**
     * account component we hang on to
     */
    private LoginComponent accountProvider;

    /**
     * list of subscribers to purchase events
     */
    private final Vector<PurchaseListener> listeners = new Vector();

    /**
     * pending item during a purchase
     */
    private ShopItem pendingItem;

    /**
     * Hands out the ShopModelsProvider, which is null until initialize() has run.
     */
    @Override
    public Object getModelProvider()
    {
        return getModel3();
    }

    /**
     * constructor
     */
    public CoinShopComponent(final AppMvcController aemDataModel)
    {
        super(aemDataModel);
    }

    /**
     * Despite its name this collects the shop bonus: on success it refreshes the user of the
     * running game, if there is one, and then notifies the caller. The first error triggers one
     * retry with the same listener; the second is passed on. Example: first failure gives attempts
     * 1 < 2 and a retry; second failure gives attempts 2, so onError reaches
     * abortableEventListener.
     */
    public void purchaseWithCallback(final AbortableEventListener abortableEventListener, final Lifecycle lifecycle)
    {
        collectShopBonus(new AbortableEventListener()
        {
            // The counter lives in this anonymous listener, so each purchaseWithCallback call
            // counts its own attempts, and the retry passes this same instance to keep the count.
            private int attempts;
            {
                attempts = 0;
            }

            @Override
            public void onComplete(final int action, final Object response)
            {
                // The GAME state is looked up only when the state machine has it; the game comes
                // from state.openConsentReminder() and may still be null, so both are checked.
                if (getStateMachine().hasState(LobbyNavigator.StateKeys.GAME))
                {
                    final StateGameBase state = (StateGameBase)getStateMachine().getState(LobbyNavigator.StateKeys.GAME);
                    final SlotGameBase game = state != null ? state.openConsentReminder() : null;
                    if (game != null)
                    {
                        game.refreshUser();
                    }
                }
                // The caller's listener is optional; with null, the bonus is still collected and
                // the game refreshed.
                if (abortableEventListener != null)
                {
                    abortableEventListener.onComplete(action, response);
                }
            }

            @Override
            public void onError(final int action, final int errorCode, final String errors)
            {
                ++attempts;
                if (attempts < 2)
                {
                    collectShopBonus(this, lifecycle);
                }
                else if (abortableEventListener != null)
                {
                    abortableEventListener.onError(action, errorCode, errors);
                }
            }
        }, lifecycle);
    }

    /**
     * show the shop
     * @param reset reset the shop component?
     */
    public void showShop(final ShopTabType tab, final boolean reset)
    {
        // Tracks which state the shop was opened from, by its simple class name, or "null" when no
        // state is current; messageSink must already be set by init.
        final StateBase state = getStateMachine().getCurrentState();
        final String stateClass = state != null ? state.getClass().getSimpleName() : "null";
        messageSink.sendEvent(TrackingEvent.Events.shopOpened(stateClass));
        if (reset)
        {
            getStateMachine().leaveState(ShopStateTypes.SHOP, tab);
        }
        else
        {
            getStateMachine().enterState(ShopStateTypes.SHOP, tab);
        }
    }

    /**
     * the cheats' name for {@link #showShop}
     */
    public void openShop(final ShopTabType tab, final boolean reset)
    {
        showShop(tab, reset);
    }

    /**
     * show the timed coin shop
     */
    public void showTimedCoinShop()
    {
        // The timed coin shop takes no tab argument, unlike the regular shop.
        getStateMachine().enterState(ShopStateTypes.TIMED_COIN_SHOP, null);
    }

    /**
     * The lobby's and the game's name for {@link #showTimedCoinShop()}: the timed coin shop closed asking to show the next pack.
     */
    public void showNextTimedPack()
    {
        showTimedCoinShop();
    }

    /**
     * The lobby's name for {@link #loadCoinShopData()}: reloads what is missing of the shop on return to the lobby.
     */
    public void refresh()
    {
        loadCoinShopData();
    }

    /**
     * show purchase success dialog
     */
    public void showPurchaseSuccess()
    {
        getStateMachine().enterState(ShopStateTypes.PURCHASE_SUCCESS, null);
    }

    /**
     * hide purchase success dialog
     */
    public void hidePurchaseSuccess()
    {
        getStateMachine().leaveState(ShopStateTypes.PURCHASE_SUCCESS, null);
    }

    /**
     * show stamp collected dialog
     */
    public void showStampCollected()
    {
        getStateMachine().enterState(ShopStateTypes.STAMP_COLLECTED, null);
    }

    /**
     * load shop prices
     * @param shopItemKeys shop item keys (after buildUrl / getItemKey)
     */
    ResultTask<HashMap<String, CoinShopModel.PriceInfo>> fetchShopPrices(final List<String> shopItemKeys)
    {
        // The returned task does nothing until the caller sets handlers and calls start(), as
        // ShopPriceLoader does. The keys must already carry their store prefixes, because
        // ShopPriceResponseHandler looks items up by exactly these strings.
        return new ShopPriceFetcher(this, shopItemKeys);
    }

    /**
     * start the flow to purchase an item
     * @param item the item to be purchased
     * @param lifecycle the lifecycle that is begun before the purchase flow and ended when it succeeds or fails
     * @param source a source tag, used for tracking
     */
    public void purchaseItem(final ShopItem item, final Lifecycle lifecycle, final String source)
    {
        // Only coin packs and ranked coin packs can be bought; anything else returns before the
        // lifecycle is begun, so no end() is owed.
        if (item == null || !(item instanceof CoinPack || item instanceof RankedCoinPack))
            return;

        final boolean ranked = item instanceof RankedCoinPack;
        // The tag is stored on the component rather than passed along, because trackPurchase reads
        // it later when the store reports success; a newer purchaseItem call replaces it.
        sourceTag = source;

        // buy-flow creation
        if (lifecycle != null)
        {
            // Each begin() here is matched by end() in exactly one of the success or error
            // handlers below.
            lifecycle.begin();
        }

        // success handler
        final ValueConsumer<Object> successHandler = new ValueConsumer<Object>()
        {
            // Runs when the purchase flow reports success. It tracks purchaseStarted and sets
            // pendingItem, which setItem and the onSuccess store callback read later to record the
            // bought item.
            @Override
            public void accept(final Object ignored)
            {
                // end the lifecycle
                if (lifecycle != null)
                {
                    lifecycle.end();
                }

                // tracking
                messageSink.sendEvent(TrackingEvent.Events.purchaseStarted(sourceTag != null ? sourceTag : "-"));

                // we need to remember that we are in purchase flow now
                pendingItem = item;

                // remember the gain info of the purchased item
                if (!ranked)
                {
                    final CoinPack coinpack = (CoinPack)item;
                    // Total credits go through Double.longValue(), which truncates toward zero;
                    // for example, 1500.7 credits become a gain of 1500.
                    getModel3().getWallet().setTwistGainInfo(
                            Double.valueOf(coinpack.getTotalCredits()).longValue(),
                            coinpack.formatBonus(gameContext.getModel()),
                            coinpack.getBonus()
                    );
                }
                else
                {
                    // A ranked pack records a gain amount of 0; only its formatted bonus and bonus
                    // are stored.
                    final RankedCoinPack booster = (RankedCoinPack)item;
                    getModel3().getWallet().setTwistGainInfo(
                            0L,
                            booster.formatBonus(gameContext.getModel()),
                            booster.getBonus()
                    );
                }
            }
        };

        // error handler
        final CoinShopComponent self = this;
        // Builds the error dialog. A ResponseStatus value supplies a title from its status code,
        // and its error text is used only when no fallback message came; any other value leaves
        // the title null and shows the fallback as it is.
        final ValueCallback errorHandler = new ValueCallback()
        {
            @Override
            public void onValue(final Object errorCodeObj, final String fallback)
            {
                // end the lifecycle
                if (lifecycle != null)
                {
                    lifecycle.end();
                }

                // resolve the error message
                final StringResolver resolver = self.getTextResolver();
                String messageTitle = null;
                String messageText = fallback;

                if (errorCodeObj instanceof ResponseStatus)
                {
                    // resolve the title for the error code
                    final int errorCode = ((ResponseStatus)errorCodeObj).getStatusCode();
                    // Example: a ResponseStatus whose fallback is null gets both its title and its
                    // text from the resolver, which textResolver from initBonus must supply.
                    messageTitle = resolver.resolveErrorCode(errorCode);

                    // use the text of the error code if no message was given
                    if (messageText == null)
                    {
                        messageText = resolver.resolveErrorText(errorCode, CoinShopComponent.class);
                    }
                }

                // show error dialog
                ErrorDialogs.showError(messageTitle, messageText, getModel().getTimeline());
            }
        };

        // run the buy flow
        PurchaseFlow.createPurchaseFlow(item, bonusCollector, this, gameContext.getModel().isMuted(), lifecycle)
                .setSuccessHandler(successHandler).setErrorHandler(errorHandler).start();
    }

    /**
     * resolver for texts
     * @return text resolver
     */
    private StringResolver getTextResolver()
    {
        return textResolver;
    }

    @Override
    public void initialize()
    {
        // Creates the models provider from the document of the controller model; getModel3() and
        // getModelProvider() return null before this.
        modelsProvider = new ShopModelsProvider(model.getDocument());
    }

    /**
     * @return the shop models provider
     */
    public Providers getModel3()
    {
        return modelsProvider;
    }

    /**
     * @return the key of this component
     */
    @Override
    public int getEvents()
    {
        // Answers with the component key, the same value as COMPONENT_KEY.
        return COMPONENT_KEY;
    }


    /**
     * store some values to be used by this component
     * @param dataSource store item fetcher
     * @param userSession user session for formatting
     * @param gameContext game context
     * @param accountProvider account component
     * @param messageSink collector to send events to
     */
    public void init(final GameDataProvider dataSource, final BalanceFormatter userSession,
                     final LobbyNavigator gameContext, final LoginComponent accountProvider,
                     final UserAttributeTracker messageSink)
    {
        // showShop, purchaseItem, createView, the store callbacks and the key builders dereference
        // these, so init must run before any of them; until then buildUrl and getItemKey return
        // null because gameContext is null.
        this.shopDataSource = dataSource;
        this.userSession = userSession;
        this.messageSink = messageSink;
        this.gameContext = gameContext;
        this.accountProvider = accountProvider;
    }

    /**
     * initialize component for bonus fetching
     * @param connectionUtils client to connect to server with
     * @param textResolver resolver for resources so we can format error messages
     */
    public void initBonus(final NrgsClient connectionUtils, final StringResolver textResolver)
    {
        // Without a client, collectShopBonus reports error -1 at once, and purchaseItem passes the
        // null client into the purchase flow.
        this.bonusCollector = connectionUtils;
        this.textResolver = textResolver;
    }

    /**
     * create a shop state
     * @param stateType the type of the state we want to have
     * @return the newly created state, or null
     */
    public StateBase createView(final int stateType, AppMvcController model)
    {
        // Each known state type gets its own state class, all built with this component as an
        // argument; the purchase-success and timed states also pull the user session from
        // accountProvider, so init must have run.
        if (stateType == ShopStateTypes.SHOP)
        {
            return new StateShop(
                stateType,
                -1002,
                model,
                false,
                this,
                gameContext
            );
        }
        else if (stateType == ShopStateTypes.PURCHASE_SUCCESS)
        {
            return new StatePurchaseSuccess(
                stateType,
                -1002,
                model,
                true,
                this,
                accountProvider.getUserSession(),
                gameContext.isMuted().getAppStateModel(),
                gameContext.isMuted().getChallengesModel(),
                gameContext.isMuted().getRaceModel());
        }
        else if (stateType == ShopStateTypes.TIMED_COIN_SHOP)
        {
            return new StateTimedCoinShop(
                stateType,
                -1002,
                model,
                false,
                this,
                accountProvider.getUserSession()
            );
        }
        else if (stateType == ShopStateTypes.STAMP_COLLECTED)
        {
            return new StateStampCollected(
                stateType,
                -1002,
                model,
                true,
                this
            );
        }

        return null;
    }

    /**
     * Service to fetch the store items
     * @return source of the shop store items
     */
    public GameDataProvider getShopDataSource()
    {
        return shopDataSource;
    }

    /**
     * service to provide a user session to format with
     * @return user session
     */
    public BalanceFormatter getUserSession()
    {
        return userSession;
    }

    /**
     * tracker to send tracking events to
     * @return the tracker
     */
    public UserAttributeTracker getMessageSink()
    {
        return messageSink;
    }

    /**
     * create the payment provider key from a purchase identifier
     * @param purchaseIdentifier the purchase identifier (e.g. store id)
     * @return the string key for the payment provider
     */
    public String buildUrl(final String purchaseIdentifier)
    {
        // The coin prefix is always used here, including for the series names mapped by
        // ShopNameKeyResolver. Example: prefix "p." and identifier "x" give "p.x"; a null
        // identifier or unset gameContext gives null.
        final String url = purchaseIdentifier != null && gameContext != null ?
                gameContext.getModel().getUserSettings().getStoreInfo().iapCoinPrefix + purchaseIdentifier : null;
        return url;
    }

    /**
     * find a shop item by a product key
     * @param productKey the product key
     * @return the item which has this product key
     */
    public ShopItem findItemByKey(final String productKey)
    {
        // A null key matches nothing, which also keeps the predicate below from calling equals on
        // null.
        if (productKey == null)
            return null;

        // The predicate compares the requested key with the item's own key from getItemKey, so the
        // same prefix rules apply to both.
        final Function<Boolean, ShopItem> itemFetcher = new Function<Boolean, ShopItem>()
        {
            @Override
            public Boolean apply(final ShopItem input)
            {
                return productKey.equals(getItemKey(input));
            }
        };

        // Coin packs are searched first, then timed coin packs, then boosters; the first match
        // wins, so a key present in two lists returns the earlier list's item.
        final CoinShopModel model = getModel3().getWallet();
        final ShopItem coinpack = CollectionUtils.findFirst(model.getCoinpacks(), itemFetcher);
        if (coinpack != null)
        {
            return coinpack;
        }

        final ShopItem timedCoinpack = CollectionUtils.findFirst(model.getTimedCoinpacks(), itemFetcher);
        if (timedCoinpack != null)
        {
            return timedCoinpack;
        }

        final ShopItem booster = CollectionUtils.findFirst(model.getBoosters(), itemFetcher);
        if (booster != null)
        {
            return booster;
        }

        return null;
    }

    /**
     * return iap item key
     * @param item shop item
     * @return payment provider product key
     */
    public String getItemKey(final ShopItem item)
    {
        // A null item, an item without id, or an unset gameContext gives null.
        if (item != null && item.getId() != null && gameContext != null)
        {
            final AppConfig.StoreInfo storeInfo = gameContext.getModel().getUserSettings().getStoreInfo();
            // Coin packs get the coin prefix, ranked packs the booster prefix, and any other item
            // its bare id. Example: coin prefix "c." and id "7" give "c.7".
            final String key = item instanceof CoinPack ? storeInfo.iapCoinPrefix + item.getId()
                        : item instanceof RankedCoinPack ? storeInfo.iapBoosterPrefix + item.getId() : item.getId();
            return key;
        }
        return null;
    }

    /**
     * add listener that is notified about events during the purchase flow
     * @param listener listener for events
     */
    public void addListener(final PurchaseListener listener)
    {
        // Null and already registered listeners are ignored, so each listener is notified at most
        // once per event.
        if (listener != null && !listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /**
     * remove listener for events
     * @param listener listener for events
     */
    public void removeListener(final PurchaseListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onSuccess(final String sku, final PurchaseData data)
    {
        // Records the pending item as the last one bought: a coin pack by its product id, and a
        // ranked pack by product id under the Xp or TimeBonus slot chosen from its rank code;
        // ranked packs of any other type record nothing. Clearing it afterwards stops a repeated
        // callback from recording again.
        if (this.pendingItem != null)
        {
            // remember the purchased item in the model
            final CoinShopModel wallet = getModel3().getWallet();
            final ShopItem item = this.pendingItem;
            if (item instanceof CoinPack)
            {
                wallet.setLastBoughtCoinPkgId(item.getProductId());
            }
            else if (item instanceof RankedCoinPack)
            {
                final Booster.BoosterType boosterType = Booster.BoosterType.fromCode(((RankedCoinPack)item).getRank());
                if (Booster.BoosterType.Xp.equals(boosterType))
                {
                    wallet.setLastBoughtXpBoosterId(this.pendingItem.getProductId());
                }
                else if (Booster.BoosterType.TimeBonus.equals(boosterType))
                {
                    wallet.setLastBoughtTimebonusBoosterId(this.pendingItem.getProductId());
                }
            }
            this.pendingItem = null;
        }

        // Listeners are called over a copy, so one that adds or removes listeners during its
        // callback cannot cause a ConcurrentModificationException in the Vector's iterator.
        for (final PurchaseListener listener : new Vector<PurchaseListener>(listeners))
        {
            listener.onSuccess(sku, data);
        }

        final UserProfile account = accountProvider.getUserSession();
        final CoinShopModel wallet = getModel3().getWallet();
        // After the listeners, the user profile is requested again. Its success handler refreshes
        // the user component's profile and sends the purchase tracking, and the finalizer starts
        // the chain from buildEurChain with the wallet read above.
        EurRequestFactory.newProfileRequest(bonusCollector, account)
                .setSuccessHandler(new ValueConsumer<Object>()
                {
                    @Override
                    public void accept(final Object ignored)
                    {
                        ((UserComponent)getModel().getComponentRegistry().getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getProfile().refresh();
                        if (wallet != null)
                        {
                            // the last coinpack with the id "m" is the reference for tracking
                            final CoinPack[] coinpacks = wallet.getCoinpacks();
                            int purchaseCount = 0;
                            ShopItem referencePack = null;
                            for (final ShopItem coinpack : coinpacks)
                            {
                                if (coinpack.getId().equals("m"))
                                {
                                    referencePack = coinpack;
                                }
                            }
                            // With no user session the purchase count stays 0, so trackPurchase
                            // never sends firstPurchase.
                            if (account != null)
                            {
                                purchaseCount = account.getNumPurchases();
                            }

                            // the product id is the last part of the sku
                            String productId = sku;
                            // Example: sku "a.b.item7" gives "item7"; a sku without a dot is used
                            // whole, and a null sku stays null.
                            if (productId != null && productId.contains("."))
                            {
                                productId = sku.substring(sku.lastIndexOf(".") + 1);
                            }
                            // Each list is searched on its own; within a list, trackPurchase stops
                            // at the first item whose product id matches.
                            trackPurchase(wallet.getCoinpacks(), productId, purchaseCount, data, referencePack);
                            trackPurchase(wallet.getTimedCoinpacks(), productId, purchaseCount, data, referencePack);
                            trackPurchase(wallet.getBoosters(), productId, purchaseCount, data, referencePack);
                        }
                    }
                })
                .setFinalizer(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        EurRequestFactory.buildEurChain(getModel(), accountProvider.getUserSession(), wallet).start();
                    }
                }).start();
    }

    /**
     * send the tracking events for the purchased item
     * @param items items to search the purchased one in
     * @param productId product id of the purchased item
     * @param purchaseCount number of purchases of the user
     * @param data purchase data
     * @param referencePack coinpack the price of the purchased item is compared to
     */
    private void trackPurchase(final ShopItem[] items, final String productId, final int purchaseCount,
                               final PurchaseData data, final ShopItem referencePack)
    {
        if (items != null)
        {
            for (final ShopItem item : items)
            {
                // Matching is by product id against the sku suffix, not by the prefixed store key.
                if (item.getProductId().equals(productId))
                {
                    boolean atLeastReference = true;
                    // firstPurchase is sent only when the refreshed profile reports exactly one
                    // purchase.
                    if (purchaseCount == 1)
                    {
                        getMessageSink().sendEvent(TrackingEvent.Events.firstPurchase(item));
                    }
                    // The flag stays true only when a reference pack exists and the item costs at
                    // least as much. Example: an item at 4.99 against a reference at 9.99 gives
                    // false; with no reference it is always false.
                    if (referencePack == null || !(item.getPrice() >= referencePack.getPrice()))
                    {
                        atLeastReference = false;
                    }
                    final int level = gameContext.getUserProfile().getLevel();
                    getMessageSink().sendEvent(TrackingEvent.Events.purchaseSuccessful(item, purchaseCount, data,
                            atLeastReference, sourceTag == null ? "-" : sourceTag, level));
                    getMessageSink().sendEvent(TrackingEvent.Events.ecommercePurchase(item, purchaseCount, data,
                            atLeastReference, sourceTag == null ? "-" : sourceTag, level));
                    return;
                }
            }
        }
    }

    @Override
    public void onCancel(final String sku)
    {
        // Listeners get the cancel over a copy of the list. The cancel is then tracked, and
        // pendingItem is cleared so a later success does not record this item.
        for (final PurchaseListener listener : new Vector<PurchaseListener>(listeners))
        {
            listener.onCancel(sku);
        }
        showMessage("User Cancel");
        pendingItem = null;
    }

    @Override
    public void onError(final String sku, final ErrorStatus error)
    {
        for (final PurchaseListener listener : new Vector<PurchaseListener>(listeners))
        {
            listener.onError(sku, error);
        }
        // The error code is tracked as text; a null error is tracked with a null message.
        showMessage(error != null ? String.valueOf(error.getCode()) : null);
        pendingItem = null;
    }

    /**
     * track a cancelled or failed purchase
     * @param errorMessage error message if any
     */
    private void showMessage(final String errorMessage)
    {
        // Only sends a purchaseCancelled tracking event; it shows nothing on screen.
        messageSink.sendEvent(TrackingEvent.Events.purchaseCancelled(errorMessage));
    }

    @Override
    public void setItem(final PurchaseData data)
    {
        // Keeps the store receipt in the wallet so that getItem and hasItem can hand it back until
        // onComplete clears it. The customer action id is the pending item's sort order and is set
        // only while a purchase is pending.
        final CoinShopModel wallet = getModel3().getWallet();
        if (wallet != null)
        {
            wallet.setPurchaseReceipt(data.getJson());
            wallet.setPurchaseReceiptCheck(data.getVerificationData());
            wallet.setPurchaseTransactionId(data.getSku());
            final ShopItem shopItem = pendingItem;
            if (shopItem != null)
            {
                wallet.setPurchaseCustomerActionId(shopItem.getSortOrder());
            }
        }
    }

    @Override
    public PurchaseData getItem()
    {
        final CoinShopModel wallet = getModel3().getWallet();
        // The returned object reads the wallet on every call, so once onComplete clears the wallet
        // its getters return null too; with no receipt the method returns null.
        return wallet != null && hasItem() ? new PurchaseData()
        {
            @Override
            public String getJson()
            {
                return wallet.getPurchaseReceipt();
            }

            @Override
            public String getVerificationData()
            {
                return wallet.getPurchaseReceiptCheck();
            }

            @Override
            public String getSku()
            {
                return wallet.getPurchaseTransactionId();
            }
        } : null;
    }

    @Override
    public boolean hasItem()
    {
        final CoinShopModel wallet = getModel3().getWallet();
        String receipt = wallet != null ? wallet.getPurchaseReceipt() : null;
        // A receipt counts only when it is non-null and non-empty.
        return receipt != null && !receipt.isEmpty();
    }

    @Override
    public void onComplete()
    {
        // Clears the four receipt fields set by setItem, after which hasItem() is false and
        // getItem() returns null.
        final CoinShopModel wallet = getModel3().getWallet();
        if (wallet != null)
        {
            wallet.setPurchaseReceipt((String)null);
            wallet.setPurchaseReceiptCheck(null);
            wallet.setPurchaseTransactionId(null);
            wallet.setPurchaseCustomerActionId((Integer)null);
        }
    }

    /**
     * start the loading of the shop series
     */
    public void loadCoinShopData()
    {
        final CoinShopModel shopModelWallet = getModel3().getWallet();
        // Either list being null or empty reloads both. Example: coin packs loaded but an empty
        // booster list still starts both requests.
        final boolean coinpacksLoaded = shopModelWallet.getCoinpacks() != null && shopModelWallet.getCoinpacks().length != 0;
        final boolean boostersLoaded = shopModelWallet.getBoosters() != null && shopModelWallet.getBoosters().length != 0;
        if (!coinpacksLoaded || !boostersLoaded)
        {
            final AppMvcController model = getModel();
            // The series loader runs only after both lists have loaded, because it turns those
            // lists into the keys whose prices it fetches.
            ResultTask.allOf(new ChainableTask[]{
                    CoinpackFlow.purchaseCoinpack(model, shopModelWallet),
                    BoosterRewards.getBoosterListWithCallback(model.getNrgsClient(), shopModelWallet, model.getPrimaryRequests(), null, model.getUserSettings().getBoostersSupported())
            }).then(createSeriesLoader()).start();
        }
        else
        {
            // With both lists loaded, only missing or empty prices trigger the price load.
            final Map<String, CoinShopModel.PriceInfo> prices = getModel3().getWallet().getShopItemPrices();
            if (prices == null || prices.size() == 0)
                createSeriesLoader().start();
        }
    }

    public VoidTask createSeriesLoader()
    {
        final CoinShopModel shopModelWallet = getModel3().getWallet();

        // ShopPriceLoader prefixes each of these names with buildUrl; the prices come back under
        // the prefixed keys, and ShopPriceMapEntryCopier keeps only the part after the last dot.
        final List itemKeys = Arrays.asList(
                "s1_0", "s1_1", "s1_2", "s1_3",
                "s2_0", "s2_1", "s2_2", "s2_3",
                "s3_0", "s3_1", "s3_2", "s3_3",
                "s4_0", "s4_1", "s4_2", "s4_3",
                "s5_0", "s5_1", "s5_2", "s5_3",
                "s6_0", "s6_1", "s6_2", "s6_3",
                "s7_0", "s7_1", "s7_2", "s7_3",
                "s8_0", "s8_1", "s8_2", "s8_3");

        // A fresh loader is built on each call and runs only once start() is called.
        return new ShopPriceLoader(this, shopModelWallet, itemKeys);
    }

    /**
     * collect the shop bonus
     * @param listener listener to get the reply from the server
     */
    private void collectShopBonus(final AbortableEventListener listener, final Lifecycle lifecycle)
    {
        // With no client or no login, the listener gets error -1 with null errors at once, before
        // this method returns.
        if (bonusCollector != null && bonusCollector.isLoggedIn())
        {
            final CoinShopComponent self = this;

            CoinpackFlow.fetchProducts(bonusCollector)
                    .setSuccessHandler(new ValueConsumer<ShopBonusCollectResponse>()
                    {
                        @Override
                        public void accept(final ShopBonusCollectResponse collectResponse)
                        {
                            listener.onComplete(CollectBonusTypes.COLLECT_SHOP_BONUS, collectResponse);
                        }
                    })
                    .setErrorHandler(new ValueCallback()
                    {
                        @Override
                        public void onValue(final Object value, final String errors)
                        {
                            // Only an Integer error value is passed on, as the error code.
                            if (value instanceof Integer)
                            {
                                final int errorCode = ((Integer)value).intValue();
                                listener.onError(CollectBonusTypes.COLLECT_SHOP_BONUS, errorCode, errors);
                            }
                        }
                    })
                    .setFinalizer(new Runnable()
                    {
                        // After the fetch, consumeCoins runs with this component; when it
                        // succeeds, the shop bonus notification is rescheduled.
                        @Override
                        public void run()
                        {
                            CoinpackFlow.consumeCoins(bonusCollector, self)
                                .setSuccessHandler(new ValueConsumer<Object>()
                                {
                                    @Override
                                    public void accept(final Object ignored)
                                    {
                                        updateShopBonus();
                                    }
                                })
                                .start();
                        }
                    }).start();
        }
        else
        {
            // not logged in
            listener.onError(CollectBonusTypes.COLLECT_SHOP_BONUS, -1, null);
        }
    }

    /**
     * schedule the shop bonus notification
     */
    public void updateShopBonus()
    {
        // Before init, gameContext is null and nothing is scheduled. Otherwise a SHOP_BONUS
        // notification is scheduled at the inventory's end time, but only while that notification
        // type is active.
        if (gameContext != null)
        {
            // schedule a notification for the next shop bonus
            final LocalNotificationScheduler localNotificationScheduler = gameContext.getModel().getAnalytics();
            if (localNotificationScheduler.isActive(LocalNotificationScheduler.NotificationType.SHOP_BONUS))
            {
                localNotificationScheduler.scheduleNotification(LocalNotificationScheduler.NotificationType.SHOP_BONUS,
                    getModel3().getInventory().getEndTime());
            }
        }
    }
}
