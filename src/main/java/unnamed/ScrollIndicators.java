package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class ScrollIndicators
{
    /**
     * Handle indicators for scrollability.
     */
    public static class ScrollIndicator
    {
        /**
         * These ids are shared by all indicators. updateShade and updateLayout use them to find
         * the shades among the content's children.
         */
        private static final int IMG_SHADE_TOP = IdGenerator.nextId();
        private static final int IMG_SHADE_BOTTOM = IdGenerator.nextId();

        /**
         * Each shade is 10% of the panel height, truncated: a panel 250 high gives 25, and one 95
         * high gives 9.
         */
        private final double indicatorFraction = 0.10;
        private ScrollListener indicatorListener;

        /**
         * Create the objects.
         *
         * @param panel The ScrollPanelWidget to create indicators in.
         * @param widgetBuilder The WidgetFactory to generate the indicators.
         */
        public ScrollIndicator(ScrollPanelWidget panel, WidgetFactory widgetBuilder)
        {
            double x = 0;
            double y = 0;

            // The shades are added to the content panel, alongside the scrolled children.
            BaseWidget panelContent = panel.getContent();

            double width = panel.getWidth();
            double height = (int)(panel.getHeight() * indicatorFraction);
            double yBottom = panel.getHeight();

            // 1) Create (transparent) shadows.
            createIndicator(widgetBuilder, panelContent, IMG_SHADE_TOP, "scroll_top_indicator", x, y, width, height);
            // The bottom shade is placed so that it ends at the panel's bottom edge.
            createIndicator(widgetBuilder, panelContent, IMG_SHADE_BOTTOM, "scroll_bottom_indicator", x, yBottom - height, width, height);

            // 2) Construct the listener.
            indicatorListener = (new ScrollListener()
            {
                @Override
                public void onScroll(ScrollPanelWidget panel, double scrollX, double scrollY)
                {
                    updateShade(panel);
                }

                @Override
                public void onScrollStateChanged(ScrollPanelWidget panel, ScrollListener.ScrollState state)
                {
                    // Do nothing.
                }
            });

            // 3) Initialize.
            indicatorListener.onScroll(panel, 0, 0);

            // 4) Register scroll events.
            panel.addScrollListener(indicatorListener);
        }

        private IImageViewWidget createIndicator(WidgetFactory widgetFactory, BaseWidget panelContent, int id, String imageId, double x, double y, double width, double height)
        {
            IImageViewWidget result = widgetFactory.createImageView(imageId);
            panelContent.addWidget(result);
            result.setId(id);
            result.setPosition(x, y);
            result.setContentMode(2);
            result.setSize(width, height);
            // The shades start invisible; only updateShade makes them visible.
            result.setAlpha(0.0f);
            return result;
        }

        /**
         * Scroll indicators respond to changes in the panel's scroller.
         *
         *
         * @param panel The panel that is holding the indicators.
         */
        public void updateShade(ScrollPanelWidget panel)
        {
            // Retrieve the shades.
            Widget panelContent = panel != null ? panel.getContent() : null;
            IImageViewWidget shadeTop = (IImageViewWidget)WidgetUtils.getChild(panelContent, IMG_SHADE_TOP);
            IImageViewWidget shadeBottom = (IImageViewWidget)WidgetUtils.getChild(panelContent, IMG_SHADE_BOTTOM);

            // If the shades are missing, for example after setContent swapped in new content, the
            // alpha is left untouched.
            if (shadeTop == null || shadeBottom == null)
                return;

            // Get the scrollable extent.
            double contentHeight = panel.getContentSize();
            // The scrollable range is the content size minus the panel height. A range of zero or
            // less means both shades stay hidden.
            contentHeight -= panel.getHeight();

            // Get the scroll fraction.
            float position;

            if (contentHeight <= 0)
            {
                position = 0;
            }
            else
            {
                double scrollY = panel.getScrollOffset();
                // For example, a range of 400 and an offset of 100 give 0.25. The top alpha is
                // then 0.5, and the bottom alpha is 1.5 clamped to 1.
                position = (float)(scrollY / contentHeight);
            }

            // Fade each shade in over the half of the scroll range nearest to it.
            shadeTop.setAlpha(MathUtils.clampFloat(position * 2, 0, 1));
            float bottomShadeAlpha = contentHeight <= 0 ? 0 : (1 - position) * 2;
            bottomShadeAlpha = MathUtils.clampFloat(bottomShadeAlpha, 0, 1);

            shadeBottom.setAlpha(bottomShadeAlpha);

            panelContent.onLayoutDone();
        }

        /**
         * Responds to the panel's layout.
         * @param panel The panel that is holding the indicators.
         */
        public void updateLayout(ScrollPanelWidget panel)
        {
            Widget panelContent = panel != null ? panel.getContent() : null;
            IImageViewWidget shadeTop = (IImageViewWidget)WidgetUtils.getChild(panelContent, IMG_SHADE_TOP);
            IImageViewWidget shadeBottom = (IImageViewWidget)WidgetUtils.getChild(panelContent, IMG_SHADE_BOTTOM);
            if (shadeTop == null || shadeBottom == null)
            {
                return;
            }

            // Resize both shades to the panel.
            double width = (panel.getWidth());
            // Same truncated 10% as in the constructor, so resizing keeps the original
            // proportions.
            double height = (int)(panel.getHeight() * indicatorFraction);
            shadeTop.setSize(width, height);
            shadeBottom.setSize(width, height);

            // Keep the bottom shade aligned with the panel's bottom edge.
            double yBottom = panel.getHeight();
            shadeBottom.setY(yBottom - height);
        }

        /**
         * Shut down the scroll listener.
         * @param panel The panel to detach this from.
         */
        public void detach(ScrollPanelWidget panel)
        {
            // Only the listener is removed; the shade widgets stay in the content at their last
            // alpha.
            panel.removeScrollListener(indicatorListener);
            indicatorListener = null;
        }


    }
}
