/*
 * Picks a view builder from the id and the state's style: id -1 with the promotions popup style
 * gives the popup, the banner id gives the slide container, and anything else gives null.
 */
package unnamed;

public class PromotionsViewFactory<T> extends BaseComponentViewFactory<T> implements ViewBuilderFactory{
    public PromotionsViewFactory(ScreenContext screenContext, T viewOwner) {
        super(screenContext, viewOwner);
    }

    @Override
    public ViewBuilderHelper createViewBuilder(StateBase state, int id) {
        int type = state.getStyles();

        if (id == -1) {
            if (type == PromotionComponent.PopupIds.POPUP_PROMOTIONS){
                return new PromotionPopup();
            }
        } else if (id == PromotionComponent.BannerIds.PROMOTIONS_BANNER) {
            return new PromotionsSlideContainer();
        }

        return null;
    }
}
