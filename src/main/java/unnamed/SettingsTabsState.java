/*
 * Settings popup with three tabs shown in a SliderWidget docked at the top. The static tabIds,
 * labelKeys and iconKeys match up by index and are merged into tabsById when the class is
 * initialised, and each TabEntry carries a generated cell id. play builds the slider, and its
 * layout listener sizes each tab from its icon width, its localised label and padding, places it
 * at the running sum of earlier widths, and adds a cell container under it. A selection from the
 * slider callback or from the propertyNavigateToTab property changes the slider's index. The
 * slider callback then records the index and styles it on the primary executor through selectTab.
 */
package unnamed;

import com.ixledor.gta.app.states.StateSettings;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SettingsTabsState extends AbstractPopupScreen {
    private static final boolean SHOW_BOUNDS = false;

    private int selectedTab;

    /**
     * Static, so every instance looks up its slider under the same id.
     */
    private static int tabsLayoutId = IdGenerator.nextId();
    /**
     * This order sets each tab's index. onPropertyUpdated also uses it to turn an id into an
     * index.
     */
    private static final List<Integer> tabIds = new Vector<Integer>() {{
        add(UserFunController.RegisterViewIds.UPDATE_PROFILE);
        add(LobbyNavigator.ComponentKeys.APP_SETTINGS);
        add(LobbyNavigator.ComponentKeys.TWIST_OVERVIEW);
    }};

    private static final String[] labelKeys = {
            "loc_profile",
            "loc_app_settings",
            "loc_trans_cat_title"
    };

    private static final String[] iconKeys = {
            "icon_profilesettings",
            "icon_appsettings",
            "icon_twistoverview"
    };

    SettingsTabsState() {
        super(ViewOptions.builder()
                .setStyle(CellStyles.LayoutStyle.DEFAULT_WITH_TABS)
                .setScaleMode(ScaleMode.ScaledOriginal)
                .setMode(CellStyles.StyleMode.DEFAULT)
                .build());
    }

    @Override
    public void play(ContainerWidget container, ControllerFacade m_controller, StateBase state, AnimationSink animationSink, WidgetRect geometry) {
        WidgetFactory factory = getWidgetFactory();
        createTitleLabel(StateSettings.LABEL_TITLE, null);
        double stageWidth = container.getWidth();
        double stageHeight = container.getHeight();
        double sFactor = CellStyles.getBaseUnit();
        // Created with tabsById.size(), which is three here.
        SliderWidget tabsLayout = factory.createSlider(tabsById.size());
        container.addChild(tabsLayout);
        tabsLayout.setId(tabsLayoutId);
        tabsLayout.setSide(SliderWidget.Side.TOP);
        tabsLayout.setStep(0.067 * sFactor);

        tabsLayout.setSize(stageWidth, stageHeight);

        Widget header = getRootWidget().findById(HEADER_CONTAINER);
        double hHeight = CellStyles.getMargin();
        double headerSize = 0.5 * hHeight;
        // The header's x position is reused as the tab's left and right padding.
        double groupSize = header.getX();
        // Cells are inset by the margin left and right and by 3% of the base unit at the top, with
        // no bottom inset.
        FloatRect padding = new FloatRect(((float) hHeight), ((float) (sFactor * 0.03f)), ((float) hHeight), 0);
        // Running sum of tab widths. Index i reads entry i-1, so the listener has to be called in
        // index order. For example, widths 120, 150 and 140 give 120, 270 and 410, and tab 2
        // starts at x 270.
        final double[] widthAccum = new double[tabIds.size()];
        final String font = CellStyles.getFont(CellStyles.FontWeight.NORMAL);
        final float fontSize = CellStyles.getFontSize(CellStyles.FontSize.NORMAL);

        tabsLayout.setLayoutListener(new LayoutListener() {
            @Override
            public void onLayout(int index, ImageWidget tabWidget, ContainerWidget rowContainer) {
                TabEntry entry = tabsById.get(tabIds.get(index));

                String labelKey = factory.localize(entry.getLabelKey());
                DSize iconSize = factory.getImageSize(entry.getIconKey());
                // The width is the icon width (0 when its size is unknown) plus the text width,
                // 2.1 times groupSize and one headerSize gap between icon and text.
                double w = (iconSize != null ? iconSize.width : 0) + factory.measureText(labelKey, font, fontSize).width + groupSize * 2.1 + headerSize;
                widthAccum[index] = index > 0 ? widthAccum[index - 1] + w : w;

                tabWidget.setText(labelKey);
                tabWidget.setIcons(entry.getIconKey(), entry.getIconKey(), 1);
                tabWidget.setFont(font, fontSize);

                tabWidget.setWidth(w);
                tabWidget.setX(index > 0 ? widthAccum[index - 1] : 0);
                tabWidget.setPadding(groupSize, 0, groupSize, 0);
                tabWidget.setSpacing(headerSize);

                //creating cell layout
                IImageViewWidget tabBg = factory.createImage("tab_active");
                rowContainer.addChild(tabBg);
                tabBg.setScaleType(2);
                tabBg.setX(tabWidget.getX());
                tabBg.setWidth(w);

                // Each cell fills the row minus the padding and sits below the tab background. Its
                // id is the entry's generated id, not the tab id.
                ContainerWidget cell = factory.createContainer(rowContainer.getWidth() - padding.left - padding.right, rowContainer.getHeight() - padding.top - padding.bottom);
                rowContainer.addChild(cell);
                cell.setPosition(padding.left, tabBg.getHeight() + padding.top);
                cell.setId(entry.getId());
            }
        });


        // Restores the last selection, which is 0 for a new instance.
        tabsLayout.setSelectedIndex(selectedTab);

        tabsLayout.setCallback(new SliderWidget.SliderCallback() {
            @Override
            public void onTabSelected(int visibleIndex) {
                selectedTab = visibleIndex;
                selectTab(visibleIndex);
            }
        });

        // Styles the initial selection explicitly.
        selectTab(selectedTab);
    }

    private void selectTab(final int tabId) {
        //applies the selection to the tabs widget on the primary executor
        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                Widget rootWidget = getRootWidget();
                Widget tabsContainer = WidgetUtils.getChild(rootWidget, tabsLayoutId);
                ViewIdHelper.styleSelection(tabsContainer, tabId);
            }
        });
    }

    @Override
    protected LayoutMetrics getContentPadding() {
        LayoutMetrics cp = super.getContentPadding();
        // Keeps only the bottom padding from the superclass and zeroes the others.
        return new LayoutMetrics(0, 0, 0, cp.bottom);
    }

    /**
     * Notifies about a property value change.
     *
     * @param propertyKey   property key
     * @param propertyValue object representing new property value
     */
    @Override
    public void onPropertyUpdated(String propertyKey, Object propertyValue) {

        if ("propertyNavigateToTab".equals(propertyKey) && propertyValue instanceof Integer) {
            Widget type = WidgetUtils.getChild(getRootWidget(), tabsLayoutId);
            if (type instanceof SliderWidget) {
                SliderWidget tabsSlider = (SliderWidget) type;
                // indexOf uses Integer equality, so an id not in tabIds gives -1, which is passed
                // on unchanged.
                tabsSlider.setSelectedIndex(tabIds.indexOf(propertyValue));
            }
        }
    }

    public static class TabEntry {
        /**
         * Generated once per entry, when tabsById is built.
         */
        private final int id = IdGenerator.nextId();
        private final String labelKey;
        private final String iconKey;

        TabEntry(String labelKey, String iconKey) {
            this.labelKey = labelKey;
            this.iconKey = iconKey;
        }

        public int getId() {
            return id;
        }

        String getLabelKey() {
            return labelKey;
        }

        String getIconKey() {
            return iconKey;
        }
    }

    /**
     * Must stay declared after tabIds, labelKeys and iconKeys, because static initialisers run in
     * textual order and the loop would otherwise read null. Both arrays need at least as many
     * entries as tabIds.
     */
    public static final Map<Integer, TabEntry> tabsById = new HashMap<Integer, TabEntry>() {{
        for (int index = 0; index < tabIds.size(); index++) {
            TabEntry entry = new TabEntry(labelKeys[index], iconKeys[index]);
            put(tabIds.get(index), entry);
        }
    }};


}
