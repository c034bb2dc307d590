/*
 * Builds the bonus claim popup and runs its animations. createView places a full-screen coin glow
 * layer under a popup container whose size follows the intro animation's aspect ratio, scaled down
 * to fit the root's width. Inside the popup sit the range animation, a content container with
 * title, main text, bonus count and claim button, an optional header image chosen by a controller
 * option, and a close button. Widget ids tie the two halves together: queueAction finds the
 * animation widgets, content container and close button by id to play intro, loop, glow or outro,
 * then runs the caller's handler. Subclasses add widgets through addExtras.
 */
package unnamed;

import com.ixledor.gta.app.states.StateGenericBonus;
import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Popup screen for the generic bonus feature.
 */
public class ClaimPopup extends ViewBuilderHelper {
    private static final boolean SHOW_BOUNDS = false;

    // Widget constants
    static final int HEADER_IMAGE = IdGenerator.nextId();
    /**
     * Id of the container holding all text and buttons; queueAction fades it out before the outro.
     */
    private static final int CONTENT_CONTAINER = IdGenerator.nextId();

    @Override
    public Widget createView(Object owner, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect rect) {
        // The intro animation's size sets the popup's aspect ratio below.
        final RangeAnimation popupInAnimation = AnimationLoader.loadGenericBonusAnimation(getStrings());
        final CoinGlowParticles.CoinGlowView coinGlowView = new CoinGlowParticles.CoinGlowView();
        final WidgetFactory f = getWidgetFactory();
        final ContainerWidget root = f.createContainer(owner);

        // Fits the animation's aspect ratio inside a rect two units wide and one unit tall.
        WidgetRect popupBounds = WidgetRect.fitInside(new WidgetRect(0, 0, CellStyles.unit() * 2.0, CellStyles.unit()),
                popupInAnimation.getWidth(), popupInAnimation.getHeight());

        final LabelWidget twistsAnimation = f.createLabelWidget();
        root.addChild(twistsAnimation);
        // The glow layer covers the whole screen, not only the popup.
        twistsAnimation.setBounds(new WidgetRect(0, 0, f.getScreenWidth(), f.getScreenHeight()));
        twistsAnimation.setId(StateGenericBonus.ANIM_TWISTS);
        twistsAnimation.setAnimation(coinGlowView);

        ContainerWidget popup = f.createContainer(popupBounds.width, popupBounds.height);
        root.addChild(popup);
        popup.apply();
        popup.refresh();

        // Scale the popup down when it is wider than the root.
        double popupFit;
        // Example: a root 800 wide and a popup 1000 wide give a scale of 0.8; a popup that already
        // fits keeps scale 1 and is never enlarged.
        if (popupBounds.width > root.getWidth()) {
            popupFit = root.getWidth() / popupBounds.width;
        } else {
            popupFit = 1.0;
        }
        popup.setScale(popupFit, popupFit);
        // Scaled around its centre: the popup's centre is the root's.
        popup.setCenter(root.getCenterX(), root.getCenterY());

        // Children of the popup use its local coordinates, so any offset from fitInside is
        // dropped; from here popupBounds starts at the popup's own origin.
        popupBounds.y = 0;
        popupBounds.x = 0;

        LabelWidget popupAnimation = f.createLabelWidget();
        popup.addChild(popupAnimation);
        popupAnimation.setBounds(popupBounds);
        popupAnimation.setId(StateGenericBonus.ANIM_POPUP_IN);
        popupAnimation.setAnimation(popupInAnimation);

        final ContainerWidget twistsLabelContainer = f.createContainer(popupBounds.width, popupBounds.height);
        popup.addChild(twistsLabelContainer);
        twistsLabelContainer.setId(CONTENT_CONTAINER);
        twistsLabelContainer.setPosition(popupBounds.x, popupBounds.y);

        TextTags label = f.createTextLabel();
        twistsLabelContainer.addChild(label);
        label.setId(StateGenericBonus.LABEL_TITLE);
        CellStyles.applyTextStyle(label, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
        // The title is 65% of the popup width and centred, so its left edge lands at 0.5w - 0.325w
        // = 0.175w; its height is one line of text.
        double labelWidth = popupBounds.width * 0.65;
        label.setBounds(new WidgetRect(popupBounds.width / 2.0 - labelWidth / 2.0, popupBounds.height * 0.175,
                labelWidth, label.getTextHeight()));
        label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label.apply();

        final TextTags text = f.createTextLabel();
        twistsLabelContainer.addChild(text);
        text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        text.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        text.setId(StateGenericBonus.LABEL_MAIN_TEXT);
        // The main text starts under the title at the title's left edge, is 90% of the title's
        // width and 22.5% of the popup height tall.
        text.setBounds(new WidgetRect(label.getX(), label.getBottom(), label.getWidth() * 0.9, popupBounds.height * 0.225));

        // Any String value of this option, whatever its content, selects the smaller normal-weight
        // text; a missing or non-String value keeps large bold.
        if (controller.getOption("propertyScaleDownSmallerDescription") instanceof String)
            CellStyles.applyTextStyle(text, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
        else
            CellStyles.applyTextStyle(text, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        text.apply();

        // The bonus count is drawn with glyphs from the named font spec.
        final EditableLabelWidget twists = f.createEditableLabel(new GlyphMap(getStrings(), "fontspec_orange.json"));
        twistsLabelContainer.addChild(twists);
        twists.setId(StateGenericBonus.LABEL_TWISTS);
        // The count is 58% wide and centred, its top at half the popup height, 20% of that height
        // tall, with a font size of 6% of it, e.g. 30 for a 500-tall popup.
        double twistsWidth = popupBounds.width * 0.58;
        twists.setBounds(new WidgetRect(popupBounds.width / 2.0 - twistsWidth / 2.0, popupBounds.height * 0.5,
                twistsWidth, popupBounds.height * 0.2));
        twists.apply();
        twists.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        twists.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        twists.setFontSize((float) (popupBounds.height * 0.06f));
        // Redraws the text after the font size change.
        twists.refreshText();

        ButtonApi claimButton = f.createButton();
        twistsLabelContainer.addChild(claimButton);
        CellStyles.applyButtonStyle(claimButton, 11);
        double buttonWidth = popupBounds.width * 0.3;
        // The button is 30% wide and centred, so x = 0.35w; its top sits 5% of the popup height
        // below the count, so the count must be laid out first.
        double buttonX = (popupBounds.width - buttonWidth) / 2.0;
        double twistsBottom = twists.getBottom();
        claimButton.setPosition(buttonX, popupBounds.height * 0.05 + twistsBottom);
        claimButton.setWidth(buttonWidth);
        claimButton.apply();
        claimButton.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        claimButton.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        claimButton.setId(StateGenericBonus.BUTTON_CLAIM);

        // Title and main text get default init frames; the count scales in from twice its size,
        // the button grows from zero.
        FrameBuilder.addInitFramesDefault(sink, new int[] {StateGenericBonus.LABEL_TITLE, StateGenericBonus.LABEL_MAIN_TEXT}, 20);
        FrameBuilder.addVisibleFrames(sink, new int[] {StateGenericBonus.LABEL_TWISTS}, 0,
                AnimationType.SCALE_TWO_TO_ONE);
        FrameBuilder.addVisibleFrames(sink, new int[] {StateGenericBonus.BUTTON_CLAIM}, 0,
                AnimationType.SCALE_ZERO_TO_ONE);

        // The header image is added only when the option is a String, which is used as the image
        // name.
        Object imageValue = controller.getOption("propertyImageHeader");
        if (imageValue instanceof String) {
            String url = (String) imageValue;
            addHeaderImage(f, twistsLabelContainer, popupAnimation, sink, url);
        }

        // The close button belongs to the popup, not the content container, so queueAction fades
        // it on its own.
        addCloseButton(f, popup);

        addExtras(twistsLabelContainer, sink, popupBounds);

        return root;
    }

    /**
     * Returns true when an animation was started for animationId and false otherwise: no root, a
     * missing widget, another animation type or an unhandled id. handler may be null.
     */
    @Override
    public boolean queueAction(int animationId, final Runnable handler) {
        final Widget root = getRootWidget();
        if (root == null)
            return false;

        Widget popupWidget;
        Animation animation = null;
        if (animationId == StateGenericBonus.ANIM_POPUP_IN || animationId == StateGenericBonus.ANIM_TWISTS) {
            popupWidget = root.findChild(animationId);
            if (popupWidget instanceof LabelWidget)
                animation = ((LabelWidget)popupWidget).getActiveAnimation();

            if (animation instanceof RangeAnimation) {
                final RangeAnimation popupInAnimation = (RangeAnimation)animation;

                // The intro plays first, then the loop starts; the handler runs when the intro
                // ends, right after the loop begins.
                popupInAnimation.playIntro(new Runnable() {
                    @Override public void run() {
                        popupInAnimation.playLoop();
                        if (handler != null)
                            handler.run();
                    }
                });
                return true;
            } else if (animation instanceof CoinGlowParticles.CoinGlowView) {
                ((CoinGlowParticles.CoinGlowView)animation).launch();
                if (handler != null)
                    handler.run();
                return true;
            }
        } else if (animationId == StateGenericBonus.ANIM_POPUP_OUT) {
            // The outro reuses the intro widget's animation and also needs the content container.
            popupWidget = root.findChild(StateGenericBonus.ANIM_POPUP_IN);
            final Widget content = root.findChild(CONTENT_CONTAINER);
            final Widget closeButton = root.findChild(StateGenericBonus.BUTTON_PANIK_CLOSE);

            if (popupWidget instanceof LabelWidget)
                animation = ((LabelWidget)popupWidget).getActiveAnimation();

            if (animation instanceof RangeAnimation && content != null) {
                final RangeAnimation popupOutAnimation = (RangeAnimation)animation;

                // The fades and outro run from a runnable posted to the host input queue, not
                // within this call.
                getHost().getInput().post(new Runnable() {
                    @Override public void run() {
                        // The close button fades only when present and visible; the content always
                        // fades, both over 0.2.
                        if (closeButton != null && closeButton.isVisible())
                            closeButton.fade(0.2f, false);
                        content.fade(0.2f, false);

                        popupOutAnimation.playOutro(new Runnable() {
                            @Override public void run() {
                                if (handler != null)
                                    handler.run();
                            }
                        });
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Scales the image to 45% of the animation width, keeping its aspect ratio: a 200x100 image
     * under a 1000-wide animation becomes 450x225. It is centred horizontally at 13% of the
     * container's height.
     */
    private void addHeaderImage(WidgetFactory f, ContainerWidget twistsLabelContainer,
                                LabelWidget popupAnimation, AnimationSink sink,
                                String name) {
        IImageViewWidget image = f.createImage(name);
        twistsLabelContainer.addChild(image);
        image.setId(HEADER_IMAGE);
        double imageWidth = image.getWidth();
        image.setSize(popupAnimation.getWidth() * 0.45,
                popupAnimation.getWidth() * 0.45 / imageWidth * image.getHeight());
        image.setAlignedPosition(twistsLabelContainer.getCenterX(), twistsLabelContainer.getHeight() * 0.13, 35);
        image.apply();

        TextTags title = (TextTags)twistsLabelContainer.findChild(StateGenericBonus.LABEL_TITLE);
        TextTags text = (TextTags)twistsLabelContainer.findChild(StateGenericBonus.LABEL_MAIN_TEXT);
        EditableLabelWidget twists = (EditableLabelWidget)twistsLabelContainer.findChild(StateGenericBonus.LABEL_TWISTS);
        // The layout is adjusted only when all three widgets exist: the title's bottom moves onto
        // the image's bottom, and the main text spans from the title's bottom to the count's top.
        if (title != null && text != null && twists != null) {
            title.setY(image.getBottom() - title.getTextHeight());
            text.setHeight(text.getHeight() * 0.7);
            text.setY(title.getBottom());
            text.setHeight(twists.getY() - title.getBottom());
            // The title lies on the image's lower edge: it is drawn over the image.
            title.setZIndex(1);
        }
        FrameBuilder.addInitFramesDefault(sink, new int[] {HEADER_IMAGE}, 20);
    }

    /**
     * Wraps the close image in a container of the image's size, placed at 82% of the popup's width
     * and 16% down; the container carries the id queueAction uses to fade it.
     */
    private void addCloseButton(WidgetFactory f, ContainerWidget popup) {
        final IImageViewWidget closeImage = f.createImage("popup_close_button");

        ContainerWidget container = f.createContainer(closeImage.getSize().width, closeImage.getSize().height);
        popup.addChild(container);
        container.setId(StateGenericBonus.BUTTON_PANIK_CLOSE);
        container.setEnabled(true);
        container.setX(popup.getWidth() * 0.82);
        container.setY(popup.getHeight() * 0.16);

        container.addChild(closeImage);

        closeImage.setContentMode(2);
        closeImage.apply();
        closeImage.refresh();
    }

    /**
     * Hook called last in createView. bounds are local to the popup with origin 0,0, and content
     * is the container that fades before the outro.
     */
    protected void addExtras(ContainerWidget content, AnimationSink sink, WidgetRect bounds) {
        // Nothing for the baseclass
    }
}
