/*
 * Popup that explains the rules of one race. addView adds four rules panel children and sets an
 * empty title. onEnter2 requires a Race argument: it publishes the localized race type as the
 * title and passes the type to the view. It also enables only the panels whose rule matches the
 * race's event type, and stores the matching panel's view count as the content id option.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.BigWinRulesController;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.NrOfSpinsRulesController;
import unnamed.Race;
import unnamed.RaceRulesPanel;
import unnamed.RaceUtils;
import unnamed.StateNode;
import unnamed.TotalWinRulesController;
import unnamed.WinStreakRulesController;

public class StateRacesRules extends StatePopupBase<LobbyNavigator, AppMvcController> {

    public static final int LABEL_TITLE = IdGenerator.nextId();

    public static final String PROPERTY_CONTENT_VIEWID = "property_content_viewid";
    public static final String PROPERTY_RACETYPE = "property_racetype";

    /**
     * Constructs a new {@link StateRacesRules}
     */
    public StateRacesRules(int key, int parentKey, AppMvcController controller, boolean viewOnly, LobbyNavigator navigator) {
        super(key, parentKey, controller, viewOnly, navigator);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        addChild(new NrOfSpinsRulesController(this, LobbyNavigator.ComponentKeys.RACES_RULES_NROFSPINS, this.getNavigator()));
        addChild(new BigWinRulesController(this, LobbyNavigator.ComponentKeys.RACES_RULES_BIGWIN, this.getNavigator()));
        addChild(new TotalWinRulesController(this, LobbyNavigator.ComponentKeys.RACES_RULES_TOTALWIN, this.getNavigator()));
        addChild(new WinStreakRulesController(this, LobbyNavigator.ComponentKeys.RACES_RULES_WINSTREAK, this.getNavigator()));
        // The title stays null until onEnter2 publishes the race type.
        view.setPageTitle(LABEL_TITLE, null);
    }

    @Override
    public void onEnter2(int sourceKey, Object arg) {
        super.onEnter2(sourceKey, arg);
        // arg must be a Race. Another type throws ClassCastException, and null fails on the field
        // access.
        Race race = (Race) arg;
        getViewState().getViewContainer().publish(LABEL_TITLE, RaceUtils.getLocalizedRaceType(this.getContext().getTextLocalizer(), ((Race)arg).raceType));
        getViewState().getView().putOption(PROPERTY_RACETYPE,((Race)arg).raceType);

        // select correct child panel and make sure others turn invisible
        for (StateNode child : this.getViewState().getChildren()) {
            if (child instanceof RaceRulesPanel) {
                RaceRulesPanel panel = (RaceRulesPanel) child;
                boolean active = panel.isRuleMet(race.eventType);
                panel.getView().setEnabled(active);
                // If several panels match, the last one in child order sets the option. If none
                // match, the option keeps its earlier value.
                if (active) {
                    getViewState().getView().putOption(PROPERTY_CONTENT_VIEWID, panel.getView().getCount());
                }
            }
        }

    }

    @Override
    public void onPostCreateView(int sourceKey, Object arg) {
        super.onPostCreateView(sourceKey, arg);
    }
}
