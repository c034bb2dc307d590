package unnamed;

import java.util.Hashtable;

/**
 * Rules view for the single Race passed as transition options. Subclasses decide which event types
 * satisfy a rule.
 */
public abstract class RaceRulesPanel extends ComponentWidget<LobbyNavigator, AppMvcController>
{
  public static final String PROPERTY_RACE = "propertyRace";

  public static final int LABEL_TITLE = IdGenerator.nextId();
  public static final int LABEL_DESC = IdGenerator.nextId();
  public static final int LABEL_LIMIT_TITLE = IdGenerator.nextId();
  public static final int LABEL_LIMIT_DESC = IdGenerator.nextId();

  protected Race race;

  public RaceRulesPanel(StateBase parent, int componentId, LobbyNavigator navigator)
  {
    super(parent, componentId, navigator);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    view.setItemName(LABEL_TITLE, null);
    view.setItemName(LABEL_DESC, null);
    view.setPageTitle(LABEL_LIMIT_TITLE, getString("loc_racerules_spinlimit_title").toUpperCase());
    view.setPageTitle(LABEL_LIMIT_DESC, "");
  }

  @Override
  public void onEnter2(int parentState, Object options)
  {
    super.onEnter2(parentState, options);
    // The view builders read the race when the view lays out, before the in-transition completes.
    race = (Race) options;
    getViewFacade().putOption(PROPERTY_RACE, race);
  }

  @Override
  public void onInTransitionComplete(int parentState, Object options)
  {
    super.onInTransitionComplete(parentState, options);
    // Entering without a Race in options throws rather than showing an empty view.
    if (!(options instanceof Race))
    {
      throw new RuntimeException("no race available");
    }

    race = (Race) options;
    getViewFacade().putOption(PROPERTY_RACE, race);

    final BalanceFormatter formatter = getApp().getBalanceFormatter();
    StringLookup lookup = getApp().getStringLookup();
    String desc = lookup.lookup("loc_racerule_first_x_players", new Hashtable() {{
      // race.rank, formatted like a balance, fills the number of players.
      put("nr_players", formatter.formatBalance(race.rank, false));
    }});
    getTextItems().dispatch(LABEL_DESC, desc);

    Race.Reward maxSpinRewardEntry = race.findReward("MaxSpins");
    // A null or empty MaxSpins value hides the limit title and description. The description still
    // gets "-" so the lookup has a value.
    final boolean maxSpinsSet = (maxSpinRewardEntry != null
        && maxSpinRewardEntry.value != null && !maxSpinRewardEntry.value.isEmpty());

    String limitDesc = getApp().getStringLookup().lookup("loc_racerules_spinlimit_desc", new Hashtable<String, String>()
    {{
      put("count", maxSpinsSet ? maxSpinRewardEntry.value : "-");
    }});
    getLabels().publish(LABEL_LIMIT_DESC, limitDesc);
    getLabels().setVisible(LABEL_LIMIT_DESC, maxSpinsSet);
    getLabels().setVisible(LABEL_LIMIT_TITLE, maxSpinsSet);
  }

  public abstract boolean isRuleMet(Race.EventType eventType);
}
