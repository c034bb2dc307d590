/*
 * Supplies the widget-factory operations that need no platform code and leaves panel creation to
 * subclasses. String lookup goes to the held StringLookup, grouping builds a panel over the union
 * of the widgets' bounds, and tagged widgets are 1×1 panels.
 */
package unnamed;

public abstract class BaseWidgetFactory implements WidgetFactory {
    protected final ThemeConfigModel host;
    protected final StringLookup strings;

    public BaseWidgetFactory(ThemeConfigModel defaults, StringLookup strings) {
        this.host = defaults;
        this.strings = strings;
    }

    @Override
    public String resolveString(String name) {
        return this.strings.lookupInContext(name);
    }

    @Override
    public ContainerWidget groupWidgets(Widget... widgets) {
        // Starts at extreme values so that the union over the widgets sets the real edges.
        FloatRect bounds = new FloatRect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (Widget w : widgets) {
            WidgetRect rect = w.getBounds();
            bounds.union((float) rect.x, (float) rect.y, (float) rect.getRight(), (float) rect.getBottom());
        }
        ContainerWidget panel = createPanel(bounds.getWidth(), bounds.getHeight());
        panel.setPosition(bounds.left, bounds.top);
        for (Widget w2 : widgets) {
            w2.removeFromParent();
            panel.addChild(w2);
            // Shifts each child by the panel origin so it keeps its place. With the union starting
            // at (10, 20), a widget at (50, 60) ends at (40, 40).
            w2.setPosition(w2.getX() - bounds.left, w2.getY() - bounds.top);
        }
        return panel;
    }

    @Override
    public Widget createTaggedWidget(int tag) {
        ContainerWidget panel = createPanel(1.0d, 1.0d);
        panel.setBackgroundColor2(tag);
        return panel;
    }
}
