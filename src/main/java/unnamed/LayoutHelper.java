package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Lays out the in-game user bar: its background image sits below the top safe inset and spans the
 * width left between the side insets.
 */
public class LayoutHelper {

    static final String USERBAR_BACKGROUND = "userbar_background";

    /**
     * The user bar background image and the rect it takes.
     */
    public static class LayoutResult {
        private final IImageViewWidget widget;
        private final WidgetRect bounds;

        LayoutResult(IImageViewWidget widget, WidgetRect bounds) {
            this.widget = widget;
            this.bounds = bounds;
        }

        public IImageViewWidget getWidget() {
            return widget;
        }

        public WidgetRect getBounds() {
            return bounds;
        }

        /** The action bar's name for the image. */
        public IImageViewWidget getImage() {
            return widget;
        }

        /** The timed bonus panel's names for the image and the rect. */
        public IImageViewWidget getTarget() {
            return widget;
        }

        public WidgetRect getRoot() {
            return bounds;
        }
    }

    /**
     * The rect starts at the left and top safe insets and is as tall as the image itself.
     */
    public static LayoutResult layout(WidgetFactory factory, AppMvcController context, Widget root) {
        DimensionProvider insets = context.getDimensionProvider();
        IImageViewWidget image = factory.createImage(USERBAR_BACKGROUND);
        DSize size = image.getPlaceholderImage();
        double width = root.getWidth() - insets.getLeft() - insets.getRight();
        return new LayoutResult(image, new WidgetRect(insets.getLeft(), insets.getTop(), width, size != null ? size.height : 0));
    }

    /**
     * Keeps the position and width of the given rect and gives it the given height.
     */
    public static LayoutResult layout(WidgetFactory factory, AppMvcController context, WidgetRect rect, Widget root, double height) {
        return new LayoutResult(factory.createImage(USERBAR_BACKGROUND), new WidgetRect(rect.x, rect.y, rect.width, height));
    }

    /**
     * As the layout above; with a screen scale (scaled) the rect is snapped to whole pixels.
     */
    public static LayoutResult layout(WidgetFactory factory, AppMvcController context, WidgetRect rect, Widget root, double height, boolean scaled) {
        LayoutResult result = layout(factory, context, rect, root, height);
        WidgetRect r = result.getBounds();
        return !scaled ? result : new LayoutResult(result.getWidget(), new WidgetRect(Math.round(r.x), Math.round(r.y), Math.round(r.width), Math.round(r.height)));
    }

    /** A copy of the rect, for the caller to place from. */
    public static WidgetRect toRect(WidgetRect rect) {
        return new WidgetRect(rect);
    }

    /** The action bar's names for layout and measure. */
    public static LayoutResult layoutContainer(WidgetFactory factory, AppMvcController context, Widget root) {
        return layout(factory, context, root);
    }

    public static LayoutResult layoutInRect(WidgetFactory factory, AppMvcController context, WidgetRect rect, Widget root, double height) {
        return layout(factory, context, rect, root, height);
    }

    public static LayoutResult layoutInRect(WidgetFactory factory, AppMvcController context, WidgetRect rect, Widget root, double height, boolean scaled) {
        return layout(factory, context, rect, root, height, scaled);
    }

    /** The height of a bar in the root: the image fitted to the root's width, at most the root's height. */
    public static double measureWidth(DSize size, Widget root) {
        return Math.min(measure(size, root), root.getHeight());
    }

    /**
     * The height an image of the given size takes when scaled to the root's width, or 0 without a
     * size.
     */
    public static double measure(DSize size, Widget root) {
        if (size == null || size.width <= 0) {
            return 0;
        }
        return size.height * root.getWidth() / size.width;
    }
}
