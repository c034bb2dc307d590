/*
 * Chooses the view builder for a shop item. Type -1 means the choice depends on the item's styles:
 * shop tabs, purchase success popup, timed coin shop or collected stamp. Any other type maps
 * directly to a builder, and the two booster kinds share one card view. A combination with no
 * match returns null.
 */
package unnamed;

public class ModelViewFactory<T> extends BaseComponentViewFactory<T> implements ViewBuilderFactory {
    public ModelViewFactory(ScreenContext host, T model) {
        super(host, model);
    }

    @Override
    public ViewBuilderHelper createViewBuilder(StateBase item, int type) {
        // Styles are read before the type is checked, so item must be non-null even when the type
        // alone decides.
        int styles = item.getStyles();
        ViewBuilderHelper viewBuilder=null;
        if (type==-1) {
            if (styles == CoinShopComponent.ShopStateTypes.SHOP) {
                viewBuilder = new ShopTabsView();
            } else if (styles == CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS) {
                viewBuilder = new WelcomeBonusPopup();
            } else if (styles == CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP) {
               viewBuilder = new CoinShopTimedWidget();
            } else if (styles == CoinShopComponent.ShopStateTypes.STAMP_COLLECTED) {
                viewBuilder = new StampCollectedView();
            }
        } else if (type==CoinShopComponent.ShopViewTypes.COIN_SHOP) {
            viewBuilder = new CoinpackListView();
        } else if (type==CoinShopComponent.ShopViewTypes.BOOSTER_SHOP) {
            viewBuilder=new BoosterTypeSelector();
        } else if (type==CoinShopComponent.ShopViewTypes.BOOSTER_TIME || type==CoinShopComponent.ShopViewTypes.BOOSTER_XP) {
            // Time and XP boosters share one builder class; the type is passed in to tell them
            // apart.
            viewBuilder = new BoosterCardView(type);
        } else if (type==CoinShopComponent.ShopViewTypes.VIP_INFORMATION ) {
            viewBuilder = new VipBoxWidget();
        } else if (type==CoinShopComponent.ShopViewTypes.SHOP_BONUS) {
            viewBuilder = new ShopBonusView();
        } else if (type==CoinShopComponent.ShopViewTypes.STAMP_CARD_BAR) {
            viewBuilder = new StampCardHintPanel();
        }
        return viewBuilder;
    }
}
