package unnamed;

import java.util.Hashtable;
import java.util.Set;

/**
 * Shows a race's level and tier requirements. The boost text, missing points and shop button
 * appear only in Popup mode when the tier is missing.
 */
public class LeaderboardRequirementsPanel extends ComponentWidget<LobbyNavigator, AppMvcController> implements DependencyCollector, ValueListener
{
  public static final String PROPERTY_SHOW_LEVEL = "property_show_level";
  public static final String PROPERTY_SHOW_VIP = "property_show_vip";
  public static final String PROPERTY_XP_CHECKED = "property_xp_checked";
  public static final String PROPERTY_VIP_CHECKED = "property_vip_checked";
  public static final String PROPERTY_REQUIRED_VIP_LEVEL = "property_required_vip";

  public static final String PROPERTY_SHOW_LOCK = "property_show_lock";
  public static final String PROPERTY_CHANGED_HEIGHT_RUNNABLE = "property_changed_height";
  public static final String PROPERTY_SHOW_PLUS = "property_show_plus";
  public static final String PROPERTY_ENVIRONMENT = "property_environment";

  public static final int LABEL_TITLE = IdGenerator.nextId();
  public static final int LABEL_REQUIRED_LEVEL = IdGenerator.nextId();
  public static final int LABEL_REQUIRED_VIP_LEVEL = IdGenerator.nextId();
  public static final int LABEL_BOOST_TEXT = IdGenerator.nextId();
  public static final int LABEL_MISSING_VIP_POINTS = IdGenerator.nextId();
  public static final int BUTTON_SHOP = IdGenerator.nextId();

  private Race race;
  private boolean showLock;
  private PresentationMode mode;

  LeaderboardRequirementsPanel(StateBase parent, int id, LobbyNavigator navigator, ControllerFacade view, boolean showLock, final PresentationMode mode)
  {
    super(parent, id, navigator, view);
    this.showLock = showLock;
    this.mode = mode;
    // The mode is fixed at construction and published before onCreate.
    getViewFacade().putOption(PROPERTY_ENVIRONMENT, mode);
  }

  public void setHeightListener(Runnable runnable)
  {
    getViewFacade().putOption(PROPERTY_CHANGED_HEIGHT_RUNNABLE, runnable);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    ControllerFacade controller = getViewFacade();
    controller.setPageTitle(LABEL_TITLE, getString(mode == PresentationMode.Popup? "loc_leaderboard_requirements_info" : "loc_leaderboard_ingame_requirement_info"));
    controller.setPageTitle(LABEL_REQUIRED_LEVEL, null);
    controller.setPageTitle(LABEL_REQUIRED_VIP_LEVEL, null);
    controller.setPageTitle(LABEL_BOOST_TEXT, getString("loc_leaderboard_vip_boost"));
    controller.setItemName(LABEL_MISSING_VIP_POINTS, null);
    controller.logMessage(BUTTON_SHOP, getString("loc_shop").toUpperCase(), null);

    controller.putOption(PROPERTY_SHOW_LOCK, showLock);
    controller.putOption(PROPERTY_SHOW_LEVEL, false);
    controller.putOption(PROPERTY_SHOW_VIP, false);
    getLabels().setVisible(LABEL_BOOST_TEXT, false);
    getLabels().setVisible(LABEL_MISSING_VIP_POINTS, false);
    getButtons().setVisible(BUTTON_SHOP, false);

    getButtons().addListener(this);
    // Changes to VIP level info recompute the missing-points label for the last race given to
    // updateRequirements.
    DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
        .add(new ObserverAttachment(getComponent().isMuted().getVipLevelInfo(), this, VipLevelInfoModel.mapKey));
  }

  @Override
  public void onValueChanged(int key)
  {
    if (key == BUTTON_SHOP)
    {
      // Expects the component registered under this key to be a CoinShopComponent.
      CoinShopComponent componentController = (CoinShopComponent) getApp().getScreenProvider().findComponent(CoinShopComponent.COMPONENT_KEY);
      componentController.showShop(CoinShopComponent.ShopTabType.COINSHOP, mode == PresentationMode.Popup);
    }
  }

  void updateRequirements(final Race race)
  {
    this.race = race;
    final UserProfile user = getComponent().getTimeline();
    StringLookup lookup = getApp().getStringLookup();
    ItemPublisher present = getLabels();

    // A priority above 0 is a level requirement. The collapsed sidebar hides the label, but the
    // flag is still published.
    boolean levelRequirement = race.priority > 0;
    present.setVisible(LABEL_REQUIRED_LEVEL, levelRequirement && mode != PresentationMode.SidebarCollapsed);
    getViewFacade().putOption(PROPERTY_SHOW_LEVEL, levelRequirement);
    if (levelRequirement)
    {
      present.publish(LABEL_REQUIRED_LEVEL, lookup.lookup("loc_leaderboard_required_level", new Hashtable(){{put("level", String.valueOf(race.priority));}}).toUpperCase());
      getViewFacade().putOption(PROPERTY_XP_CHECKED, RaceUtils.meetsLevelRequirement(race, user));
    }

    // A null status means no tier requirement. vipMissing is then false, so VIP_CHECKED becomes
    // true.
    boolean vipRequirement = race.status != null && race.status.isAbove(RankTier.NONE);
    boolean vipMissing = vipRequirement && !RaceUtils.isRaceAvailable(race, user);
    present.setVisible(LABEL_REQUIRED_VIP_LEVEL, vipRequirement && mode != PresentationMode.SidebarCollapsed);
    getViewFacade().putOption(PROPERTY_SHOW_VIP, vipRequirement);
    if (vipRequirement)
    {
      present.publish(LABEL_REQUIRED_VIP_LEVEL, lookup.lookup("loc_leaderboard_required_vip", new Hashtable(){{put("vip_level", VipBadges.getVipLabel(race.status));}}).toUpperCase());
      getViewFacade().putOption(PROPERTY_REQUIRED_VIP_LEVEL, race.status);
    }
    getViewFacade().putOption(PROPERTY_VIP_CHECKED, !vipMissing);

    present.setVisible(LABEL_BOOST_TEXT, vipMissing && mode == PresentationMode.Popup);
    present.setVisible(LABEL_MISSING_VIP_POINTS, vipMissing && mode == PresentationMode.Popup);
    getButtons().setVisible(BUTTON_SHOP, vipMissing && mode == PresentationMode.Popup);
    if (vipMissing && mode == PresentationMode.Popup)
    {
      updateMissingVipPoints(race);
    }

    // The plus between the two requirements appears only in Popup mode when both requirements
    // exist.
    getViewFacade().putOption(PROPERTY_SHOW_PLUS, levelRequirement && vipRequirement && mode == PresentationMode.Popup);
  }

  @Override
  public void collectDependencies(DataModel model, Set<String> changedProperties)
  {
    if (model instanceof VipLevelInfoModel && changedProperties.contains(VipLevelInfoModel.mapKey))
    {
      // A null race means updateRequirements has not run yet, so there is nothing to refresh.
      if (race != null)
      {
        updateMissingVipPoints(race);
      }
    }
  }

  private void updateMissingVipPoints(final Race race)
  {
    StringLookup lookup = getApp().getStringLookup();
    final BalanceFormatter formatter = getApp().getBalanceFormatter();
    final long progress = RaceUtils.getRaceProgress(race, getComponent().getTimeline(), getComponent().isMuted().getVipLevelInfo());
    // The singular key is used for progress of 1 or less, including 0. For example, 2 gives
    // "points" and 1 gives "point".
    String key = progress > 1 ? "loc_leaderboard_vip_points_missing" : "loc_leaderboard_vip_point_missing";
    String labelText = lookup.lookup(key, new Hashtable() {{put("vip_points", String.valueOf(formatter.formatBalance(progress, false)));}});
    getTextItems().dispatch(LABEL_MISSING_VIP_POINTS, labelText);
  }

  public enum PresentationMode
  {
    Popup,
    SidebarExpanded,
    SidebarCollapsed
  }
}
