/*
 * Builds a centred popup view in three nested containers: a root with a background colour, an
 * inner container that the fade controller targets, and a content container holding a background
 * image, an optional header image and a close button. When isAnimated returns true, createView
 * first calls play and setVolume on the SoundPlayer from getPlatformBridge. It then lays out the
 * fixed widgets and passes the content container and the popup image bounds to play so subclasses
 * can add their own content. addTitle depends on the bounds field and the CONTAINER_CONTENT id
 * that createView sets, so it must run after createView. The protected hooks let subclasses change
 * images, header scale, close button position and whether the sound is played.
 */
package unnamed;

import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.widgets.IImageViewWidget;

public abstract class AnimatedPopupBase extends ViewBuilderHelper implements EntranceAnimation {

    private static final boolean SHOW_BOUNDS = false;

    private SoundPlayer animation;
    private int animationType;

    public static class PopupTypes {
        public static final int NOTIFICATION = IdGenerator.nextId();
    }

    private static final int CONTAINER_CONTENT = IdGenerator.nextId();
    /**
     * the id related to the animated container
     */
    private static final int ANIMATED_CONTENT = IdGenerator.nextId();
    public static final int HEADER_IMAGE = IdGenerator.nextId();

    private WidgetRect bounds;


    public AnimatedPopupBase() {
        // The controller is built with ANIMATED_CONTENT, and createView later assigns that id to
        // the inner container, not to the root.
        setController(new FadeViewVisibility(this, ANIMATED_CONTENT));
    }


    @Override
    public Widget createView(Object _screenParams, ControllerFacade _controller, StateBase state, AnimationSink animationSink, WidgetRect geometry) {


        if (isAnimated()) {
            animation = getScreen().getPlatformBridge();
            // The NOTIFICATION id is used as the animation type for both play and setVolume.
            animationType = PopupTypes.NOTIFICATION;
            animation.play(animationType);
            animation.setVolume(animationType, 1, 0);
        }

        WidgetFactory factory = getWidgetFactory();
        ContainerWidget container = factory.createRootContainer(_screenParams);
        setRootWidget(container);
        double width = container.getWidth();
        double height = container.getHeight();
        container.setBackgroundColor(Integer.MIN_VALUE);

        ContainerWidget contentAnimationContainer = factory.createContainer(width, height);
        container.addChild(contentAnimationContainer);
        contentAnimationContainer.setId(ANIMATED_CONTENT);

        IImageViewWidget popup = factory.createImage(getBackgroundImageKey());

        DSize size = popup.getPlaceholderImage();
        double w = size.width;
        double h = size.height;

        // The image gets a fixed height of 0.6 base units, and its width keeps the placeholder's
        // aspect ratio. For example, a 400x200 placeholder with a base unit of 1000 gives 600 high
        // and 1200 wide, so the content container becomes 1320 wide.
        double imageH = CellStyles.getBaseUnit() * 0.6;
        double imageW = (w / h) * imageH;

        popup.setSize(imageW, imageH);

        ContainerWidget content = factory.createContainer(imageW * 1.1, height);

        contentAnimationContainer.addChild(content);
        content.centerHorizontally();
        content.setId(CONTAINER_CONTENT);

        content.addChild(popup);
        double contentWidth = content.getWidth();
        popup.setPosition(contentWidth / 2, content.getHeight() / 2, 35);

        // The bounds are read after positioning, so the header, the close button and addTitle all
        // place themselves relative to the image's final rectangle.
        bounds = popup.getBounds();

        String headerImageKey = getHeaderImageKey();
        if (headerImageKey != null) {
            IImageViewWidget header = factory.createImage(headerImageKey);
            content.addChild(header);
            double headerW = header.getWidth();
            double headerH = header.getHeight();
            double headerWH = headerW / headerH;
            // The header height is 37% of the popup image height times getHeaderScale, and its
            // width keeps the header image's own aspect ratio.
            double hheaderH = imageH * 0.37 * getHeaderScale();
            double hheaderW = headerWH * hheaderH;
            header.setSize(hheaderW, hheaderH);
            header.setPosition(
                    contentWidth / 2,
                    bounds.y + bounds.height * 0.02,
                    35
            );
            header.setId(HEADER_IMAGE);
        }

        IImageViewWidget button = factory.createImage("popup_close_button");
        button.setSize(CellStyles.getBaseUnit() * 0.12, CellStyles.getBaseUnit() * 0.12);
        content.addChild(button);
        // The close button sits at getCloseButtonXFactor of the popup width and 11% down its
        // height. It is hidden while state.openChallengesInformation() is true.
        button.setPosition(
                bounds.x + bounds.width * getCloseButtonXFactor(),
                bounds.y + bounds.height * 0.11,
                35);
        button.setId(StatePopupBase.BUTTON_CLOSE);
        button.setVisible(!state.openChallengesInformation());

        // The fixed widgets and bounds already exist here, so subclass code in play can look them
        // up by id.
        play(content, _controller, state, animationSink, bounds);

        // The content is only ever shrunk, never enlarged. For example, content 1320 wide in a
        // root 1000 wide gets a uniform scale of about 0.758.
        if (contentWidth > width) {
            double factor = width / contentWidth;
            content.setScale(factor, factor);
        }

        return container;
    }

    protected TextTags createTitle(int titleId) { return addTitle(titleId); }

    /**
     * Returns null when the content container is not found. The title is 90% of the popup width
     * and 20% of its height, with its top at bounds.yAt(0.15).
     */
    protected TextTags addTitle(int titleId) {
        ContainerWidget content = (ContainerWidget) getRootWidget().findById(CONTAINER_CONTENT);
        if (content != null) {
            final TextTags title = getWidgetFactory().createTextTags();
            content.addChild(title);
            title.setSize(bounds.width * .9, bounds.height * .2);
            title.setY(bounds.yAt(0.15));
            title.centerHorizontally();
            title.setId(titleId);
            CellStyles.applyTextStyle(title, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
            title.setTextAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
            title.setTextFlags(32);
            return title;
        }
        return null;
    }


    protected boolean isAnimated() {
        return true;
    }

    protected String getHeaderImageKey() {
        return null;
    }

    protected String getBackgroundImageKey() {
        return "popup_small_bg";
    }

    protected double getHeaderScale() {
        return 1.0;
    }

    protected double getCloseButtonXFactor() {
        return 0.98;
    }

}
