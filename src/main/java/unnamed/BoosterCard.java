/*
 * Shows one booster category, either time or xp, as a card with a list of buyable booster packs,
 * an info side, a percentage label and a countdown for the running booster. initialize sets the
 * labels and registers the list presenter, which builds a BoosterBuyComponent for each
 * RankedCoinPack. loadBoosters filters, sorts and prices the packs from the shop model and passes
 * them to showBoosters. Booster manager events arrive through onChanged and handleBoosterEvent,
 * which keeps boosterActive and the PROPERTY_BOOSTER_ACTIVE option in step. Shop state messages
 * switch the buy buttons of the list children on or off. loadBoosters must run before
 * remaining-time events can mark the booster active.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.states.StateShop;

import java.util.Collections;
import java.util.List;

public class BoosterCard extends ComponentWidget<CoinShopComponent, AppMvcController> implements ValueListener,
        StateMessageListener, ValueObserver<BoosterManager.Event> {

    private static final String LOG_TAG = "BOOSTER CARD - ";
    public static final String PROPERTY_BOOSTER_VISIBLE = "property_booster_visible";
    public static final String PROPERTY_BOOSTER_ACTIVE = "property_booster_active";
    public static final String PROPERTY_INFO_VISIBLE = "property_info_visible";
    public static final String PROPERTY_BOOSTER_LIST_UPDATED = "property_booster_active";
    private static final String LABEL_UNAVAILABLE_TEXT = "loc_booster_unavailable";
    private static final String LABEL_XP_DESCRIPTION_TEXT = "loc_xp_booster_desc";
    private static final String LABEL_TIME_DESCRIPTION_TEXT = "loc_timebonus_booster_desc";
    private static final String BUTTON_BACK_TEXT = "loc_booster_button_back";
    private static final String LABEL_ACTIVE_DESCRIPTION_TEXT = "loc_active";

    /**
     * View element ids, each taken from IdGenerator.nextId when the class is initialised;
     * onValueChanged and the view calls compare against these constants, never against fixed
     * numbers.
     */
    public static final int LIST_BOOSTER_ITEMS = IdGenerator.nextId();
    public static final int BUTTON_INFO = IdGenerator.nextId();
    public static final int BUTTON_BACK = IdGenerator.nextId();
    public static final int LABEL_UNAVAILABLE = IdGenerator.nextId();
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_TITLE_BACK = IdGenerator.nextId();
    public static final int LABEL_PERCENTAGE = IdGenerator.nextId();
    public static final int LABEL_PERCENTAGE_BACK = IdGenerator.nextId();
    public static final int LABEL_ACTIVE_DESCRIPTION = IdGenerator.nextId();
    public static final int LABEL_ACTIVE_TIME = IdGenerator.nextId();
    public static final int LABEL_DESCRIPTION = IdGenerator.nextId();

    /** Identifies whether a time or an xp boost is represented. */
    public enum BoosterType {
        Time, Xp
    }

    private LobbyNavigator shopData;
    private AbstractListPresenter itemList;
    private final BoosterType boosterType;
    /**
     * Mirrors the PROPERTY_BOOSTER_ACTIVE option, so repeated remaining-time events write the
     * option only once until an expiry clears it.
     */
    private boolean boosterActive;
    /**
     * Set at the end of loadBoosters on both the unavailable path and the shown path; until then
     * remaining-time events update the countdown text but never mark the booster active.
     */
    private boolean boostersLoaded;

    public BoosterCard(StateBase screen, int componentID, CoinShopComponent component, LobbyNavigator shopData,
                       BoosterType boosterType) {
        super(screen, componentID, component);
        this.shopData = shopData;
        this.boosterType = boosterType;

        // Each RankedCoinPack item becomes a BoosterBuyComponent; any other item type gets a null
        // presenter.
        itemList = new AbstractListPresenter(LIST_BOOSTER_ITEMS, screen) {
            @Override
            public ViewStateContainer createPresenter(ControllerFacade view, Object item, int index) {
                if (item instanceof RankedCoinPack) {
                    return new BoosterBuyComponent(getScreen(), view, BoosterCard.this.getComponent(),
                            (RankedCoinPack) item);
                } else {
                    return null;
                }
            }
        };
    }

    @Override
    public void initialize() {
        super.initialize();

        view.setFlagWithLabel(LIST_BOOSTER_ITEMS, false, "booster shop items");
        view.logMessage(BUTTON_INFO, null, "info");
        view.logMessage(BUTTON_BACK, getString(BUTTON_BACK_TEXT).toUpperCase(), "back");
        view.setPageTitle(LABEL_ACTIVE_DESCRIPTION, getString(LABEL_ACTIVE_DESCRIPTION_TEXT));
        view.setPageTitle(LABEL_PERCENTAGE, null);
        view.setPageTitle(LABEL_PERCENTAGE_BACK, null);
        view.setPageTitle(LABEL_ACTIVE_TIME, null);
        // The description key follows the card type: Time picks the time bonus text, Xp picks the
        // xp text.
        view.setPageTitle(LABEL_DESCRIPTION, getString(boosterType == BoosterType.Time ? LABEL_TIME_DESCRIPTION_TEXT :
                LABEL_XP_DESCRIPTION_TEXT));

        StringLookup lookup = getController().getStringLookup();
        // Maps the card's own enum onto Booster.BoosterType, Time to TimeBonus and Xp to Xp;
        // handleBoosterEvent and loadBoosters repeat the same mapping.
        Booster.BoosterType boosterType1 = boosterType == BoosterType.Time ?
                Booster.BoosterType.TimeBonus : Booster.BoosterType.Xp;
        String title = boosterType1.toLabel(lookup).toUpperCase();
        view.setPageTitle(LABEL_TITLE, title);
        view.setPageTitle(LABEL_TITLE_BACK, title);
        view.setPageTitle(LABEL_UNAVAILABLE, getString(LABEL_UNAVAILABLE_TEXT));

        // The presenter is added as a child before it becomes the provider of LIST_BOOSTER_ITEMS,
        // so it shares this widget's lifecycle while it feeds the list.
        addChild(itemList);
        getListController().setProvider(LIST_BOOSTER_ITEMS, itemList);

        // receive booster events between entering and leaving the screen
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
                .add(new ObservableSubscription<>(getController().getAccountState().getBoosterEvents(), this));
        // hide panel with error message
        getViewContainer().setVisible(LABEL_UNAVAILABLE, false);
    }

    @Override
    public void onEnter(int flow, Object logic) {
        super.onEnter(flow, logic);

        // Added on enter and removed in onLeave, so button clicks reach onValueChanged only while
        // the card is entered.
        getViewBase().addValueListener(this);
        // hide panel with error message
        getViewContainer().setVisible(LABEL_UNAVAILABLE, false);
        // The card starts on its front side, so only the info button is usable until it is
        // pressed.
        getViewBase().setEnabled(BUTTON_BACK, false);
    }

    @Override
    public void onLeave(int flow) {
        super.onLeave(flow);
        getViewBase().removeValueListener(this);
    }

    @Override
    public void onRemove(int resultCode) {
        super.onRemove(resultCode);
        // Later calls in onEvent and showBoosters copy this field into a local and check it for
        // null, so after removal they leave the list alone.
        itemList = null;
    }

    @Override
    public void onValueChanged(int id) {
        // Info and back act as a toggle: each sets PROPERTY_INFO_VISIBLE and swaps which of the
        // two buttons is enabled, so exactly one of them is usable afterwards.
        if (id == BUTTON_INFO) {
            LogFacade.info(LOG_TAG + "onClick BUTTON_INFO");
            getView().putOption(PROPERTY_INFO_VISIBLE, true);
            getViewBase().setEnabled(BUTTON_INFO, false);
            getViewBase().setEnabled(BUTTON_BACK, true);
        } else if (id == BUTTON_BACK) {
            LogFacade.info(LOG_TAG + "onClick BUTTON_BACK");
            getView().putOption(PROPERTY_INFO_VISIBLE, false);
            getViewBase().setEnabled(BUTTON_INFO, true);
            getViewBase().setEnabled(BUTTON_BACK, false);
        }
    }

    /** Updates booster info according to information from {@link BoosterManager}. */
    public void handleBoosterEvent(final BoosterManager.Event event) {
        if (event instanceof BoosterManager.ExpiredEvent) {
            Booster.BoosterType checkType =
                    boosterType == BoosterType.Xp ? Booster.BoosterType.Xp : Booster.BoosterType.TimeBonus;
            // Only an expiry of this card's own type counts; an xp card, for example, ignores an
            // expired TimeBonus booster.
            boolean isExpired = checkType == ((BoosterManager.ExpiredEvent) event).booster.getType();
            if (isExpired) {
                boosterActive = false;
                getView().putOption(PROPERTY_BOOSTER_ACTIVE, false);
            }
        } else if (event instanceof BoosterManager.RemainingTimeEvent) {
            Booster.BoosterType checkType =
                    boosterType == BoosterType.Xp ? Booster.BoosterType.Xp : Booster.BoosterType.TimeBonus;
            boolean isSameType = checkType == ((BoosterManager.RemainingTimeEvent) event).booster.getType();
            if (isSameType) {
                // The countdown text is written on every matching event, even before the boosters
                // are loaded.
                getView().getPresenter().setText(LABEL_ACTIVE_TIME, ((BoosterManager.RemainingTimeEvent) event).text);
                // The active state is switched on once, and only after loadBoosters has finished.
                if (!boosterActive && boostersLoaded) {
                    boosterActive = true;
                    getView().putOption(PROPERTY_BOOSTER_ACTIVE, true);
                }
            }
        }
    }

    @Override
    public void onEvent(StateMessage message) {
        // ShownEvent enables buying on every BoosterBuyComponent child and DeactivatedEvent
        // disables it; any other message is ignored.
        boolean activated = message instanceof StateShop.ShownEvent;
        boolean deactivated = message instanceof StateShop.DeactivatedEvent;
        if (activated || deactivated) {
            AbstractListPresenter itemList = this.itemList;
            if (itemList != null) {
                for (Object item : itemList.getChildren()) {
                    if (item instanceof BoosterBuyComponent) {
                        ((BoosterBuyComponent) item).setBuyEnabled(activated);
                    }
                }
            }
        }
    }

    @Override
    public void onChanged(BoosterManager.Event event) {
        handleBoosterEvent(event);
    }

    @Override
    public void onResume(int flow, Object logic) {
        super.onResume(flow, logic);

        // Restores the button pair from the stored option, so returning to the card keeps the info
        // side consistent with its buttons.
        if (Boolean.TRUE.equals(view.getOption(PROPERTY_INFO_VISIBLE))) {
            getViewBase().setEnabled(BUTTON_INFO, false);
            getViewBase().setEnabled(BUTTON_BACK, true);
        }
        // A stored active option restores the local flag, so later remaining-time events do not
        // write it again.
        if (Boolean.TRUE.equals(view.getOption(PROPERTY_BOOSTER_ACTIVE))) {
            boosterActive = true;
            view.putOption(PROPERTY_BOOSTER_ACTIVE, true);
        }
    }

    /** Updates the list of boosters for the associated booster category. */
    public void loadBoosters() {
        final Booster.BoosterType type =
                boosterType == BoosterType.Time ? Booster.BoosterType.TimeBonus : Booster.BoosterType.Xp;

        // Keeps only the packs whose rank equals this type's code, then orders them with
        // ProductPriceComparator.
        List<RankedCoinPack> boosters = CollectionUtils.filter(
                getComponent().getModel3().getShopModel().getBoosters(),
                new Function<Boolean, RankedCoinPack>() {
                    @Override
                    public Boolean apply(RankedCoinPack pack) {
                        return type.getCode() == pack.getRank();
                    }
                });
        Collections.sort(boosters, new CoinShopComponent.ProductPriceComparator());

        // One pack without a price marks the whole list as not loaded: the unavailable label is
        // shown, the list is left as it was, and boostersLoaded is still set. An empty list counts
        // as loaded here and is handled in showBoosters.
        boolean loaded = true;
        for (RankedCoinPack pack : boosters) {
            if (pack.getPrice() == null) {
                loaded = false;
                break;
            }
        }
        if (!loaded) {
            getViewContainer().setVisible(LABEL_UNAVAILABLE, true);
            boostersLoaded = true;
            return;
        }

        // Each pack gets the VIP tier for its bonus added to the current level; for example bonus
        // 2 at level 3 looks up the tier for level 5. Nothing is set when the profile, the VIP
        // info, the status or the level list is missing or empty.
        UserProfile appState = shopData.getTimeline();
        VipLevelInfoModel vipInfos = shopData.isMuted().getVipLevelInfo();
        if (appState != null && vipInfos != null) {
            VipStatus vipStatus = appState.getVipStatus();
            if (vipStatus != null) {
                int currentVipLevel = vipStatus.getLevel();
                if (vipInfos.getLevels() != null && !vipInfos.getLevels().isEmpty()) {
                    for (RankedCoinPack p : boosters) {
                        int neededLevel = p.getBonus() + currentVipLevel;
                        RankTier vipTierForPrice = vipInfos.getVipTier(neededLevel);
                        p.setReward(vipTierForPrice);
                    }
                }
            }
        }

        RankedCoinPack[] itemLists = boosters.toArray(new RankedCoinPack[0]);
        showBoosters(itemLists);
        // Set only after the list is filled, so remaining-time events can then mark the booster
        // active.
        boostersLoaded = true;
    }

    private void showBoosters(RankedCoinPack[] coinPacks) {
        // A non-null array fills the list, marks the boosters visible and clears the active option
        // to null, even when the array is empty.
        boolean showBoosters = false;
        if (coinPacks != null) {
            showBoosters = coinPacks.length > 0;
            AbstractListPresenter itemList = this.itemList;
            if (itemList != null) {
                itemList.setItems(getListController(), coinPacks);
            }
            getView().putOption(PROPERTY_BOOSTER_VISIBLE, true);
            getView().putOption(PROPERTY_BOOSTER_ACTIVE, null);
        }

        // The percentage comes from the first pack after the price sort; a priority of 20, for
        // example, shows "+20%" on both sides of the card.
        if (showBoosters) {
            // remove error message
            getViewContainer().setVisible(LABEL_UNAVAILABLE, false);
            // set the percentage value in the title text and back text
            getViewContainer().setText(LABEL_PERCENTAGE, "+" + coinPacks[0].getPriority() + "%");
            getViewContainer().setText(LABEL_PERCENTAGE_BACK, "+" + coinPacks[0].getPriority() + "%");
        }
        // The unavailable label ends up visible exactly when no packs are shown, that is for a
        // null or empty array.
        view.getPresenter().setVisible(LABEL_UNAVAILABLE, !showBoosters);
    }
}
