package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Creates each widget kind behind an interface. It also measures text, images and views and
 * reports the screen size.
 */
public interface WidgetFactory {
    IImageViewWidget createBlankWidget(boolean flag);

    IImageViewWidget createImageWidget(String imgName);

    ContainerWidget groupWidgets(Widget... widgets);

    Widget createWidthWidget(double requestedWidth);

    EditableLabelWidget createEventWidget(GlyphMap glyphMap);

    ContainerWidget createPanel(double width, double height);

    ContainerWidget createPanelWithFlag(double width, double height, boolean z);

    Widget createRootWidget();

    /**
     * Returns a FlowLayoutApi, whose cell size must be set before layout.
     */
    FlowLayoutApi createSpecContainer(Orientation orientation);

    ContainerWidget wrapViewGroup(Object view);

    AnimatedWidget createSizedWidget(WidgetRect bounds);

    /**
     * The item factory is passed as a class, not an instance.
     */
    ListWidget createSizedTypedWidget(int width, int height, Class<? extends ItemFactory> layoutFactory);

    ListWidget createTypedWidget(int gravity, Orientation orientation, Class<? extends ItemFactory> layoutFactory);

    ScrollPanelWidget createScrollWidget(boolean enableAbsoluteScrolling);

    SliderWidget createPagerWidget(int defaultPage);

    Widget createTaggedWidget(int tag);

    ContainerWidget createLayoutWidget(Object params);

    AnchoredWidget createSpecWidget(Orientation orientation);

    /**
     * The result takes per-icon calls addressed by index.
     */
    GameIconApi createGridWidget(int t1, int t2);

    TextWidget createTextWidget();

    LabelWidget createLabelWidget();

    TextFieldWidget createTextFieldWidget();

    void playSound(String path);

    TransitionWidget createSlotWidget(ProductDetails gameDisplaySettings);

    ProgressWidget createAnimWidget();

    ProgressWidget createSpinnerWidget();

    ButtonStyleWidget createProgressWidget();

    EmptyWidget createEmptyWidget();

    DSize getImageSize(String group);

    DSize measureText(String text, String font, double maxWidth);

    /**
     * Takes Object, like Widget.getView, so no Android type appears in this interface.
     */
    DSize measureView(Object view);

    /**
     * Screen sizes are ints, while widget geometry elsewhere is double.
     */
    int getScreenWidth();

    int getScreenHeight();

    ButtonWidget2 createButtonWidget();

    ImageWidget createCheckBox();

    TextTags createTextTags();

    String resolveString(String key);
}
