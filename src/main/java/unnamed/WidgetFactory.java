/*
 * Creates every kind of widget and answers measuring and lookup questions: image, text and view
 * sizes, screen size, localized strings and sound playback. Each abstract create method builds one
 * kind. The defaults are alternative names that each forward to one abstract method, and several
 * share a name as overloads that lead to unrelated kinds. evictImage is the one default that works
 * directly, on ActivityDrawableCache.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public interface WidgetFactory {
    /**
     * createImage(boolean), createImageView(boolean), createBlankImage, createEmptyImage and
     * createPlaceholderImage all come here with the flag unchanged.
     */
    IImageViewWidget createBlankWidget(boolean flag);

    /**
     * createImage, createImageView and getImageWidget with a name all come here.
     */
    IImageViewWidget createImageWidget(String imgName);

    /**
     * createGroup passes its widgets through as the varargs array.
     */
    ContainerWidget groupWidgets(Widget... widgets);

    Widget createWidthWidget(double requestedWidth);

    EditableLabelWidget createEventWidget(GlyphMap glyphMap);

    /**
     * createContainer, createContainerSized, createSizedContainer and createBox with two sizes
     * come here; with a third, animated flag, createContainer and createContainerSized go to
     * createPanelWithFlag.
     */
    ContainerWidget createPanel(double width, double height);

    ContainerWidget createPanelWithFlag(double width, double height, boolean animated);

    Widget createRootWidget();

    /**
     * createFlowLayout and createGridPanel both return this FlowLayoutApi, which FlowLayoutWidget
     * implements.
     */
    FlowLayoutApi createSpecContainer(Orientation orientation);

    /**
     * wrapView and getContainer(Object) come here; this getContainer is unrelated to
     * BaseWidget.getContainer(), which returns an id.
     */
    ContainerWidget wrapViewGroup(Object view);

    AnimatedWidget createSizedWidget(WidgetRect bounds);

    /**
     * createList(int, int, Class) and its aliases createListItems and createListIn arrive here,
     * with id as width and hostId as height.
     */
    ListWidget createSizedTypedWidget(int width, int height, Class<? extends ItemFactory> layoutFactory);

    /**
     * createList(int, Orientation, Class) arrives here with its id as the gravity argument.
     */
    ListWidget createTypedWidget(int gravity, Orientation orientation, Class<? extends ItemFactory> layoutFactory);

    ScrollPanelWidget createScrollWidget(boolean enableAbsoluteScrolling);

    SliderWidget createPagerWidget(int defaultPage);

    /**
     * createColorRect and createColorWidget pass the colour as the tag argument.
     */
    Widget createTaggedWidget(int tag);

    /**
     * createContainer(Object), createRootContainer, createRoot and createWidget(Object) all come
     * here.
     */
    ContainerWidget createLayoutWidget(Object params);

    /**
     * createAnchored, createLayout, createLinearLayout, createRow and createPanel(Orientation) all
     * return this AnchoredWidget.
     */
    AnchoredWidget createSpecWidget(Orientation orientation);

    /**
     * createWidget(int, int) comes here.
     */
    GameIconApi createGridWidget(int t1, int t2);

    TextWidget createTextWidget();

    LabelWidget createLabelWidget();

    TextFieldWidget createTextFieldWidget();

    void playSound(String path);

    /**
     * createGameWebview comes here.
     */
    TransitionWidget createSlotWidget(ProductDetails gameDisplaySettings);

    /**
     * No default alias reaches createAnimWidget; createProgress and createWidget() go to
     * createSpinnerWidget instead.
     */
    ProgressWidget createAnimWidget();

    ProgressWidget createSpinnerWidget();

    /**
     * createButtonStyle and createProgressBar both come here and return a ButtonStyleWidget.
     */
    ButtonStyleWidget createProgressWidget();

    EmptyWidget createEmptyWidget();

    /**
     * getFrameSize and getSkinSize are this lookup.
     */
    DSize getImageSize(String group);

    DSize measureText(String text, String font, double maxWidth);

    /**
     * getSize(Object) and getViewSize come here.
     */
    DSize measureView(Object view);

    /**
     * getDefaultWidth and getReferenceWidth return the screen width; getDefaultHeight returns the
     * screen height.
     */
    int getScreenWidth();

    int getScreenHeight();

    ButtonApi createButtonWidget();

    ImageWidget createCheckBox();

    /**
     * Seven aliases return this TextTags, among them createLabel and createTextView;
     * createLabelWidget and its aliases createAnimation and createFileWidget return a LabelWidget
     * instead.
     */
    TextTags createTextTags();

    /**
     * localize comes here.
     */
    String resolveString(String key);

    // The names callers use; each calls the one method above that builds that kind of widget.

    default IImageViewWidget createImage(String imgName) { return createImageWidget(imgName); }
    default IImageViewWidget createImageView(String imgName) { return createImageWidget(imgName); }
    default IImageViewWidget getImageWidget(String imgName) { return createImageWidget(imgName); }
    default IImageViewWidget createImage(boolean flag) { return createBlankWidget(flag); }
    default IImageViewWidget createImageView(boolean flag) { return createBlankWidget(flag); }
    default IImageViewWidget createBlankImage(boolean flag) { return createBlankWidget(flag); }
    default IImageViewWidget createEmptyImage(boolean flag) { return createBlankWidget(flag); }
    default IImageViewWidget createPlaceholderImage(boolean flag) { return createBlankWidget(flag); }

    default ContainerWidget createContainer(double width, double height) { return createPanel(width, height); }
    default ContainerWidget createContainerSized(double width, double height) { return createPanel(width, height); }
    default ContainerWidget createSizedContainer(double width, double height) { return createPanel(width, height); }
    default ContainerWidget createBox(double width, double height) { return createPanel(width, height); }
    default ContainerWidget createContainer(double width, double height, boolean animated) { return createPanelWithFlag(width, height, animated); }
    default ContainerWidget createContainerSized(double width, double height, boolean animated) { return createPanelWithFlag(width, height, animated); }

    /** A new container laid into the given parent view. */
    default ContainerWidget createContainer(Object params) { return createLayoutWidget(params); }
    default ContainerWidget createRootContainer(Object params) { return createLayoutWidget(params); }
    default ContainerWidget createRoot(Object params) { return createLayoutWidget(params); }
    default ContainerWidget createWidget(Object params) { return createLayoutWidget(params); }
    /** The given view group itself as a container. */
    default ContainerWidget wrapView(Object view) { return wrapViewGroup(view); }
    default ContainerWidget getContainer(Object view) { return wrapViewGroup(view); }
    default ContainerWidget createGroup(Widget... widgets) { return groupWidgets(widgets); }
    default Widget createColorRect(int color) { return createTaggedWidget(color); }
    default Widget createColorWidget(int color) { return createTaggedWidget(color); }

    default AnchoredWidget createAnchored(Orientation orientation) { return createSpecWidget(orientation); }
    default AnchoredWidget createLayout(Orientation orientation) { return createSpecWidget(orientation); }
    default AnchoredWidget createLinearLayout(Orientation orientation) { return createSpecWidget(orientation); }
    default AnchoredWidget createRow(Orientation orientation) { return createSpecWidget(orientation); }
    default FlowLayoutApi createFlowLayout(Orientation orientation) { return createSpecContainer(orientation); }
    default FlowLayoutApi createGridPanel(Orientation orientation) { return createSpecContainer(orientation); }

    /**
     * createScrollPanel, createScrollView and createScroll pass the flag unchanged.
     */
    default ScrollPanelWidget createScrollPanel(boolean enableAbsoluteScrolling) { return createScrollWidget(enableAbsoluteScrolling); }
    default ScrollPanelWidget createScrollView(boolean enableAbsoluteScrolling) { return createScrollWidget(enableAbsoluteScrolling); }
    default ScrollPanelWidget createScroll(boolean enableAbsoluteScrolling) { return createScrollWidget(enableAbsoluteScrolling); }
    default SliderWidget createSlider(int defaultPage) { return createPagerWidget(defaultPage); }
    default ListWidget createList(int id, Orientation orientation, Class<? extends ItemFactory> layoutFactory) { return createTypedWidget(id, orientation, layoutFactory); }

    /** A list that puts its item views into the container whose id is hostId. */
    default ListWidget createList(int id, int hostId, Class<? extends ItemFactory> layoutFactory) { return createSizedTypedWidget(id, hostId, layoutFactory); }

    /**
     * Shares its name with createPanel(double, double) but returns a different kind: an
     * AnchoredWidget from createSpecWidget.
     */
    default AnchoredWidget createPanel(Orientation orientation) { return createSpecWidget(orientation); }

    /**
     * These two go through createList(int, int, Class), so they reach createSizedTypedWidget.
     */
    default ListWidget createListItems(int id, int hostId, Class<? extends ItemFactory> layoutFactory) { return createList(id, hostId, layoutFactory); }

    default ListWidget createListIn(int id, int hostId, Class<? extends ItemFactory> layoutFactory) { return createList(id, hostId, layoutFactory); }

    /**
     * createButton, createText, createTextField and createInputField are single-step aliases.
     */
    default ButtonApi createButton() { return createButtonWidget(); }
    default TextWidget createText() { return createTextWidget(); }
    default TextTags createLabel() { return createTextTags(); }
    default TextTags createTags() { return createTextTags(); }
    default TextTags createTextTag() { return createTextTags(); }
    default TextTags createTextLabel() { return createTextTags(); }
    default TextTags createTaggedLabel() { return createTextTags(); }
    default TextTags createRichLabel() { return createTextTags(); }
    default TextTags createTextView() { return createTextTags(); }
    default TextFieldWidget createTextField() { return createTextFieldWidget(); }
    default TextFieldWidget createInputField() { return createTextFieldWidget(); }
    /**
     * createToggle and createCheckbox (lower-case b) both reach createCheckBox.
     */
    default ImageWidget createToggle() { return createCheckBox(); }
    default ImageWidget createCheckbox() { return createCheckBox(); }
    default TransitionWidget createGameWebview(ProductDetails game) { return createSlotWidget(game); }
    /**
     * createEditableLabel passes the glyph map to createEventWidget.
     */
    default EditableLabelWidget createEditableLabel(GlyphMap glyphMap) { return createEventWidget(glyphMap); }

    default LabelWidget createAnimation() { return createLabelWidget(); }
    default LabelWidget createFileWidget() { return createLabelWidget(); }
    default ButtonStyleWidget createButtonStyle() { return createProgressWidget(); }
    default ButtonStyleWidget createProgressBar() { return createProgressWidget(); }
    default ProgressWidget createProgress() { return createSpinnerWidget(); }
    /** A busy spinner. */
    default ProgressWidget createWidget() { return createSpinnerWidget(); }
    default EmptyWidget createEmpty() { return createEmptyWidget(); }
    /**
     * The three createWidget overloads lead to three kinds: an Object gives a container, no
     * argument gives a spinner, and two ints give a GameIconApi.
     */
    default GameIconApi createWidget(int t1, int t2) { return createGridWidget(t1, t2); }
    default AnimatedWidget createAnimated(WidgetRect bounds) { return createSizedWidget(bounds); }

    default DSize getFrameSize(String group) { return getImageSize(group); }
    default DSize getSkinSize(String group) { return getImageSize(group); }
    default DSize getSize(Object view) { return measureView(view); }
    default DSize getViewSize(Object view) { return measureView(view); }
    default int getDefaultWidth() { return getScreenWidth(); }
    default int getDefaultHeight() { return getScreenHeight(); }
    default int getReferenceWidth() { return getScreenWidth(); }
    default String localize(String key) { return resolveString(key); }
    /**
     * Removes the named drawable from the same cache that ImageViewWidget loads named images
     * through and evicts from in clearImage.
     */
    default void evictImage(String path) { ActivityDrawableCache.getInstance().evictDrawable(path); }
}
