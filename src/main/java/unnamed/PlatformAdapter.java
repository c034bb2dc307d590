package unnamed;

import com.rennonex.app.mvc.components.coin_shop.CoinShopViewFactory;

/**
 * The view factories of the app's components, keyed by component key. The config loader hands each
 * one to the component whose getEvents() is that key; components without views (UserComponent,
 * TimedBonusComponent) have none.
 */
public class PlatformAdapter extends ViewFactoryMapBase<ActivityProvider> {

    public PlatformAdapter(ScreenContext screenContext, ActivityProvider viewOwner) {
        super(screenContext, viewOwner);
        viewFactories.put(LobbyNavigator.COMPONENT_KEY, new BoosterStateFactory(screenContext, viewOwner));
        viewFactories.put(LoginComponent.COMPONENT_KEY, new LoginViewFactory(screenContext, viewOwner));
        viewFactories.put(UserFunController.COMPONENT_KEY, new UserFunViewFactory(screenContext, viewOwner));
        viewFactories.put(UserBarComponent.COMPONENT_KEY, new UserBarViewFactory(screenContext, viewOwner));
        viewFactories.put(GameListComponent.COMPONENT_KEY, new GameListViewFactory(screenContext, viewOwner));
        viewFactories.put(CoinShopComponent.COMPONENT_KEY, new CoinShopViewFactory(screenContext, viewOwner));
        viewFactories.put(PromotionComponent.COMPONENT_KEY, new PromotionViewFactory(screenContext, viewOwner));
        viewFactories.put(VipMessageBoxState.COMPONENT_KEY, new MessageBoxStateFactory(screenContext, viewOwner));
    }
}
