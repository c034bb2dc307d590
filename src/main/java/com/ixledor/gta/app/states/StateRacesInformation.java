/*
 * Shows one tab per race type that is available to the user. prepare builds the tabs: for each
 * available type it adds a leaderboard panel child under a slot key chosen by the type's enum
 * position, stores a TabInfo, and passes the type list and the info map to the view. It then loads
 * thumbnails for the games of all active races, and when loading ends each panel child refreshes
 * its hidden games. Entry can preselect a tab by race type, selecting a tab updates the view and
 * tracks an event, and VIP levels load once the in-transition completes.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AppMvcController;
import unnamed.CancelableTask;
import unnamed.ControllerFacade;
import unnamed.GameThumbnails;
import unnamed.IdGenerator;
import unnamed.LeaderboardRacePanel;
import unnamed.LobbyNavigator;
import unnamed.ValuePair;
import unnamed.Race;
import unnamed.RaceModel;
import unnamed.RaceUtils;
import unnamed.SliderWidget;
import unnamed.StateNode;
import unnamed.TrackingEvent;
import unnamed.VipBackendUseCases;

/**
 * This state shows the race information tabs.
 */
public class StateRacesInformation extends StatePopupBase<LobbyNavigator, AppMvcController> implements SliderWidget.SliderCallback
{
    public static final String PROPERTY_AVAILABLE_TABS = "propertyAvailableTabs";
    public static final String PROPERTY_CREATE_TAB_DISPLAY = "propertyCreateTabDisplay";
    public static final String PROPERTY_NAVIGATE_TO_TAB = "propertyNavigateToTab";
    public static final String PROPERTY_SELECTED_TAB = "propertySelectedTab";

    public static final int LABEL_TITLE = IdGenerator.nextId();
    private static final String LABEL_TITLE_TEXT = "loc_races_title";

    /**
     * Holds the available types in enum order. Slot indices coming from the view are positions in
     * this list.
     */
    private List<Race.RaceType> tabTypes = new ArrayList<>();
    /**
     * Kept across entries; only a RaceType argument found in tabTypes changes it.
     */
    private int selectedTab = 0;

    /**
     * Constructs a new {@link StateRacesInformation}
     */
    public StateRacesInformation(int key, int parentKey, AppMvcController controller, boolean viewOnly, LobbyNavigator navigator) {
        super(key, parentKey, controller, viewOnly, navigator);
    }

    @Override
    public void prepare(){
        super.prepare();
        buildTabs();
        loadRaceTrophies();
    }

    /**
     * loads the thumbnails of the active races' games and then updates the race panels
     */
    private void loadRaceTrophies(){
        List<Integer> gameIds = new ArrayList<>();
        List<Race> activeRaces = null;
        activeRaces = getNavigator().getModelsProvider().getRaceModel().getActiveRaces();
        if(activeRaces != null) {
            for (Race i: activeRaces) {
                // Null races and races without game ids are skipped. Ids from several races are
                // concatenated, and duplicates are kept.
                if(i != null && i.gameIds != null && i.gameIds.size() > 0)
                {
                    gameIds.addAll(i.gameIds);
                }
            }

            // When there are no ids, no loader runs and the panels are not refreshed here.
            if (gameIds.size() > 0 ){
                CancelableTask fetchLoadTask = new CancelableTask(this, new Runnable() {
                    @Override
                    public void run() {
                        // A null event list is treated as empty.
                        for (StateNode child : defaultIfNull(getEvents())) {
                            if(child instanceof LeaderboardRacePanel ){
                                ((LeaderboardRacePanel)child).updateHiddenGames();
                            }
                        }
                    }
                });
                GameThumbnails.createThumbnailLoader(getContext(), gameIds).onFinally(fetchLoadTask).execute();
            }
        }
    }

    private List<StateNode> defaultIfNull(List<StateNode> list)
    {
        return list == null ? Collections.EMPTY_LIST : list;
    }

    /**
     * Initializes the required tab panels
     */
    private void buildTabs()
    {
        // Cleared so that calling this again does not append duplicate tabs.
        tabTypes.clear();
        Map<Race.RaceType, TabInfo> miniPanels = new HashMap<>();
        Race.RaceType[] raceTypes = Race.RaceType.values();

        RaceModel raceModel = ((LobbyNavigator) this.getComponent(LobbyNavigator.COMPONENT_KEY)).getModelsProvider().getRaceModel();
        for (int i = 0; i< raceTypes.length; i++) {
            Race.RaceType item = raceTypes[i];
            if (raceModel.isRaceAvailable(item, this.getContext().getUserSettings())) {
                // The slot key comes from the type's position i in values(), not from its tab
                // index. Example: if only the second type is available, it uses slotIds.get(1) but
                // is tab 0.
                int viewKey = (LobbyNavigator.ComponentKeys.slotIds.get(i));
                this.addChild(new LeaderboardRacePanel(this, viewKey, getNavigator(), item, getNavigator().getModelsProvider().getRaceModel()));
                // The icon name uses the lower-cased enum name with Locale.ROOT, so it does not
                // vary with the device locale.
                miniPanels.put(item, new TabInfo(RaceUtils.getLocalizedRaceType(getContext().getTextLocalizer(), item).toUpperCase(), "race_trophy_small_"+item.name().toLowerCase(Locale.ROOT), viewKey));
                tabTypes.add(item);
            }
        }
        getViewState().getView().putOption(PROPERTY_AVAILABLE_TABS, new ValuePair(tabTypes, miniPanels));
    }

    @Override
    public void addView(ControllerFacade view)
    {
        super.addView(view);
        view.setPageTitle(LABEL_TITLE, getString(LABEL_TITLE_TEXT));
    }

    @Override
    public void onEnter2(int sourceKey, Object arg)
    {
        super.onEnter2(sourceKey, arg);
        // Example: tabTypes [A, C] and arg C gives selectedTab 1. Arg B leaves it unchanged.
        if (arg instanceof Race.RaceType && tabTypes.contains(arg)) {
            selectedTab = tabTypes.indexOf(arg);
        }

        this.getViewState().getView().putOption(PROPERTY_NAVIGATE_TO_TAB, selectedTab);
    }

    @Override
    public void onInTransitionComplete(int sourceKey, Object arg) {
        super.onInTransitionComplete(sourceKey, arg);
        VipBackendUseCases.createLoadVipLevels(this.getNavigator()).execute();
    }

    @Override
    public void onTabSelected(int slot) {
        // With no tabs, selection events are ignored.
        if(tabTypes.size() > 0 ) {
        selectedTab = slot;
        this.getViewState().getView().putOption(PROPERTY_SELECTED_TAB, slot);

        this.getContext().getEventTracker().track(TrackingEvent.Events.raceOverview(tabTypes.get(slot)));
        }
    }

    @Override
    public void onExit(int targetKey)
    {
        super.onExit(targetKey);
    }

    @Override
    public void onRemove(int targetKey)
    {
        super.onRemove(targetKey);
    }

    /**
     * Immutable tab data: display title, icon name and the panel's slot view key.
     */
    public static class TabInfo {
        private final String title;
        private final String iconName;
        private final int tabId;

        TabInfo(String title, String iconName, int itemId) {
            this.title = title;
            this.iconName = iconName;
            this.tabId = itemId;
        }

        public int getTabId() {
            return tabId;
        }

        public String getTitle() {
            return title;
        }

        public String getIconName() {
            return iconName;
        }
    }
}
