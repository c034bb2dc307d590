/*
 * Builds a promotions panel that shifts with the games list's scrolling. The panel holds a
 * background image and a vertical list of banner items, plus a rotated label and a slide-back
 * button outside the MARKENAPP app type. The propertyConnectToGameList property registers this
 * object as a scroll listener, and onDetach removes it. onScroll sets the panel's y to the negated
 * scroll value, capped at slideLimit. slideBack animates a panel that sits at slideLimit back to 0
 * and sets locked, which freezes onScroll until the next scroll start restores the stored offset
 * and unlocks it.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class PromotionsSlideContainer extends ViewBuilderHelper implements ScrollListener {

    private static final int CONTAINER_SLIDE = IdGenerator.nextId();

    public static double calculateHeight(WidgetFactory factory, double maxHeight) {
        // A fixed 93.4% of the available height; the factory argument is not read.
        return maxHeight * 0.934;
    }

    public static double calculateWidth(WidgetFactory factory, double maxHeight) {
        double height = calculateHeight(factory, maxHeight);
        DSize bgSize = factory.getImageSize("lobby_promotion_bg");
        if (bgSize != null) {
            // The width keeps the background image's aspect ratio: maxHeight 500 gives height 467,
            // and a 300 x 600 image then gives width 233.5. Without an image size the width is 0.
            double ratio = bgSize.width / bgSize.height;
            return height * ratio;
        }

        return 0;
    }

    private boolean locked;
    private boolean animating;
    private double slideLimit;
    private double scrollOffset;
    private ScrollState scrollState;
    private ScrollPanelWidget scrollPanel;

    @Override
    public Widget createView(Object state, ControllerFacade data, StateBase requestParams, AnimationSink animationContext, WidgetRect bounds) {
        final WidgetFactory factory = getWidgetFactory();
        DSize viewSize = factory.getSize(state);
        GameListUseCases.GameListConfig config = new GameListUseCases.GameListConfig(getContext());
        // The available height is the view's height less the game list margin computed from the
        // current context.
        double maxHeight = viewSize.height - GameListUseCases.computeMargin(config);

        double containerWidth = calculateWidth(factory, maxHeight);
        double containerHeight = calculateHeight(factory, maxHeight);
        final ContainerWidget root = factory.createContainer(state);
        root.setSize(containerWidth, containerHeight);

        if (getContext().getAppConfig().getAppType() == AppConfig.AppType.MARKENAPP) {
            // Push it down by 5% of the height
            root.setOffsetY(containerHeight * 0.05);
        }

        root.setId(CONTAINER_SLIDE);

        IImageViewWidget imageView = factory.createImageView("lobby_promotion_bg");
        root.addChild(imageView);
        imageView.setSize(containerWidth, containerHeight);

        if(getContext().getAppConfig().getAppType() != AppConfig.AppType.MARKENAPP){
            TextWidget label = factory.createLabel();
            root.addChild(label);
            label.setBounds(new WidgetRect(containerWidth * 0.62, containerHeight * 0.483, containerWidth * 0.42, containerHeight * 0.053));
            label.setLines(-1);
            label.setFont(CellStyles.getFont(CellStyles.FontWeight.NORMAL), (float)(containerHeight * 0.04));
            label.setText("Promotion");
            label.setRotation(-90);
            label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
            label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

            ButtonApi button = factory.createButton();
            root.addChild(button);
            button.setBounds(new WidgetRect(containerWidth * 0.83, containerHeight * 0.369, containerWidth * 0.177, containerHeight * 0.351));
            button.setOnClickListener(new Runnable() {
                @Override
                public void run() {
                    slideBack();
                }
            });
        }

        ListWidget list = factory.createList(PromotionListComponent.LIST_PROMOTIONS, Orientation.VERTICAL, PromotionBannerView.class);
        root.addChild(list);
        WidgetRect listBounds = new WidgetRect(containerWidth * 0.02, containerHeight * 0.043, containerWidth * 0.76, containerHeight * 0.924);
        WidgetRect innerBounds = WidgetRect.fitInside(listBounds, listBounds.width * 0.9, listBounds.height * 0.9);
        list.setBounds(innerBounds.translate(listBounds.x, listBounds.y * 0.9));

        // The slide distance is derived from the panel's width: width 233.5 gives 182.13 outside
        // MARKENAPP and 350.25 within it.
        slideLimit = containerWidth * (getContext().getAppConfig().getAppType() == AppConfig.AppType.MARKENAPP ? 1.5 : 0.78);

        GameListComponent gameListComponent = (GameListComponent) getContext().getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
        // The entrance animation runs only outside MARKENAPP, on devices at least in the Slow
        // tier, and once the game filter state is loaded; otherwise the panel appears at once.
        if (getContext().getAppConfig().getAppType() != AppConfig.AppType.MARKENAPP && DeviceTierClassifier.getCachedTier().isAtLeast(PerformanceTier.Slow) && gameListComponent.getFilterState().isLoaded()) {
            root.setAlpha(0f);

            requestParams.getNotifier().getInput().schedule(this, new Runnable() {
                @Override
                public void run() {
                    // Scheduled entrance: fades in over 0.3 while moving from -slideLimit to its
                    // resting place.
                    root.fadeIn(0.3f, null);
                    root.animateTranslationY(0.3f, (float) -slideLimit, 0f, (Runnable) null);
                }
            }, 100);
        }

        return root;
    }

    private void slideBack() {
        // Acts only while the list rests, with no lock or animation active and the panel's offset
        // exactly at slideLimit.
        if (scrollState == ScrollState.Resting && !locked && !animating) {
            Widget rootWidget = getRootWidget();
            if (rootWidget != null) {
                ContainerWidget container = (ContainerWidget) rootWidget.findById(CONTAINER_SLIDE);
                if (container != null && scrollOffset == slideLimit) {
                    // locked stops onScroll from moving the panel while it comes back; animating
                    // stays false so that the next scroll start can restore the offset.
                    locked = true;
                    animating = false;
                    container.animateTranslationY(0.3f, (float) container.getY(), 0f, null);
                }
            }
        }
    }

    @Override
    public void onScroll(ScrollPanelWidget panel, double value, double maxValue) {
        Widget rootWidget = getRootWidget();
        if (!locked && rootWidget != null) {
            // Example with slideLimit 182.13: a value of 300 caps to 182.13. If the panel is
            // already at y -182.13, (int) -182 is not above -182, so nothing changes; a panel at
            // -100 is moved to -182.13.
            double offset = Math.min(value, slideLimit);
            ContainerWidget container = (ContainerWidget) rootWidget.findById(CONTAINER_SLIDE);
            if (container != null && (offset < slideLimit || (int) container.getY() > (int)-slideLimit)) {
                scrollOffset = offset;
                container.setY(-offset);

                rootWidget.onLayoutDone();
            }
        }
    }

    @Override
    public void onScrollStateChanged(ScrollPanelWidget panel, ScrollState state) {
        Widget rootWidget = getRootWidget();
        if (rootWidget != null) {
            ContainerWidget container = (ContainerWidget) rootWidget.findById(CONTAINER_SLIDE);
            if (container != null) {
                scrollState = state;
                // Only the first scroll start after slideBack acts here. It animates over 0.1 back
                // to -scrollOffset and clears the lock in the end callback, so onScroll resumes
                // from the same offset.
                if (state == ScrollState.Scrolling && locked && !animating) {
                    animating = true;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            locked = false;
                            animating = false;
                        }
                    };
                    container.animateTranslationY(0.1f, (float) container.getY(), (float) -scrollOffset, runnable);
                }
            }
        }
    }

    @Override
    public void onPropertyUpdated(String property, Object value) {
        super.onPropertyUpdated(property, value);

        if ("propertyConnectToGameList".equals(property) && value instanceof Widget) {
            Widget w = ((Widget) value).findById(GameListState.LIST_GAMES);
            if (w instanceof ScrollPanelWidget) {
                scrollPanel = (ScrollPanelWidget) w;
                scrollPanel.addScrollListener(this);
            }
        } else if ("propertyResetSlideState".equals(property)) {
            // Clears the lock flags and marks the list resting; scrollOffset and the panel
            // position are kept.
            locked = false;
            animating = false;
            scrollState = ScrollState.Resting;
        }
    }

    @Override
    public void onDetach() {
        // Unregisters from the games list before the base detach, so no further scroll callbacks
        // reach this builder.
        if (scrollPanel != null) {
            scrollPanel.removeScrollListener(this);
            scrollPanel = null;
        }

        super.onDetach();
    }
}
