/*
 * Splits the root container into two half-width, full-height containers, left and right, whose ids
 * are the same shop view type constants that BoosterCardView's constructor accepts.
 */
package unnamed;

public class BoosterTypeSelector extends ViewBuilderHelper {
    private static final boolean SHOW_BOUNDS = false;

    @Override
    public Widget createView(Object controller, ControllerFacade globalController, StateBase globalState, AnimationSink animationSink, WidgetRect textRect)
    {
        WidgetFactory f = getWidgetFactory();
        ContainerWidget container = f.createRootContainer(controller);

        ContainerWidget boosterTime = f.createContainer(container.getWidth()/2.0, container.getHeight());
        container.addChild(boosterTime);
        boosterTime.setId(CoinShopComponent.ShopViewTypes.BOOSTER_TIME);

        ContainerWidget boosterXp = f.createContainer(container.getWidth()/2.0, container.getHeight());
        container.addChild(boosterXp);
        boosterXp.setId(CoinShopComponent.ShopViewTypes.BOOSTER_XP);
        // Only the xp half is shifted, by half the root width, into the right half.
        boosterXp.setX(container.getWidth()/2.0);

        return container;
    }
}
