/*
 * Base contract for the widgets: position and size, visibility, alpha, tag, parent and children,
 * disposal, animations, and placement relative to other widgets or an aligned point. The abstract
 * methods carry the behaviour; most defaults are alternative names forwarding to one of them, so
 * one call appears under many names. A few defaults work directly: setZIndex, setMinSize and
 * setBorderColor change the native view when getView() returns an Android View, attachButton
 * places a button and lays this widget beside it, and the four-argument animateAlpha jumps
 * straight to its end value.
 */
package unnamed;

import java.util.List;

public interface Widget {
    /**
     * Easing curve for animateRotation.
     */
    enum Easing {
        LINEAR,
        EASE_IN_OUT
    }

    void setX(double x);

    void setY(double y);

    void setPosition(double x, double y);

    void setSize(double width, double height);

    void setBounds(WidgetRect bounds);

    /**
     * The tag is also the id: setId, setKey, setTextKey and setZOrder write it, and getId reads
     * it.
     */
    void setTag(int tag);

    void setSize(DSize size);

    void setRotation(float degrees);

    void setVisible2(boolean cmd);

    void setParent(Widget parent);

    void setAlpha(float alpha);

    void setScale(double scaleX, double scaleY);

    /**
     * setWidth and setHeight end here, and FlowLayoutHelper resizes containers through these two
     * calls.
     */
    void setWidthValue(double width);

    void setHeightValue(double height);

    /**
     * setClickable and setInteractive end here.
     */
    void setClickable2(boolean enabled);

    void setEnabled(boolean enabled);

    void setSelected(boolean selected);

    boolean isVisible();

    int getTag();

    double getX();

    double getY();

    double getCenterY();

    double getCenterX();

    double getWidth();

    double getHeight();

    double getRight();

    double getBottom();

    /**
     * Left and top are the same as x and y.
     */
    default double getLeft() { return getX(); }

    default double getTop() { return getY(); }

    Widget getParent();

    /**
     * setFrame, setRect and getFrame are setBounds and getBounds; getLocalBounds instead reports
     * the size at (0, 0).
     */
    WidgetRect getBounds();

    DSize getSize();

    Object getView();

    void dispose();

    void destroy();

    default void onAttach() { }

    /**
     * Detaching, release() and reset() all end in destroy(); a widget that must survive being
     * detached needs to override onDetach.
     */
    default void onDetach() { destroy(); }

    default void release() { destroy(); }

    default Object getNativeView() { return getView(); }

    /**
     * The defaults layout, attach, pack, refresh, updateLayout, requestLayout, invalidate, apply,
     * applyLayout and finish all end here; FlowLayoutHelper calls it after placing children.
     */
    void onLayoutDone();

    void removeFromParent();

    void fade(float alpha, boolean reset);

    /**
     * setOverlay and the two-argument animateScale call fadeIn; the two-argument animateAlpha
     * calls fadeOut.
     */
    void fadeIn(float alpha, Runnable onCompleted);

    void animateScaleX(float startScale, float endScale, float duration, final Runnable callback);

    void fadeOut(float alpha, Runnable onCompleted);

    void animateTranslationY(float value, float startY, float duration, Runnable onCompleted);

    void animateTranslationX(float toX, float delay, float duration, Runnable completion);

    void pulse(float maxScale);

    void animateRotation(float from, float to, float duration, Easing easing);

    void animateScale(float startScale, float endScale, float duration, Runnable onCompleted);

    /** Animates the alpha from one value to another; a widget without a view sets the end value at once. */
    default void animateAlpha(float seconds, float fromAlpha, float toAlpha, Runnable onCompleted) {
        // Ignores seconds and fromAlpha; onCompleted, which may be null, runs before the method
        // returns.
        setAlpha(toAlpha);
        if (onCompleted != null) onCompleted.run();
    }

    void animateSize(float startWidth, float endWidth, float startHeight, float endHeight, float duration, final Runnable onCompleted);

    void animateX(float toX, float durationMillis, Runnable onCompleted);

    void animateY(float fromY, float toY, int durationMillis);

    void animateYAndHeight(float fromY, float toY, int durationMillis, Runnable onCompleted);

    /**
     * show() calls this and hide() calls centerVertically; centerInParent calls both.
     */
    void centerHorizontally();

    void centerVertically();

    void setPadding2(double left, double top, double right, double bottom);

    void setBackgroundColor2(int color);

    void setAlignment2(double w, double h, int alignment);

    void alignAbove(Widget other, double margin, boolean invert);

    void alignBottomOf(Widget other, double margin, boolean invert);

    void alignBelow(Widget other, double margin, boolean invert);

    void alignRightOf(Widget other, double margin, boolean invert);

    void alignLeftOf(Widget other, double margin, boolean invert);

    void alignBottom(double margin);

    void alignRight(double margin);

    List<Widget> getChildren();

    <T extends Widget> List<T> findChildrenOfType(Class<T> filter);

    Widget findChildById(int id);

    // The names callers use, each calling the one method that does it.
    default void setId(int id) { setTag(id); }

    default int getId() { return getTag(); }

    default void setKey(int id) { setTag(id); }

    default void setTextKey(int id) { setTag(id); }

    default void setVisible(boolean visible) { setVisible2(visible); }

    /**
     * The builders' name for {@link #centerHorizontally()}: they call it after sizing a widget (titles, buttons,
     * the popup's scale container), alone or paired with {@link #hide()}, never to change visibility.
     */
    default void show() { centerHorizontally(); }

    default void setShown(boolean visible) { setVisible2(visible); }

    /** The builders' name for {@link #centerVertically()} (see {@link #show()}). */
    default void hide() { centerVertically(); }

    default void setClickable(boolean clickable) { setClickable2(clickable); }

    default void setInteractive(boolean clickable) { setClickable2(clickable); }

    default void setWidth(double width) { setWidthValue(width); }

    /**
     * Moves the widget; FlowLayoutApi overrides setOffset to set its cell size instead.
     */
    default void setOffset(double x, double y) { setPosition(x, y); }

    default void setLocation(double x, double y) { setPosition(x, y); }

    /**
     * offsetY and setOffsetY set y to the value; they do not add to it.
     */
    default void offsetY(double y) { setY(y); }

    default void setOffsetY(double y) { setY(y); }

    default void setTop(double y) { setY(y); }

    default void setLeft(double x) { setX(x); }

    default void setHeight(double height) { setHeightValue(height); }

    default void setBackgroundColor(int color) { setBackgroundColor2(color); }

    /**
     * One value pads all four sides: setPadding(8) is setPadding2(8, 8, 8, 8).
     */
    default void setPadding(double padding) { setPadding2(padding, padding, padding, padding); }

    default void setPadding(double left, double top, double right, double bottom) { setPadding2(left, top, right, bottom); }

    /**
     * A uniform scale on both axes.
     */
    default void setScale(double scale) { setScale(scale, scale); }

    default void setFrame(WidgetRect bounds) { setBounds(bounds); }

    default WidgetRect getFrame() { return getBounds(); }

    default void setRightOffset(double margin) { alignRight(margin); }

    default void setRightMargin(double margin) { alignRight(margin); }

    /**
     * alignAt and the three-argument alignTo, setPosition, setSize, setAnchor, placeAt and the
     * aligned or anchored setters below forward x, y and alignment unchanged to setAlignment2;
     * setSize with an alignment does not reach either two-size setSize.
     */
    default void alignAt(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    /** Puts the widget's centre at the given point. */
    /** Fades the widget in over the given seconds. */
    default void setOverlay(float seconds, Runnable onCompleted) { fadeIn(seconds, onCompleted); }

    /**
     * 35 is 0x23, the value of Alignment.ALIGN_CENTER_HORIZONTAL_VERTICAL (0x03 | 0x20).
     */
    default void setCenter(double x, double y) { setAlignment2(x, y, 35); }

    /**
     * addChildWithMargin does not add a child; like alignBelow, it places this widget below the
     * other.
     */
    default void addChildWithMargin(Widget other, double margin, boolean keepWidth) { alignBelow(other, margin, keepWidth); }

    default void setActive(boolean enabled) { setEnabled(enabled); }

    /** Fades the widget in over the given seconds. */
    default void animateScale(float seconds, Runnable onCompleted) { fadeIn(seconds, onCompleted); }

    /** Fades the widget out over the given seconds. */
    default void animateAlpha(float seconds, Runnable onCompleted) { fadeOut(seconds, onCompleted); }

    /**
     * Here reset destroys the widget; ButtonApi overrides it to re-enable, and ScrollPanelWidget
     * to clear its children.
     */
    default void reset() { destroy(); }

    /** The widget's bounds in its own coordinates: its size at (0, 0). */
    default WidgetRect getLocalBounds() { return new WidgetRect(0, 0, getWidth(), getHeight()); }

    default void slide(float seconds, float fromY, float toY, Runnable onCompleted) { animateTranslationY(seconds, fromY, toY, onCompleted); }

    default void setRect(WidgetRect bounds) { setBounds(bounds); }

    default void layout() { onLayoutDone(); }

    /** VipBadges and LinkedJackpotLayout: setZOrder gives the widget the id its view is bound by; attach lays it out. */
    default void setZOrder(int id) { setTag(id); }

    default void attach() { onLayoutDone(); }

    /** Drawing order among siblings (the booster card puts its background box at 0): the view's z. */
    default void setZIndex(int z) {
        // Only acts when getView() is an Android View; the int is passed to setZ as a float.
        if (getView() instanceof android.view.View) ((android.view.View) getView()).setZ(z);
    }

    /** The view's minimum size: layout never makes it smaller (a size set below it, which layout takes as it is, grows to it). */
    default void setMinSize(double width, double height) {
        if (getView() instanceof android.view.View) {
            ((android.view.View) getView()).setMinimumWidth((int) width);
            ((android.view.View) getView()).setMinimumHeight((int) height);
            // Layout params of 0 or more are explicit sizes, so only those below the minimum are
            // raised: 40 becomes 60 for a minimum of 60, while MATCH_PARENT (-1) and WRAP_CONTENT
            // (-2) stay. The int cast truncates, so a minimum of 60.7 gives 60.
            android.view.ViewGroup.LayoutParams size = ((android.view.View) getView()).getLayoutParams();
            if (size != null && size.width >= 0 && size.width < width) size.width = (int) width;
            if (size != null && size.height >= 0 && size.height < height) size.height = (int) height;
        }
    }

    /** A thin outline in this colour around the view, over its background colour. */
    default void setBorderColor(int color) {
        if (getView() instanceof android.view.View) {
            android.view.View view = (android.view.View) getView();
            android.graphics.drawable.GradientDrawable border = new android.graphics.drawable.GradientDrawable();
            // Only a plain ColorDrawable background keeps its colour as the fill; any other
            // background is replaced, and a second call finds the first call's GradientDrawable,
            // so its fill is not carried over.
            if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
                border.setColor(((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor());
            }
            // The outline is 2 pixels wide.
            border.setStroke(2, color);
            view.setBackground(border);
        }
    }

    default void pack() { onLayoutDone(); }

    default void refresh() { onLayoutDone(); }

    default void updateLayout() { onLayoutDone(); }

    default void requestLayout() { onLayoutDone(); }

    default void invalidate() { onLayoutDone(); }

    default void apply() { onLayoutDone(); }

    default void applyLayout() { onLayoutDone(); }

    default void finish() { onLayoutDone(); }

    /**
     * findChild, findById, getChildById, findWidgetById, findWidget and getChild are all
     * findChildById.
     */
    default Widget findChild(int id) { return findChildById(id); }

    default Widget findById(int id) { return findChildById(id); }

    default Widget getChildById(int id) { return findChildById(id); }

    default Widget findWidgetById(int id) { return findChildById(id); }

    default Widget findWidget(int id) { return findChildById(id); }

    default Widget getChild(int id) { return findChildById(id); }

    default void alignTo(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    default void setPosition(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    default void setSize(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    default void setAnchor(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    default void placeAt(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    default void setPositionAligned(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    default void setAnchoredPosition(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    default void setPositionAnchored(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    default void setAlignedPosition(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    /**
     * alignTo, attachTo, anchorTo, anchorBelow, placeBelow and setAnchor, when given another
     * widget, all place this widget below it through alignBelow.
     */
    default void alignTo(Widget other, double margin, boolean keepHeight) { alignBelow(other, margin, keepHeight); }

    default void attachTo(Widget other, double margin, boolean keepHeight) { alignBelow(other, margin, keepHeight); }

    default void centerInParent() {
        // Centres horizontally first, then vertically.
        centerHorizontally();
        centerVertically();
    }

    default <T extends Widget> List<T> findAll(Class<T> type) { return findChildrenOfType(type); }

    default void anchorTo(Widget other, double margin, boolean keepHeight) { alignBelow(other, margin, keepHeight); }

    default void anchorBelow(Widget other, double margin, boolean keepHeight) { alignBelow(other, margin, keepHeight); }

    default void placeBelow(Widget other, double margin, boolean keepHeight) { alignBelow(other, margin, keepHeight); }

    /**
     * The only alias for alignAbove; anchorLeft and setAnchorLeftOf go to alignLeftOf, while
     * anchorRight, placeRightOf and setAnchorRightOf go to alignRightOf.
     */
    default void placeAbove(Widget other, double margin, boolean keepHeight) { alignAbove(other, margin, keepHeight); }

    default void anchorLeft(Widget other, double margin, boolean keepWidth) { alignLeftOf(other, margin, keepWidth); }

    default void anchorRight(Widget other, double margin, boolean keepWidth) { alignRightOf(other, margin, keepWidth); }

    default void placeRightOf(Widget other, double margin, boolean keepWidth) { alignRightOf(other, margin, keepWidth); }

    default void setAnchor(Widget other, double margin, boolean keepHeight) { alignBelow(other, margin, keepHeight); }

    default void setAnchorLeftOf(Widget other, double margin, boolean keepWidth) { alignLeftOf(other, margin, keepWidth); }

    default void setAnchorRightOf(Widget other, double margin, boolean keepWidth) { alignRightOf(other, margin, keepWidth); }

    /**
     * Puts the button at this widget's right end, then lays this widget out left of it with the
     * gap (shrunk to end there unless keepWidth). A button of no height of its own (0) takes this
     * widget's row: its y and height; one placed already (x not 0) keeps its x.
     */
    default void attachButton(Widget button, double gap, boolean keepWidth) {
        if (button.getHeight() == 0) {
            button.setY(getY());
            button.setHeight(getHeight());
        }
        // Example: if getRight() is 210 and the button is 40 wide, an unplaced button goes to x
        // 170, and alignLeftOf then puts this widget left of it with the gap.
        if (button.getX() == 0) button.setX(getRight() - button.getWidth());
        alignLeftOf(button, gap, keepWidth);
    }

    default void layoutBeside(Widget button, double gap, boolean keepWidth) { attachButton(button, gap, keepWidth); }
}
