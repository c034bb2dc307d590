/*
 * Builds a tabbed popup from an ordered list of race types and a map from each type to its tab
 * info, both read from the controller. It adds one slider page per tab, and each page gets a title
 * label, a content area carrying the tab's id and an active-tab cursor image. Later selection
 * changes arrive through onPropertyUpdated. That method finds the slider again by the TAB_HOST id
 * and posts the change to the primary executor, so it can only find the slider after play has
 * added it.
 */
package unnamed;

import com.ixledor.gta.app.states.StateRacesInformation;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InformationTabs extends AbstractPopupScreen {

    /**
     * Assigned once when the class loads, so every property update can look up the slider that
     * play created.
     */
    private static final int TAB_HOST = IdGenerator.nextId();

    InformationTabs() {
        super(ViewOptions.builder()
                .style(CellStyles.ColorScheme.DEFAULT_WITH_TABS)
                .mode(CellStyles.ColorMode.DEFAULT).build());
    }

    @Override
    public void play(ContainerWidget content,
                     ControllerFacade controller,
                     StateBase owner,
                     AnimationSink sink,
                     WidgetRect measuredBounds) {

        createTitleLabel(StateRacesInformation.LABEL_TITLE, null);

        // Unchecked cast: first gives the tab order and second maps each race type to its tab
        // info.
        ValuePair<List<Race.RaceType>, Map<Race.RaceType, StateRacesInformation.TabInfo>> tabs = (ValuePair<List<Race.RaceType>, Map<Race.RaceType, StateRacesInformation.TabInfo>>) controller.getOption("propertyAvailableTabs");

        // With no option or an empty map, the popup shows only its title and no slider is created.
        if(tabs == null || tabs.second == null || tabs.second.size() == 0) {
            return;
        }

        final List<StateRacesInformation.TabInfo> tabList = new ArrayList<StateRacesInformation.TabInfo>();
        // Tab order follows the list, not the map, and the list length sets the slider's item
        // count.
        for(Race.RaceType type : tabs.first) {
            tabList.add(tabs.second.get(type));
        }

        final WidgetFactory factory = getWidgetFactory();
        final SliderWidget tabHost = factory.createSlider(tabList.size());
        content.addChild(tabHost);
        tabHost.setId(TAB_HOST);
        tabHost.setSide(SliderWidget.Side.TOP);
        tabHost.setBarHeight(CellStyles.getUnitSize() * 0.07d);
        tabHost.setSize(content.getWidth(), content.getHeight());
        // The owning state must implement SliderCallback, or this cast throws ClassCastException.
        tabHost.setCallback((SliderWidget.SliderCallback) owner);

        // Each tab gets an equal share of the width, e.g. 900 wide with 4 tabs gives 225 each,
        // with the last at x 675.
        final double tabWidth = content.getWidth() / tabList.size();
        final double padding = 0.03d * CellStyles.getUnitSize();

        // Called once per page index, and each call builds that page's label, its content area and
        // its cursor.
        tabHost.setItemRenderer(new LayoutListener() {
            @Override
            public void onLayout(final int index, ImageWidget labelItem, ContainerWidget item) {

                StateRacesInformation.TabInfo tab = tabList.get(index);
                labelItem.setText(tab.getTitle());
                labelItem.setFonts(CellStyles.fontFor(CellStyles.FontWeight.BOLD), CellStyles.fontSizeFor(CellStyles.FontSize.NORMAL));
                labelItem.setPadding(padding, 0, padding, 0);
                labelItem.setX(tabWidth * index);
                // the last tab takes the remaining width
                labelItem.setWidth(index < tabList.size() - 1 ? tabWidth : content.getWidth() - labelItem.getX());
                labelItem.setIcons(tab.getIconName(), tab.getIconName(), 1);
                labelItem.setSpacing(padding * 0.33d);
                labelItem.setFlags(32);

                ContainerWidget safeArea = factory.createSizedContainer(item.getWidth(), item.getHeight());
                item.addChild(safeArea);
                // The content area takes the tab's own id so the tab's content can be found under
                // it by that id.
                safeArea.setId(tab.getTabId());

                IImageViewWidget cursor = factory.createImage("tab_active");
                item.addChild(cursor);
                cursor.setContentMode(2);
                // The cursor lines up under its label, one tab width wide.
                cursor.setX(labelItem.getX());
                cursor.setWidth(tabWidth);
            }
        });

        // Optional initial selection; without it the slider keeps its default.
        Integer navigateTo = (Integer)controller.getOption("propertyNavigateToTab");
        if(navigateTo != null) {
            ViewIdHelper.styleSelection(tabHost, navigateTo);
        }
    }

    @Override
    public void onPropertyUpdated(String propertyName, final Object value) {
        // propertySelectedTab only restyles the selection, while propertyNavigateToTab moves the
        // slider with selectIndex. Both post the widget work to the primary executor rather than
        // doing it on the caller's thread.
        if("propertySelectedTab".equals(propertyName) &&
           value instanceof Integer) {

            ExecutorHelper.executeOnPrimary(new Runnable() {

                @Override
                public void run() {
                    Widget tabHost = WidgetUtils.getChild(getRootWidget(), TAB_HOST);
                    ViewIdHelper.styleSelection(tabHost, (Integer) value);
                }
            });
        } else if("propertyNavigateToTab".equals(propertyName) &&
                  value instanceof Integer) {

            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    SliderWidget tabHost = (SliderWidget) WidgetUtils.getChild(getRootWidget(), TAB_HOST);
                    if(tabHost != null) {
                        tabHost.selectIndex((Integer) value);
                    }
                }
            });
        }
    }

    /**
     * Zero padding lets the slider, sized to the content, reach every edge.
     */
    @Override
    protected LayoutMetrics getContentPadding() {
        return new LayoutMetrics(0, 0, 0, 0);
    }
}
