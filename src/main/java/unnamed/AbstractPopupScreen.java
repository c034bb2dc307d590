/*
 * Builds a modal popup whose size and scale depend on the screen orientation and the configured
 * scale mode, then hands the popup's content area to the subclass through play. createView makes
 * the root and stores it, and layoutContent picks a layout that works out the popup's width and
 * height and calls buildPopup. buildPopup stacks a backdrop, a fading container and a scale
 * container holding the image, background, overlay, header, content and close button. Later calls
 * find these widgets by id: onOrientationChanged finds SCALE_CONTAINER, and createTitleLabel finds
 * HEADER_CONTAINER and the close button, so both depend on createView having run first.
 */
package unnamed;

import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Base for popups. It builds a dark backdrop, a fading popup container and a scale container
 * holding the image, background, optional overlay, header, content area and close button.
 * Subclasses fill the content in play.
 */
public abstract class AbstractPopupScreen extends ViewBuilderHelper implements EntranceAnimation{
    private static final boolean SHOW_BOUNDS = false;
    /**
     * Ids are drawn from IdGenerator when the class loads; buildPopup assigns them, and the later
     * findChild lookups rely on the same values.
     */
    private static final int DARK_BACKGROUND = IdGenerator.nextId();
    private static final int POPUP_CONTAINER = IdGenerator.nextId();
    private static final int SCALE_CONTAINER = IdGenerator.nextId();
    /**
     * These two ids are package-visible, unlike the others, so code elsewhere in the package can
     * look up the header and content containers.
     */
    static final int HEADER_CONTAINER = IdGenerator.nextId();
    static final int CONTAINER_CONTENT = IdGenerator.nextId();

    /**
     * Set once by the constructor; its scaleMode, visible, style, alpha and mode fields decide
     * every layout step and the title label's styling.
     */
    private ViewOptions config;

    protected AbstractPopupScreen(ViewOptions config){
        this.config = config;
        // The controller is given POPUP_CONTAINER's id, which is the container holding the scale
        // container, not the dark backdrop.
        this.setController(new FadeViewVisibility(this, POPUP_CONTAINER));
    }

    protected AbstractPopupScreen(){
        // Alpha 0 means buildPopup skips the overlay, because it requires alpha > 0; a non-null
        // mode makes the header visible.
        this(ViewOptions.builder().setStyle(CellStyles.ColorScheme.DEFAULT).setAlpha(0.0F).setMode(CellStyles.ColorMode.DEFAULT).build());
    }

    @Override
    public final Widget createView(Object id, ControllerFacade facade, StateBase base, AnimationSink sink, WidgetRect widgetRect){
        WidgetFactory factory = this.getFactory();
        ContainerWidget root = factory.createContainer(id);
        // The root must be stored before layout, because the ScaledOriginal branch and
        // createTitleLabel look widgets up through getRootWidget.
        this.setRootWidget(root);
        layoutContent(facade, base, sink, widgetRect, factory, root);
        return root;
    }

    private void layoutContent(ControllerFacade facade, StateBase base, AnimationSink sink, WidgetRect widgetRect, WidgetFactory factory, ContainerWidget root) {
        ScreenOrientation orientation = getOrientation();
        // A missing or landscape orientation always uses the landscape layout, whatever scaleMode
        // is. Only portrait consults scaleMode, and any mode not listed builds nothing, so play is
        // never called.
        if (orientation == null || orientation == ScreenOrientation.Landscape) {
            layoutLandscape(facade, base, sink, widgetRect, factory, root);
            return;
        }

        switch (config.scaleMode){
            case ScaledOriginal:
                layoutScaled(facade, base, sink, widgetRect, factory, root);
                // The scale is applied after buildPopup has added SCALE_CONTAINER, so the lookup
                // finds it.
                applyScale(getRootWidget().findChild(SCALE_CONTAINER));
                break;
            case FullScreen:
                layoutFullScreen(facade, base, sink, widgetRect, factory, root);
                break;
            case Popup_3x4:
                layoutPopup(facade, base, sink, widgetRect, factory, root);
                break;
            default:
                break;
        }
    }

    private void applyScale(Widget componentWidgets) {
        // A fixed factor of 0.75 on both axes; for example, an 800 by 600 container is drawn at
        // 600 by 450.
        componentWidgets.setScale(.75, .75);
    }

    @Override
    public void onOrientationChanged(ScreenOrientation orientation) {
        super.onOrientationChanged(orientation);
        // Only ScaledOriginal reacts to rotation; every other mode keeps the layout built in
        // createView.
        switch (config.scaleMode){
            case ScaledOriginal:
                Widget component = WidgetUtils.getChild(getRootWidget(), SCALE_CONTAINER);

                if(orientation == ScreenOrientation.Portrait) {
                    applyScale(component);
                    // Centres the container horizontally, using CellStyles.getScale() as the span:
                    // a span of 1080 and a width of 960 give x = 60. The container is centred
                    // vertically in the root.
                    component.setX((CellStyles.getScale() - component.getWidth()) / 2);
                    component.setY((getRootWidget().getHeight() - component.getHeight()) / 2);
                } else {
                    component.show();
                    // In landscape, the container is shrunk to fit the screen insets rather than
                    // scaled by 0.75.
                    applyScreenInsets((BaseWidget)getRootWidget(), getHost().getDimensionProvider(), (ContainerWidget)component);
                    component.show();
                    component.hide();
                }
                break;
            default:
                break;
        }
    }

    private void layoutLandscape(ControllerFacade facade, StateBase base, AnimationSink sink, WidgetRect widgetRect, WidgetFactory factory, ContainerWidget root) {
        double height = root.getHeight();
        // The popup takes the full root height, and its width is four thirds of that: a height of
        // 720 gives a width of 960. Passing false selects the non-zoomed assets.
        double width = 4D * height / 3D;
        buildPopup(facade, base, sink, widgetRect, factory, root, width,height, false);
    }

    private void layoutPopup(ControllerFacade facade, StateBase base, AnimationSink sink, WidgetRect widgetRect, WidgetFactory factory, ContainerWidget root) {
        double value = root.getWidth();
        double width = value;
        // The popup is 3:4 portrait, using the full root width: a width of 600 gives a height of
        // 800. Zoomed assets are used.
        double height = 4D * value / 3D;
        buildPopup(facade, base, sink, widgetRect, factory, root, width, height, true);
    }

    private void layoutFullScreen(ControllerFacade facade, StateBase base, AnimationSink sink, WidgetRect widgetRect, WidgetFactory factory, ContainerWidget root) {
        double width = root.getWidth();
        double height = root.getHeight();
        // The popup fills the whole root and uses the zoomed assets.
        buildPopup(facade, base, sink, widgetRect, factory, root, width, height, true);
    }

    private void layoutScaled(ControllerFacade facade, StateBase base, AnimationSink sink, WidgetRect widgetRect, WidgetFactory factory, ContainerWidget root) {
        double height = root.getWidth();
        // A landscape-shaped popup whose height equals the root width: a width of 600 gives 800 by
        // 600, which applyScale then shows at 600 by 450.
        double width = 4D * height / 3D;
        buildPopup(facade, base, sink, widgetRect, factory, root, width, height, false);
    }

    private void buildPopup(ControllerFacade facade, StateBase base, AnimationSink sink, WidgetRect widgetRect, WidgetFactory factory, ContainerWidget root, double width, double popupHeight, boolean useAlternate) {
        // The backdrop is added first so it draws beneath the popup container. Both the backdrop
        // and the popup container span the whole root.
        Widget darkBackground = factory.createContainerSized(root.getWidth(), root.getHeight());
        root.addChild(darkBackground);
        darkBackground.setId(DARK_BACKGROUND);
        // ARGB colour: black with alpha 0xAA (170 of 255), so the screen behind stays partly
        // visible.
        darkBackground.setBackgroundColor(0xAA000000);
        ContainerWidget popupContainer = factory.createContainerSized(root.getWidth(), root.getHeight(), true);
        root.addChild(popupContainer);
        popupContainer.setId(POPUP_CONTAINER);

        DimensionProvider dimensions = getHost().getDimensionProvider();
        ContainerWidget scaleContainer = factory.createContainerSized(width, popupHeight);
        popupContainer.addChild(scaleContainer);
        scaleContainer.setId(SCALE_CONTAINER);
        scaleContainer.show();
        scaleContainer.hide();

        // When config.visible is false, the popup is shrunk to fit the area between the top and
        // bottom screen insets.
        if(!config.visible) {
            applyScreenInsets(root, dimensions, scaleContainer);
        }

        // The zoomed image is used only for zoomed layouts and only when one is set. When no image
        // name is present, imageHeight stays 0 and the background fills the whole popup.
        String imageName = useAlternate && config.style.zoomedImage != null ? config.style.zoomedImage : config.style.image;
        double imageHeight = 0;
        if(imageName != null){
            IImageViewWidget image = factory.createImage(imageName);
            scaleContainer.addChild(image);
            image.setContentMode(2);
            double aspectRatio = image.getWidth() / image.getHeight();
            // The height keeps the image's natural aspect ratio at full popup width: a 400 by 200
            // image (ratio 2) in an 800-wide popup is 400 high.
            imageHeight = width / aspectRatio;
            image.setSize(width, imageHeight);
        }

        String background = useAlternate && config.style.zoomedBackground != null ? config.style.zoomedBackground : config.style.background;
        IImageViewWidget backgroundWidget = factory.createImage(background);
        scaleContainer.addChild(backgroundWidget);
        backgroundWidget.setContentMode(2);
        // The background fills the space below the image: with a popupHeight of 800 and an image
        // 400 high, it sits at y 400 and is 400 high.
        backgroundWidget.setY(imageHeight);
        backgroundWidget.setSize(width, popupHeight - imageHeight);

        // The overlay is drawn only when it is named and alpha is positive. Alpha is the fraction
        // of the popup height that the overlay rises from the bottom: 0.25 of 800 puts it at y
        // 600.
        if(config.style.overlay != null && config.alpha > 0){
            IImageViewWidget overlayWidget = factory.createImage(config.style.overlay);
            scaleContainer.addChild(overlayWidget);
            overlayWidget.setContentMode(2);
            overlayWidget.setSize(width, width/(overlayWidget.getWidth()/overlayWidget.getHeight()));
            overlayWidget.setY(popupHeight - config.alpha * popupHeight);
        }

        boolean headerVisible = config.mode != null;
        // The padding values are fractions of the popup size. With a width of 800 and left and
        // right padding of 0.05, headerX is 40 and headerWidth is 720.
        double headerX = width * config.style.padding.left;
        double headerY = popupHeight * config.style.padding.top;
        double headerWidth = width - headerX - width * config.style.padding.right;
        double headerHeight = popupHeight * (useAlternate ? config.style.headerHeightZoomed : config.style.headerHeight);
        ContainerWidget header = factory.createContainerSized(headerWidth, headerHeight);
        scaleContainer.addChild(header);
        header.setId(HEADER_CONTAINER);
        header.setPosition(headerX, headerY);
        header.setVisible(headerVisible);

        LayoutMetrics metrics = getContentPadding();

        // The header's height is reserved only when the header is visible and the mode is not
        // TABS_AS_TITLE. In that mode the content starts at headerY. Example: popupHeight 800, top
        // 0.05 (40), header 0.1 (80), insets 18 and 18, bottom 0.05 (40) give 800 - 40 - 80 - 18 -
        // 18 - 40 = 604.
        double contentHeight = popupHeight - headerY - ((headerVisible && config.mode != CellStyles.ColorMode.TABS_AS_TITLE)?headerHeight:0) - metrics.top - metrics.bottom - config.style.padding.bottom * popupHeight;
        double contentWidth = headerWidth - metrics.left - metrics.right;
        ContainerWidget content = factory.createContainerSized(contentWidth, contentHeight);
        scaleContainer.addChild(content);
        content.setId(CONTAINER_CONTENT);
        content.setX(headerX + metrics.left);
        // The y offset must match the header term used in contentHeight, or the content would
        // overrun or fall short of the popup bottom.
        content.setY(headerY + ((headerVisible && config.mode != CellStyles.ColorMode.TABS_AS_TITLE)?headerHeight:0) + metrics.top);

        // The close button is as tall as the header and 1.25 times as wide: a header 80 high gives
        // a button 100 wide.
        double closeWidth = headerHeight * 1.25;
        ContainerWidget button = factory.createContainerSized(closeWidth, headerHeight);
        scaleContainer.addChild(button);
        button.setId(StatePopupBase.BUTTON_CLOSE);
        button.setClipping(true);
        FloatRect insets = (useAlternate && config.style.zoomedCloseInsets != null ? config.style.zoomedCloseInsets : config.style.closeInsets);
        // When no close insets are configured, a default-constructed FloatRect is used.
        if(insets == null){
            insets = new FloatRect();
        }
        // The button is right-aligned inside the right inset: with a right inset of 0.02, a width
        // of 800 and a button 100 wide, x = 0.98 * 800 - 100 = 684.
        button.setX((1.0F - insets.right)*width - closeWidth);
        button.setY(insets.top * popupHeight);
        IImageViewWidget close = factory.createImage("yellow_close");
        button.addChild(close);
        close.setContentMode(2);
        double ratio = close.getWidth() / close.getHeight();
        // The icon is 45% of the header height, and its width follows the icon's aspect ratio.
        double size = headerHeight * 0.45;
        close.setSize(ratio * size, size);
        close.show();
        close.hide();
        // play is called last, once every sibling exists, and receives only the content container
        // for the subclass to fill.
        play(content, facade, base, sink, widgetRect);
    }

    private void applyScreenInsets(BaseWidget root, DimensionProvider dimensions, ContainerWidget scaleContainer) {
        // The scale is the usable fraction of the root height: a root 1000 high with insets of 40
        // at the top and 20 at the bottom gives 0.94. Y then moves up by half the top inset, from
        // its current value.
        double scale = (root.getHeight() - dimensions.getTop() - dimensions.getBottom()) / root.getHeight();
        scaleContainer.setScale(scale, scale);
        scaleContainer.setY(scaleContainer.getY() - dimensions.getTop() / 2.0F);
    }

    /**
     * Same as createTitleLabel.
     */
    protected TextTags addText(Integer id, String locKey) { return createTitleLabel(id, locKey); }

    /**
     * Returns null when the root is not built yet, when no mode is configured or when no header
     * exists. Otherwise it adds a styled label inside the header.
     */
    protected TextTags createTitleLabel(Integer id, String locKey){
        Widget root = getRootWidget();
        if(root == null){
            return null;
        }

        WidgetFactory factory = getFactory();
        if(config.mode == null){
            return null;
        }

        ContainerWidget header = (ContainerWidget) root.findChild(HEADER_CONTAINER);
        Widget button = root.findChild(StatePopupBase.BUTTON_CLOSE);
        if(header == null){
            return null;
        }

        double scale = CellStyles.getScale();
        FloatRect padding = config.mode.getPadding();

        double x = padding.left * scale;
        double y = padding.top * scale;
        // The width leaves room for the close button, or for x again when there is no button: a
        // header 720 wide, a button 100 wide, x of 20 and right padding of 20 give 720 - 100 - 20
        // - 20 = 580.
        double buttonsSize = ((header.getWidth() - (button != null ? button.getWidth() : x) - x) - padding.right * scale);
        double buttonsH = ((header.getHeight() - y) - padding.bottom * scale);

        TextTags buttonWidget = factory.createTextTags();
        header.addChild(buttonWidget);
        if(id != null){
            buttonWidget.setId(id);
        }

        if(locKey != null){
            buttonWidget.setText(locKey);
        }

        buttonWidget.setPosition(x, y);
        buttonWidget.setSize(buttonsSize, buttonsH);
        // Font, weight, colour and alignment all come from config.mode, so title labels follow the
        // popup's colour mode.
        CellStyles.applyStyle(buttonWidget, config.mode.getFontSize(), config.mode.getFontWeight(), config.mode.getColor());
        buttonWidget.setVerticalAlignment(config.mode.getVertical());
        buttonWidget.setAlignment(config.mode.getHorizontal());
        return buttonWidget;
    }

    /** The content insets; most screens override this name, some getLayoutMetrics, which it returns. */
    protected LayoutMetrics getContentPadding() {
        return getLayoutMetrics();
    }

    protected LayoutMetrics getLayoutMetrics(){
        double scale = CellStyles.getScale();
        // The insets are 5.68% of CellStyles.getScale() horizontally and 3% vertically, truncated
        // to int: a scale of 1000 gives 56 and 30, passed as horizontal, vertical, horizontal,
        // vertical.
        double horizontalInset = scale * 0.0568;
        double verticalInset = scale * 0.03;
        return new LayoutMetrics((int)horizontalInset, (int)verticalInset, (int)horizontalInset, (int)verticalInset);
    }
}
