/*
 * Builds the What's New popup as a tab strip with one tab per entry of the propertyAvailableTabs
 * option. A layout listener places each tab's label, its active-tab image and a content container
 * whose id is the tab type. The slider callback restyles the strip when a tab is picked. A later
 * propertyActiveTab update selects a tab by index, and detaching clears the stored tabs.
 */
package unnamed;

import com.ixledor.gta.app.states.StateWhatsNew;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.List;

public class TabbedWhatsNewLayout extends AbstractPopupScreen {

    /**
     * Static, so both ids are taken once when the class loads and shared by every instance.
     */
    private static int tabStripTag = IdGenerator.nextId();
    private static int activeTabTag = IdGenerator.nextId();

    private List<StateWhatsNew.TabInfo> tabs;

    TabbedWhatsNewLayout() {
        super(ViewOptions.builder().style(CellStyles.ColorScheme.DEFAULT_WITH_TABS).mode(CellStyles.ColorMode.DEFAULT).build());
    }

    @Override
    public void play(ContainerWidget container, ControllerFacade dispatcher, StateBase state, AnimationSink sink, WidgetRect bounds) {
        final WidgetFactory factory = getFactory();

        createTitleLabel(StateWhatsNew.LABEL_TITLE, null);
        tabs = (List<StateWhatsNew.TabInfo>) dispatcher.getOption("propertyAvailableTabs");
        // With no tabs the popup keeps only its title and no strip is created.
        if (tabs == null || tabs.size() == 0)
            return;

        final double scale = CellStyles.spacing();
        final SliderWidget tabNavigationSlider = factory.createSlider(tabs.size());
        container.addChild(tabNavigationSlider);
        tabNavigationSlider.setId(tabStripTag);
        tabNavigationSlider.setSide(SliderWidget.Side.TOP);
        tabNavigationSlider.setSegmentHeight(scale * 0.065);

        tabNavigationSlider.setSize(container.getWidth(), container.getHeight());

        // Tabs split the width evenly: 900 wide with 3 tabs gives 300 each, so tab 2 starts at x
        // 600.
        final double tabWidth = container.getWidth() / tabs.size();
        final double tabPadding = scale * .03;

        // Taken from the superclass, so tab containers keep its left and right insets even though
        // this class's override zeroes them.
        final LayoutMetrics metrics = super.getContentPadding();

        tabNavigationSlider.setLayoutListener(new LayoutListener() {
            @Override
            public void onLayout(int index, ImageWidget tabLabel, ContainerWidget container) {
                StateWhatsNew.TabInfo tab = tabs.get(index);
                final double left = index * tabWidth;
                tabLabel.setLabel(getStrings().translate(tab.titleKey));
                tabLabel.setFont(CellStyles.weightOf(CellStyles.FontWeight.NORMAL), CellStyles.sizeOf(CellStyles.FontSize.NORMAL));
                tabLabel.setPadding(tabPadding, 0, tabPadding, 0);
                tabLabel.setX(left);
                tabLabel.setWidth(tabWidth);

                IImageViewWidget activeTab = factory.createImage("tab_active");
                container.addChild(activeTab);
                activeTab.setContentMode(2);
                activeTab.setId(activeTabTag);
                activeTab.setX(left);
                activeTab.setWidth(tabWidth);

                // Each container spans the content width between those insets and sits at the left
                // inset, just below the active-tab image.
                ContainerWidget tabContainer = factory.createContainer(
                        container.getWidth() - metrics.left - metrics.right,
                        container.getHeight());

                container.addChild(tabContainer);
                tabContainer.setPosition(metrics.left, activeTab.getHeight());
                tabContainer.setId(tab.tabType);
            }
        });

        tabNavigationSlider.setCallback(new SliderWidget.SliderCallback() {
            @Override
            public void onTabSelected(final int index) {
                ExecutorHelper.executeOnPrimary(new Runnable() {
                    @Override
                    public void run() {
                        // Handed to the primary executor, which restyles the strip for the
                        // selected index.
                        ViewIdHelper.styleSelection(WidgetUtils.getChild(getRootWidget(), tabStripTag), index);
                    }
                });
            }
        });
    }

    @Override
    public void onPropertyUpdated(String name, Object value) {
        super.onPropertyUpdated(name, value);
        if ("propertyActiveTab".equals(name) && value instanceof Integer) {
            final int index = (Integer) value;
            // Indexes outside the loaded tabs, or a call before play loaded them, are ignored.
            if (tabs == null || index < 0 || index >= tabs.size()) return;
            getScreen().getInput().post(new Runnable() {
                @Override
                public void run() {
                    Widget root = getRootWidget();
                    if (root != null) {
                        ((SliderWidget) root.findChild(tabStripTag)).setSelectedIndex(index);
                    }
                }
            });
        }
    }

    @Override
    protected LayoutMetrics getContentPadding() {
        LayoutMetrics metrics = super.getContentPadding();
        // Only the bottom padding survives; left, top and right become 0.
        return new LayoutMetrics(0, 0, 0, metrics.bottom);
    }

    @Override
    public void onDetach() {
        // Null before play has run or when the option was absent.
        if (tabs != null)
            tabs.clear();
        super.onDetach();
    }
}
