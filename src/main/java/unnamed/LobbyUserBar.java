/*
 * Builds and then updates a horizontal top bar, split by a buy button at its centre into a left
 * area and a right area. createView first derives every size from the root height (baseSize), so
 * it must run before any other method here. It then builds the buy buttons and the hidden deal
 * container, the left area (home control or close button, with VIP and balance, or with races,
 * challenges and balance during a game) and the right area (settings, inbox or VIP, level bar).
 * Every widget gets an id, from the static block or from UserBar. The property callbacks and
 * onOrientationChanged later look widgets up by these ids and change their visibility, images,
 * layout or animations. The fields boosterActive and needsDurationLayout carry state between these
 * updates, and gameSession chooses which layout is built.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGameBase;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Vector;

/**
 * Every handler below first fetches getRootWidget and returns early when it is null, so property
 * updates that arrive before createView has produced a root change nothing.
 */
public class LobbyUserBar
  extends ViewBuilderHelper
{
  private static final boolean SHOW_BOUNDS = false;
  /**
   * These ids are assigned in the static block from IdGenerator.nextId. They tag the widgets built
   * in this class, so handlers can find those widgets later with getChildById or
   * WidgetUtils.getChild. All other widget ids used here are UserBar constants.
   */
  private static final int ANIM_BOOSTER;
  private static final int ANIM_DEAL;
  private static final int ANIMATION_LEVEL_UP;
  private static final int CONTAINER_BALANCE;
  private static final int CONTAINER_CHALLENGES;
  private static final int CONTAINER_DEAL;
  private static final int CONTAINER_LEVEL;
  private static final int CONTAINER_RACES;
  private static final int CONTAINER_RIGHT_AREA;
  private static final int CONTAINER_TIMED_COINPACK;
  private static final int CONTAINER_VIP;
  private static final int IMAGE_CHALLENGES_BACKGROUND_LEFT;
  private static final int IMAGE_CHALLENGES_BACKGROUND_MIDDLE;
  private static final int IMAGE_CHALLENGES_BACKGROUND_RIGHT;
  private static final int IMAGE_CHALLENGES_ICON;
  private static final int IMAGE_INBOX_ICON;
  private static final int IMAGE_RACES_ICON;
  private static final int IMAGE_RACE_ACTIVE_BG;
  /**
   * Loaded in buildXpBar and attached to the ANIM_BOOSTER widget. startBoosterAnimation and
   * stopBoosterAnimation play frame ranges on this object directly, not through the widget.
   */
  private RangeAnimation boosterAnim;
  /**
   * The booster state last applied by the property_booster_active handler. createView resets it to
   * false, so the first true value starts the animation and repeated equal values do nothing.
   */
  private boolean boosterActive;
  /**
   * The root height read in createView. buttonSize, smallMargin, spacing and most element heights
   * are fractions of it. container_visibility also restores the root to this height when the bar
   * is shown again.
   */
  private double baseSize;
  private double buttonSize;
  /**
   * Set in buildDealButton to 75% of the deal button width. onStringProperty uses it as the
   * fallback width of the duration label and to place its anchor.
   */
  private double durationWidth;
  /**
   * Non-null only when createView received a StateGameBase. It selects the close-button layout in
   * layoutUserBar and the VIP anchor in the right area.
   */
  private GameInfo gameSession;
  /**
   * 8% of the right area width, set in buildRightArea. It is the X of the XP bars inside the level
   * container and a margin that layoutRightArea subtracts from their widths.
   */
  private double levelBarWidth;
  /**
   * Set to true by createView and by each property_fade_out_deal update. It is cleared after one
   * successful iOS re-measure of the duration label, so that text is sized once per deal
   * appearance.
   */
  private boolean needsDurationLayout;
  private double padding;
  /**
   * How far the left area ends past the buy button's left edge and how far the right area starts
   * before its right edge: 12% or 15% of the button width, chosen in createView.
   */
  private double sideInset;
  /**
   * Font weight and size for the challenge value labels. updateLabelHighlight switches between
   * these and the small variants.
   */
  private CellStyles.FontWeight labelStyle;
  private CellStyles.FontSize labelSize;
  private double smallMargin;
  private CellStyles.FontWeight smallLabelStyle;
  private CellStyles.FontSize smallLabelSize;
  private double spacing;
  
  /**
   * Runs once at class load, so all ids are set before any builder or handler reads them.
   */
  static
  {
    CONTAINER_TIMED_COINPACK = IdGenerator.nextId();
    CONTAINER_VIP = IdGenerator.nextId();
    CONTAINER_LEVEL = IdGenerator.nextId();
    CONTAINER_RACES = IdGenerator.nextId();
    CONTAINER_CHALLENGES = IdGenerator.nextId();
    CONTAINER_DEAL = IdGenerator.nextId();
    CONTAINER_BALANCE = IdGenerator.nextId();
    IMAGE_RACES_ICON = IdGenerator.nextId();
    IMAGE_CHALLENGES_ICON = IdGenerator.nextId();
    IMAGE_INBOX_ICON = IdGenerator.nextId();
    ANIMATION_LEVEL_UP = IdGenerator.nextId();
    ANIM_BOOSTER = IdGenerator.nextId();
    IMAGE_RACE_ACTIVE_BG = IdGenerator.nextId();
    ANIM_DEAL = IdGenerator.nextId();
    CONTAINER_RIGHT_AREA = IdGenerator.nextId();
    IMAGE_CHALLENGES_BACKGROUND_RIGHT = IdGenerator.nextId();
    IMAGE_CHALLENGES_BACKGROUND_MIDDLE = IdGenerator.nextId();
    IMAGE_CHALLENGES_BACKGROUND_LEFT = IdGenerator.nextId();
  }
  
  private void addLevelUpAnimation(ContainerWidget root)
  {
    // The animation widget covers the whole root from (0,0). Because createView calls this method
    // last, the widget is sized from the root's final width and height.
    LabelWidget levelUpAnimation = getFactory().createAnimation();
    root.addChild(levelUpAnimation);
    levelUpAnimation.setBounds(new WidgetRect(0.0D, 0.0D, root.getWidth(), root.getHeight()));
    levelUpAnimation.setId(ANIMATION_LEVEL_UP);
  }
  
  /**
   * Calls onLayoutDone on each of up to three widgets and skips nulls. Callers can therefore pass
   * getChildById results without checking them first.
   */
  private void invalidateViews(Widget first, Widget second, Widget third)
  {
    if (first != null) {
      first.onLayoutDone();
    }
    if (second != null) {
      second.onLayoutDone();
    }
    if (third != null) {
      third.onLayoutDone();
    }
  }
  
  /**
   * Places a text label and a square badge over a button. onStringProperty calls it for the inbox
   * count each time that text changes, because the badge size depends on the measured text width.
   */
  private void layoutLevelLabel(TextWidget label, Widget button, Widget badge)
  {
    // badgeSide is the text width plus 20% of baseSize. Example: text 20, baseSize 60 gives
    // badgeSide 32. The badge is square, badgeSide by badgeSide.
    double badgeSide = label.measureText(getFactory()).width + baseSize * 0.2D;
    // The label's X is offset by half of badgeSide from the button's centre, but its width is then set to
    // the full button width.
    label.setX(button.getX() + button.getWidth() / 2.0D - badgeSide / 2.0D);
    label.setWidth(button.getWidth());
    badge.setWidth(badgeSide);
    // Centres the badge on the label. Example: label X 100 and width 80 give centre 140, and a
    // badge of 32 gets X 124.
    badge.setX(label.getX() + label.getWidth() / 2.0D - badge.getWidth() / 2.0D);
    // Lowers the badge by 10% of the label height. Its height equals its width, so it stays
    // square.
    badge.setY(label.getHeight() * 0.1D);
    badge.setHeight(badgeSide);
  }
  
  /**
   * Order matters here. sideInset needs the buy button's width, so buildBuyButtons runs before it
   * is set. layoutUserBar and buildRightArea then read sideInset, the size fields and gameSession.
   * The level-up animation is added last so it spans the finished root.
   */
  @Override
  public Widget createView(Object initialState, ControllerFacade controller, StateBase state, AnimationSink animationSink, WidgetRect bounds)
  {
    // Clears any booster state from an earlier view, so the next property_booster_active true
    // starts the animation again.
    boosterActive = false;
    ContainerWidget root = getFactory().createRootContainer(initialState);
    // Non-null only for a StateGameBase, where the current game is reached through the
    // LobbyNavigator component. A null value selects the lobby layout in layoutUserBar and lets
    // buildRightArea add the inbox, unless the app is a MARKENAPP.
    gameSession = state instanceof StateGameBase ? ((LobbyNavigator)getContext().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).isMuted().getCurrentGameModel().getGame() : null;
    double width = root.getWidth();
    baseSize = root.getHeight();
    // Derived sizes, worked through. Root 1000 by 100 gives padding 6, buttonSize 80, smallMargin
    // 5 and spacing 20.
    padding = (width * 0.006D);
    buttonSize = (0.8D * baseSize);
    smallMargin = (0.05D * baseSize);
    spacing = (0.2D * baseSize);
    // The returned big buy button is centred at the root's centre. Both side areas are measured
    // from its edges.
    ButtonApi buyButton = buildBuyButtons(root);
    // The STANDARD aspect uses a smaller side inset and smaller fonts than any other aspect.
    // Example: a buy button 200 wide gives sideInset 24 here and 30 in the else branch.
    if (getContext().getDeviceInfo().getScreenAspect() == DeviceInfo.ScreenAspect.STANDARD)
    {
      sideInset = (buyButton.getWidth() * 0.12D);
      labelSize = CellStyles.FontSize.NORMAL;
      smallLabelSize = CellStyles.FontSize.SMALL;
    }
    else
    {
      sideInset = (buyButton.getWidth() * 0.15D);
      labelSize = CellStyles.FontSize.LARGE;
      smallLabelSize = CellStyles.FontSize.NORMAL;
    }
    labelStyle = CellStyles.FontWeight.BOLD;
    smallLabelStyle = CellStyles.FontWeight.NORMAL;
    // Lets the first LABEL_DURATION text on iOS size the duration label.
    needsDurationLayout = true;
    layoutUserBar(root, buyButton);
    buildRightArea(root, buyButton, controller);
    addLevelUpAnimation(root);
    return root;
  }
  
  /**
   * Restyles one challenge value label. When switched is true it gets the small size and normal
   * weight, and when false the label size and bold weight; the colour is HIGHLIGHT in both cases.
   * A missing label is skipped.
   */
  private void updateLabelHighlight(int labelId, boolean switched)
  {
    TextTags label = (TextTags)WidgetUtils.getChild(getRootWidget(), labelId);
    if (label != null) {
      CellStyles.applyStyle(label, switched ? smallLabelSize : labelSize, switched ? smallLabelStyle : labelStyle, CellStyles.TextColor.HIGHLIGHT);
    }
  }
  
  /**
   * Reloads the three challenge background pieces from another image set, keeping each piece's
   * current size. The name is the base plus _left, _middle or _right. The non-standard aspect
   * layout gives only the middle and right pieces these ids, and the null checks cover the missing
   * left piece.
   */
  private void updateLevelBackgrounds(boolean switched)
  {
    String baseName;
    if (switched) {
      baseName = "lobby_level_min_bet_bg";
    } else {
      baseName = "lobby_level_bg";
    }
    IImageViewWidget leftPiece = (IImageViewWidget)WidgetUtils.getChild(getRootWidget(), IMAGE_CHALLENGES_BACKGROUND_LEFT);
    if (leftPiece != null) {
      leftPiece.loadImage(baseName + "_left", new DSize(leftPiece.getWidth(), leftPiece.getHeight()));
    }
    IImageViewWidget middlePiece = (IImageViewWidget)WidgetUtils.getChild(getRootWidget(), IMAGE_CHALLENGES_BACKGROUND_MIDDLE);
    if (middlePiece != null) {
      middlePiece.loadImage(baseName + "_middle", new DSize(middlePiece.getWidth(), middlePiece.getHeight()));
    }
    IImageViewWidget rightPiece = (IImageViewWidget)WidgetUtils.getChild(getRootWidget(), IMAGE_CHALLENGES_BACKGROUND_RIGHT);
    if (rightPiece != null) {
      rightPiece.loadImage(baseName + "_right", new DSize(rightPiece.getWidth(), rightPiece.getHeight()));
    }
  }
  
  /**
   * Maps a few boolean property ids to the visibility of a related widget. The id does not always
   * name the widget it toggles: LABEL_INBOX shows the red badge, BUTTON_CURRENT_LEVEL the whole
   * level container, and LABEL_BALANCE only the balance button. Any other id is left to the
   * superclass.
   */
  @Override
  public void onBooleanProperty(ControllerFacade controller, int id, boolean value)
  {
    // The superclass handles the property first, and then this class adds the visibility changes.
    super.onBooleanProperty(controller, id, value);
    Widget root = getRootWidget();
    if (root == null) {
      return;
    }
    if (id == UserBar.LABEL_INBOX)
    {
      Widget widget = root.getChildById(IMAGE_INBOX_ICON);
      if (widget != null) {
        widget.setVisible(value);
      }
    }
    else if (id == UserBar.BUTTON_CURRENT_LEVEL)
    {
      Widget widget = root.getChildById(CONTAINER_LEVEL);
      if (widget != null) {
        widget.setVisible(value);
      }
    }
    else if (id == UserBar.LABEL_BALANCE)
    {
      Widget widget = root.getChildById(UserBar.BUTTON_BALANCE);
      if (widget != null) {
        widget.setVisible(value);
      }
    }
    else if (id == UserBar.BUTTON_VIP)
    {
      Widget widget = root.getChildById(CONTAINER_VIP);
      if (widget != null) {
        widget.setVisible(value);
      }
    }
  }
  
  /**
   * Lays the bar out again after a rotation. Races and challenges are shown only in landscape, and
   * only while their feature state is not OFF. The level bar is then resized against the same
   * anchor control that buildRightArea chose.
   */
  @Override
  public void onOrientationChanged(ScreenOrientation orientation)
  {
    Widget root = getRootWidget();
    if (root == null) {
      return;
    }
    Widget buyButton = root.getChildById(UserBar.BUTTON_BUY_BIG);
    // Triggers layout on the big buy button, its label and the deal container before any
    // visibility or size changes.
    invalidateViews(buyButton, root.getChildById(UserBar.LABEL_SHOP_BIG), root.getChildById(CONTAINER_DEAL));
    boolean landscape = orientation == ScreenOrientation.Landscape;
    Widget racesContainer = root.getChildById(CONTAINER_RACES);
    // In the lobby layout these containers are never built, so the null checks skip them and only
    // the level bar is resized.
    if (racesContainer != null)
    {
      AppConfig.FeatureState featureState = getContext().getUserSettings().getRacesSupported();
      racesContainer.setVisible(landscape && featureState != AppConfig.FeatureState.OFF);
    }
    Widget challengesContainer = root.getChildById(CONTAINER_CHALLENGES);
    if (challengesContainer != null)
    {
      AppConfig.FeatureState featureState = getContext().getUserSettings().getChallengesSupported();
      challengesContainer.setVisible(landscape && featureState != AppConfig.FeatureState.OFF);
    }
    Widget rightArea = root.getChildById(CONTAINER_RIGHT_AREA);
    Widget levelContainer = root.getChildById(CONTAINER_LEVEL);
    // All three widgets are needed, because the level width is measured from the buy button and
    // the anchor inside the right area.
    if ((rightArea != null) && (levelContainer != null) && (buyButton != null))
    {
      // in portrait there is no anchor control, so the level bar takes the whole right area
      int anchorId = landscape
          ? (getContext().getUserSettings().getAppType() != AppConfig.AppType.MARKENAPP && gameSession == null ? UserBar.BUTTON_INBOX
          : gameSession != null ? CONTAINER_VIP : UserBar.BUTTON_SETTINGS)
          : -1;
      // The landscape anchor mirrors buildRightArea. It is the inbox in a lobby that is not a
      // MARKENAPP, the VIP container in a game, and otherwise settings. Example: landscape lobby
      // with inbox at X 600 gives a level width of 600, while portrait passes -1 and gets the
      // whole right area width.
      layoutRightArea(rightArea, levelContainer, buyButton, computeLeftWidth(root, rightArea, buyButton, anchorId));
    }
  }
  
  /**
   * Dispatches on string keys. Each branch checks the value's type, ignores values of the wrong
   * type, and passes the widget work as a Runnable to ExecutorHelper.executeOnPrimary. The
   * vip_type check is a separate if, so it is tested whatever the first chain matched.
   */
  @Override
  public void onPropertyUpdated(String key, final Object value)
  {
    super.onPropertyUpdated(key, value);
    final Widget root = getRootWidget();
    if (root == null) {
      return;
    }
    // Shows or hides the balance container, which exists only in the game layout. It starts hidden
    // there.
    if (("property_show_balance_in_game".equals(key)) && ((value instanceof Boolean)))
    {
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          Widget balanceContainer = root.getChildById(LobbyUserBar.CONTAINER_BALANCE);
          if (balanceContainer != null) {
            balanceContainer.setVisible(((Boolean)value).booleanValue());
          }
        }
      });
    }
    else if (("property_challenges_enabled".equals(key)) && ((value instanceof AppConfig.FeatureState)))
    {
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          Widget challengesContainer = root.getChildById(LobbyUserBar.CONTAINER_CHALLENGES);
          AppConfig.FeatureState featureState = (AppConfig.FeatureState)value;
          if (challengesContainer != null)
          {
            // ON shows the challenges fully opaque. Any other state except OFF shows them at alpha
            // 0.5, and OFF hides them.
            float alpha = featureState == AppConfig.FeatureState.ON ? 1.0F : 0.5F;
            boolean visible = featureState != AppConfig.FeatureState.OFF;
            challengesContainer.setAlpha(alpha);
            challengesContainer.setVisible(visible);
          }
        }
      });
    }
    else if (("property_races_enabled".equals(key)) && ((value instanceof AppConfig.FeatureState)))
    {
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          Widget racesContainer = root.getChildById(LobbyUserBar.CONTAINER_RACES);
          AppConfig.FeatureState featureState = (AppConfig.FeatureState)value;
          if (racesContainer != null)
          {
            // The races badge is fully opaque only when the feature is ON and at least one race is
            // visible. Otherwise it stays at 0.5, and it is hidden only for OFF.
            boolean anyRaceVisible = LobbyUserBar.this.getContext().getUserSettings().isAnyRaceVisible();
            float alpha = featureState == AppConfig.FeatureState.ON && anyRaceVisible ? 1.0F : 0.5F;
            boolean visible = featureState != AppConfig.FeatureState.OFF;
            racesContainer.setAlpha(alpha);
            racesContainer.setVisible(visible);
          }
        }
      });
    }
    // Runs only when VIP support is enabled. The badge name and colours are computed before
    // posting, so the Runnable only loads the image and colours the progress bar with the first
    // two colour entries.
    if ((getContext().getUserSettings().isVipSupport()) && ("vip_type".equals(key)) && ((value instanceof RankTier)))
    {
      RankTier rankTier = (RankTier)value;
      final String badgeName = VipBadges.getBadgeName(rankTier, false);
      final int[] vipColors = VipBadges.getVipColors(rankTier);
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          IImageViewWidget vipBadge = (IImageViewWidget)root.getChildById(UserBar.BUTTON_VIP);
          ProgressWidget vipProgress = (ProgressWidget)root.getChildById(UserBar.VALUESELECTOR_VIP_PROGRESS);
          if (vipBadge != null) {
            vipBadge.loadImage(badgeName, new DSize(vipBadge.getWidth(), vipBadge.getHeight()));
          }
          if (vipProgress != null) {
            vipProgress.setColors(vipColors[0], vipColors[1]);
          }
        }
      });
    }
    // Hiding collapses the root height to 0 as well as hiding it. Showing restores the height to
    // baseSize.
    if (("container_visibility".equals(key)) && ((value instanceof Boolean)))
    {
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          boolean visible = ((Boolean)value).booleanValue();
          root.setVisible(visible);
          root.setHeight(visible ? LobbyUserBar.this.baseSize : 0.0D);
        }
      });
    }
    else if (("property_special_deal_fade_out".equals(key)) && ((value instanceof Boolean)))
    {
      // Starts the looping deal animation and reveals the hidden deal button only when show is
      // true and no animation is active yet. A false value changes nothing.
      final boolean show = ((Boolean)value).booleanValue();
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          LabelWidget dealAnimation = (LabelWidget)root.getChildById(LobbyUserBar.ANIM_DEAL);
          ButtonApi hiddenDealButton = (ButtonApi)root.getChildById(UserBar.BUTTON_HIDDEN_DEAL_BUTTON);
          if ((hiddenDealButton != null) && (dealAnimation != null) && (dealAnimation.getActiveAnimation() == null) && (show))
          {
            dealAnimation.setVisible(true);
            dealAnimation.setAnimation(AnimationLoader.loadAnimation(LobbyUserBar.this.getStrings(), "deal_button_animation.json", true));
            hiddenDealButton.setVisible(true);
          }
        }
      });
    }
    else if ("property_deal_end_animation".equals(key))
    {
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          LabelWidget dealAnimation = (LabelWidget)root.getChildById(LobbyUserBar.ANIM_DEAL);
          ButtonApi hiddenDealButton = (ButtonApi)root.getChildById(UserBar.BUTTON_HIDDEN_DEAL_BUTTON);
          if ((hiddenDealButton != null) && (dealAnimation != null) && (dealAnimation.getActiveAnimation() != null))
          {
            dealAnimation.setVisible(false);
            dealAnimation.update();
            hiddenDealButton.setVisible(false);
          }
        }
      });
    }
    else if (("property_booster_active".equals(key)) && ((value instanceof Boolean)))
    {
      // The comparison with boosterActive happens inside the Runnable, so updates are compared
      // with the state actually applied. Only a change switches the XP bar pair and the percentage
      // label and then starts or stops the booster animation.
      final boolean active = ((Boolean)value).booleanValue();
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          Widget xpBar = WidgetUtils.getChild(root, UserBar.VALUESELECTOR_XP_PROGRESS);
          Widget boostedXpBar = WidgetUtils.getChild(root, UserBar.VALUESELECTOR_XP_PROGRESS_BOOSTED);
          Widget percentageLabel = WidgetUtils.getChild(root, UserBar.LABEL_BOOSTER_PERCENTAGE);
          if (LobbyUserBar.this.boosterActive != active)
          {
            WidgetUtils.setPairOpacity(0.8F, xpBar, boostedXpBar, !active);
            if (percentageLabel != null) {
              percentageLabel.fade(0.8F, active);
            }
            if (active) {
              LobbyUserBar.this.startBoosterAnimation();
            } else {
              LobbyUserBar.this.stopBoosterAnimation();
            }
            LobbyUserBar.this.boosterActive = active;
          }
        }
      });
    }
    else if (("property_active_sale".equals(key)) && ((value instanceof Boolean)))
    {
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          ButtonApi bigBuyButton = (ButtonApi)root.getChildById(UserBar.BUTTON_BUY_BIG);
          ButtonApi smallBuyButton = (ButtonApi)root.getChildById(UserBar.BUTTON_BUY_SMALL);
          boolean promo = ((Boolean)value).booleanValue();
          // Both buy buttons need to exist. Each button's width and height are saved before
          // setImages and set back after it, so swapping between promo and non-promo frames keeps
          // the size from creation.
          if ((bigBuyButton != null) && (smallBuyButton != null))
          {
            Vector<String> smallFrames = LobbyUserBar.this.halfButtonFrames(promo);
            double smallWidth = smallBuyButton.getWidth();
            double smallHeight = smallBuyButton.getHeight();
            smallBuyButton.setImages(smallFrames.get(0), smallFrames.get(1), null);
            smallBuyButton.setSize(smallWidth, smallHeight);
            Vector<String> bigFrames = LobbyUserBar.this.noDealButtonFrames(promo);
            double bigWidth = bigBuyButton.getWidth();
            double bigHeight = bigBuyButton.getHeight();
            bigBuyButton.setImages(bigFrames.get(0), bigFrames.get(1), null);
            bigBuyButton.setSize(bigWidth, bigHeight);
          }
        }
      });
    }
    else if ("property_race_activated".equals(key))
    {
      // Marks the races badge selected and shows its icon fully opaque at scale 0.4, provided both
      // widgets exist.
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          Widget racesContainer = root.getChildById(LobbyUserBar.CONTAINER_RACES);
          Widget racesIcon = root.getChildById(LobbyUserBar.IMAGE_RACES_ICON);
          if ((racesContainer != null) && (racesIcon != null))
          {
            racesContainer.setSelected(true);
            racesIcon.setAlpha(1.0F);
            racesIcon.setScale(0.4F);
          }
        }
      });
    }
    else if (("property_challenges_switch_animation".equals(key)) && ((value instanceof Boolean)))
    {
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          // Both value labels occupy the same frame, so this switches between them in place
          // through WidgetUtils.setPairOpacity.
          boolean switched = ((Boolean)value).booleanValue();
          TextWidget valueLabel1 = (TextWidget)WidgetUtils.getChild(root, UserBar.LABEL_CHALLENGE_VALUE_1);
          TextWidget valueLabel2 = (TextWidget)WidgetUtils.getChild(root, UserBar.LABEL_CHALLENGE_VALUE_2);
          if ((valueLabel1 != null) && (valueLabel2 != null)) {
            WidgetUtils.setPairOpacity(0.4F, valueLabel1, valueLabel2, switched);
          }
        }
      });
    }
    else if (("property_challenges_switch_background".equals(key)) && ((value instanceof Boolean)))
    {
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          // Applies the switched or normal look to both value labels and to the challenge
          // background pieces.
          boolean switched = ((Boolean)value).booleanValue();
          LobbyUserBar.this.updateLabelHighlight(UserBar.LABEL_CHALLENGE_VALUE_1, switched);
          LobbyUserBar.this.updateLabelHighlight(UserBar.LABEL_CHALLENGE_VALUE_2, switched);
          LobbyUserBar.this.updateLevelBackgrounds(switched);
        }
      });
    }
    else if (("property_fade_out_deal".equals(key)) && ((value instanceof Boolean)))
    {
      // Set before posting, on the caller's side. The next LABEL_DURATION text therefore
      // re-measures the duration label even if the Runnable has not run yet.
      needsDurationLayout = true;
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          final ContainerWidget dealContainer = (ContainerWidget)root.getChildById(LobbyUserBar.CONTAINER_DEAL);
          LabelWidget dealAnimation = (LabelWidget)root.getChildById(LobbyUserBar.ANIM_DEAL);
          ButtonApi hiddenDealButton = (ButtonApi)root.getChildById(UserBar.BUTTON_HIDDEN_DEAL_BUTTON);
          boolean show = ((Boolean)value).booleanValue();
          if (dealContainer != null)
          {
            if (show)
            {
              // Slides the deal container in from one full height above, from -height to 0, only
              // if it is hidden or displaced. Example: height 100 animates Y from -100 to 0.
              if ((!dealContainer.isVisible()) || (dealContainer.getY() != 0.0D))
              {
                dealContainer.setVisible(true);
                dealContainer.animateTranslationY(0.5F, (float)(0.0D - dealContainer.getHeight()), 0.0F, null);
              }
            }
            else if ((dealContainer.isVisible()) && (dealAnimation != null) && (hiddenDealButton != null))
            {
              dealContainer.animateTranslationY(0.5F, (float)dealContainer.getY(), (float)(0.0D - dealContainer.getHeight()), new Runnable()
              {
                @Override
                public void run()
                {
                  dealContainer.setVisible(false);
                }
              });
              dealAnimation.setVisible(false);
              dealAnimation.update();
              hiddenDealButton.setVisible(false);
            }
          }
        }
      });
    }
    else if ("property_challenges_activated".equals(key))
    {
      // Marks the challenges badge selected and shows its icon fully opaque at scale 0.4, like the
      // races branch.
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          ContainerWidget challengesContainer = (ContainerWidget)root.getChildById(LobbyUserBar.CONTAINER_CHALLENGES);
          IImageViewWidget challengesIcon = (IImageViewWidget)root.getChildById(LobbyUserBar.IMAGE_CHALLENGES_ICON);
          if ((challengesContainer != null) && (challengesIcon != null))
          {
            challengesContainer.setSelected(true);
            challengesIcon.setAlpha(1.0F);
            challengesIcon.setScale(0.4F);
          }
        }
      });
    }
  }
  
  /**
   * Handles the string properties that change layout rather than text.
   */
  @Override
  public void onStringProperty(ControllerFacade controller, int id, String value)
  {
    super.onStringProperty(controller, id, value);
    Widget root = getRootWidget();
    if (root == null) {
      return;
    }
    if (id == UserBar.LABEL_INBOX)
    {
      // The inbox text has changed, so the badge is sized again to the new text width and the
      // root's layout is redone.
      TextWidget inboxLabel = (TextWidget)root.getChildById(UserBar.LABEL_INBOX);
      Widget inboxButton = root.getChildById(UserBar.BUTTON_INBOX);
      Widget inboxBadge = root.getChildById(IMAGE_INBOX_ICON);
      if ((inboxLabel != null) && (inboxButton != null) && (inboxBadge != null))
      {
        layoutLevelLabel(inboxLabel, inboxButton, inboxBadge);
        root.onLayoutDone();
      }
    }
    else if (id == UserBar.LABEL_RACE_ACTIVE)
    {
      // Only the exact text "0" hides the race-active background and label. Any other value,
      // including null, shows them.
      boolean visible = !"0".equals(value);
      Widget raceActiveBackground = root.getChildById(IMAGE_RACE_ACTIVE_BG);
      Widget raceActiveLabel = root.getChildById(UserBar.LABEL_RACE_ACTIVE);
      if ((raceActiveBackground != null) && (raceActiveLabel != null))
      {
        raceActiveBackground.setVisible(visible);
        raceActiveLabel.setVisible(visible);
      }
    }
    else if ((id == UserBar.LABEL_DURATION) && (getContext().getDeviceInfo().getPlatform() == Platform.ios) && (needsDurationLayout) && (value != null) && (!value.isEmpty()))
    {
      TextWidget durationLabel = (TextWidget)WidgetUtils.getChild(getRootWidget(), id);
      if (durationLabel != null)
      {
        DSize textSize = durationLabel.measureText(getFactory());
        // The width is 110% of the measured text, or durationWidth when measureText gives null.
        // Example: text 90 wide gives 99.
        durationLabel.setWidth(textSize != null ? textSize.width * 1.1D : durationWidth);
        // Anchors the label at half of durationWidth horizontally and at its current Y.
        durationLabel.setAnchor(durationWidth / 2.0D, durationLabel.getY(), 3);
        needsDurationLayout = false;
      }
    }
  }
  
  /**
   * Only the balance label uses this method. buildBalanceBadge sets the horizontal alignment again
   * afterwards, so only the font, colour and vertical alignment set here take effect.
   */
  private static void styleLevelLabel(TextTags label)
  {
    CellStyles.applyStyle(label, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
    label.setAlignment(Alignment.ALIGN_RIGHT);
    label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
  }
  
  /**
   * Returns the normal frame at index 0 and the pressed frame, the same name with _pressed, at
   * index 1. Callers pass both to setImages.
   */
  private Vector<String> noDealButtonFrames(boolean promo)
  {
    String normalFrame;
    if (promo) {
      normalFrame = "btn_shop_promo_nodeal";
    } else {
      normalFrame = "btn_shop_nopromo_nodeal";
    }
    Vector<String> frames = new Vector<>(2);
    frames.add(normalFrame);
    frames.add(normalFrame + "_pressed");
    return frames;
  }
  
  /**
   * Same two-frame pattern as noDealButtonFrames, for the half-width button in the deal container.
   */
  private Vector<String> halfButtonFrames(boolean promo)
  {
    String normalFrame;
    if (promo) {
      normalFrame = "btn_shop_promo_half";
    } else {
      normalFrame = "btn_shop_nopromo_half";
    }
    Vector<String> frames = new Vector<>(2);
    frames.add(normalFrame);
    frames.add(normalFrame + "_pressed");
    return frames;
  }
  
  /**
   * The deal frames do not depend on promo, so the images stay the same when a sale changes.
   */
  private Vector<String> dealButtonFrames()
  {
    Vector<String> frames = new Vector<>(2);
    frames.add("btn_deal_lobby_normal");
    frames.add("btn_deal_lobby_normal" + "_pressed");
    return frames;
  }
  
  /**
   * Builds the big shop button and its label at the root's centre, then a hidden deal container.
   * That container holds a half-width shop button and a slot with the deal button. It returns the
   * big button, whose width sets sideInset and whose edges bound both side areas.
   */
  private ButtonApi buildBuyButtons(ContainerWidget root)
  {
    WidgetFactory factory = getFactory();
    CoinShopComponent coinShop = (CoinShopComponent)getContext().getScreenProvider().getComponent(CoinShopComponent.COMPONENT_KEY);
    // Promo frames are used only when the coin shop component exists and its data is active. A
    // missing component gives the non-promo frames.
    boolean promo = (coinShop != null) && (coinShop.getModel3().getData().isActive());
    Vector<String> bigFrames = noDealButtonFrames(promo);
    ButtonApi bigBuyButton = factory.createButton();
    root.addChild(bigBuyButton);
    bigBuyButton.setId(UserBar.BUTTON_BUY_BIG);
    bigBuyButton.setImages(bigFrames.get(0), bigFrames.get(1), null);
    // Scales the button to baseSize high while keeping the image's aspect ratio. Example: a 300 by
    // 150 image and baseSize 100 give 200 by 100.
    bigBuyButton.setSize(bigBuyButton.getWidth() / bigBuyButton.getHeight() * baseSize, baseSize);
    // The button stands at the bar's centre, under its label: the VIP and balance area ends at it, the level area starts at it.
    bigBuyButton.setAnchor(root.getCenterX(), 0.0D, 3);
    TextTags bigShopLabel = factory.createTextTag();
    bigShopLabel.setId(UserBar.LABEL_SHOP_BIG);
    root.addChild(bigShopLabel);
    // The label is as wide as the button and half as tall.
    bigShopLabel.setSize(bigBuyButton.getWidth(), bigBuyButton.getHeight() * 0.5D);
    bigShopLabel.setStyle(CellStyles.getTextStyle(CellStyles.TextRole.BUTTON));
    bigShopLabel.setFont(CellStyles.getFontName(CellStyles.FontWeight.BOLD), CellStyles.getFontSize(CellStyles.FontSize.XLARGE));
    bigShopLabel.setShadow(-16777216, -1.0F, -1.0F, 1.0F);
    bigShopLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    bigShopLabel.setAnchor(root.getCenterX(), 0.0D, 3);
    // Raises the label so its top sits 0.6 of its height above the button's centre. Example:
    // button centre 50 and label height 50 give Y 20.
    bigShopLabel.setY(bigBuyButton.getCenterY() - bigShopLabel.getHeight() * 0.6D);
    // Starts as wide as the root and hidden. Its width is reduced further down once its children
    // are sized, and property_fade_out_deal slides it in.
    ContainerWidget dealContainer = factory.createContainer(root.getWidth(), baseSize);
    root.addChild(dealContainer);
    dealContainer.setId(CONTAINER_DEAL);
    dealContainer.setVisible(false);
    Vector<String> smallFrames = halfButtonFrames(promo);
    ButtonApi smallBuyButton = factory.createButton();
    dealContainer.addChild(smallBuyButton);
    smallBuyButton.setId(UserBar.BUTTON_BUY_SMALL);
    smallBuyButton.setImages(smallFrames.get(0), smallFrames.get(1), null);
    smallBuyButton.setSize(smallBuyButton.getWidth() / smallBuyButton.getHeight() * baseSize, baseSize);
    TextTags smallShopLabel = factory.createTextTag();
    smallShopLabel.setId(UserBar.LABEL_SHOP_SMALL);
    dealContainer.addChild(smallShopLabel);
    smallShopLabel.setStyle(CellStyles.getTextStyle(CellStyles.TextRole.BUTTON));
    smallShopLabel.setFont(CellStyles.getFontName(CellStyles.FontWeight.BOLD), CellStyles.getFontSize(CellStyles.FontSize.XLARGE));
    smallShopLabel.relayout();
    // The small label covers 75% of the half button and starts at 28% of its width. This keeps the
    // text clear of the button's left part. (Sized after relayout, which fits it to its still empty text.)
    smallShopLabel.setSize(smallBuyButton.getWidth() - smallBuyButton.getWidth() * 0.25D, smallBuyButton.getHeight() * 0.5D);
    smallShopLabel.setShadow(-16777216, -1.0F, -1.0F, 1.0F);
    smallShopLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    smallShopLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    smallShopLabel.setX(smallBuyButton.getWidth() * 0.28D);
    // Same vertical rule as the big label: 0.6 of the label height above the half button's centre.
    smallShopLabel.setY(smallBuyButton.getCenterY() - smallShopLabel.getHeight() * 0.6D);
    smallShopLabel.setMaxLines(1);
    // The slot is half the big button wide and as tall as it, placed right after the half button.
    ContainerWidget timedCoinpackSlot = factory.createContainer(bigBuyButton.getWidth() / 2.0D, bigBuyButton.getHeight());
    dealContainer.addChild(timedCoinpackSlot);
    timedCoinpackSlot.setId(CONTAINER_TIMED_COINPACK);
    timedCoinpackSlot.setX(smallBuyButton.getWidth());
    buildDealButton(timedCoinpackSlot, factory);
    // The container shrinks to fit its two parts before it is centred. Example: a half button of
    // 150 and a slot of 100 give 250.
    dealContainer.setWidth(smallBuyButton.getWidth() + timedCoinpackSlot.getWidth());
    // The deal slides in where the big button stands, at the bar's centre.
    dealContainer.setAnchor(root.getCenterX(), 0.0D, 3);
    invalidateViews(bigBuyButton, bigShopLabel, dealContainer);
    return bigBuyButton;
  }
  
  /**
   * Adds, in this order, the deal button, its animation, the deal label, the duration label and
   * finally a hidden button with the same frames. The fade-out handlers show and hide the
   * animation and that hidden button together.
   */
  private void buildDealButton(ContainerWidget container, WidgetFactory factory)
  {
    Vector<String> frames = dealButtonFrames();
    ButtonApi dealButton = factory.createButton();
    container.addChild(dealButton);
    dealButton.setId(UserBar.BUTTON_DEAL);
    dealButton.setImages(frames.get(0), frames.get(1), null);
    dealButton.setSize(dealButton.getWidth() / dealButton.getHeight() * baseSize, baseSize);
    LabelWidget dealAnimation = factory.createAnimation();
    container.addChild(dealAnimation);
    dealAnimation.setId(ANIM_DEAL);
    // The animation takes the deal frame's natural image size, not the scaled button size.
    dealAnimation.setSize(factory.getImageSize(frames.get(0)));
    dealAnimation.setVisible(false);
    TextTags dealLabel = factory.createTextTag();
    container.addChild(dealLabel);
    CellStyles.applyStyle(dealLabel, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.BOLD);
    dealLabel.setId(UserBar.LABEL_DEAL);
    dealLabel.relayout();
    dealLabel.setTextColor(-16777216);
    dealLabel.setShadow(-1, 1.0F, 1.0F, 1.0F);
    // The label is 75% of the button width and one text line high. The next line puts its bottom
    // edge at the slot's vertical middle.
    dealLabel.setSize(dealButton.getWidth() - dealButton.getWidth() * 0.25D, dealLabel.getTextHeight());
    dealLabel.setY(container.getHeight() / 2.0D - dealLabel.getHeight());
    dealLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    dealLabel.setVerticalAlignment(Alignment.ALIGN_BOTTOM);
    dealLabel.setMaxLines(1);
    TextTags durationLabel = factory.createTextTag();
    container.addChild(durationLabel);
    CellStyles.applyStyle(durationLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
    durationLabel.setId(UserBar.LABEL_DURATION);
    durationLabel.setShadow(-16777216, -1.0F, -1.0F, 1.0F);
    // Stored for onStringProperty, which re-measures this label on iOS.
    durationWidth = (dealButton.getWidth() * 0.75D);
    durationLabel.setSize(durationWidth, durationLabel.getTextHeight());
    // The duration text starts where the deal label ends, which is the slot's middle, and grows
    // downwards because it is top-aligned.
    durationLabel.setY(dealLabel.getBottom());
    durationLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    durationLabel.setVerticalAlignment(Alignment.ALIGN_TOP);
    ButtonApi hiddenDealButton = factory.createButton();
    container.addChild(hiddenDealButton);
    hiddenDealButton.setId(UserBar.BUTTON_HIDDEN_DEAL_BUTTON);
    CellStyles.styleButton(hiddenDealButton, 3);
    hiddenDealButton.setImages(frames.get(0), frames.get(1), null);
  }
  
  /**
   * The background fills the container. VipBadges draws the badge and progress bar with the ids
   * BUTTON_VIP and VALUESELECTOR_VIP_PROGRESS, which the vip_type handler later updates.
   */
  private void buildVipBadge(ContainerWidget container, WidgetFactory factory)
  {
    IImageViewWidget background = factory.createImage("userbar_vip_bg");
    container.addChild(background);
    background.setSize(container.getWidth(), container.getHeight());
    VipBadges.drawVipBadge(factory, container, ((LobbyNavigator)getContext().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).getTimeline().getVipStatus(), UserBar.BUTTON_VIP, UserBar.VALUESELECTOR_VIP_PROGRESS);
  }
  
  /**
   * Stacks two XP bars at the same position, an orange boosted one that starts hidden and a green
   * normal one added after it, with the level label on top. A booster animation sits at the bars'
   * left end with a percentage label, and a clickable level button goes last. The bars' widths are
   * set later by layoutRightArea.
   */
  private void buildXpBar(ContainerWidget container, WidgetFactory factory, double barX, ControllerFacade controller)
  {
    double barHeight = baseSize * 0.5D;
    // Boolean.TRUE.equals treats a missing or non-Boolean option as not boosted. createView still
    // resets boosterActive to false, so a later true property runs the start path even when this
    // option is already true.
    boolean boosted = Boolean.TRUE.equals(controller.getOption("property_booster_active"));
    ButtonStyleWidget boostedXpBar = factory.createProgressBar();
    container.addChild(boostedXpBar);
    boostedXpBar.setHeight(barHeight);
    boostedXpBar.setId(UserBar.VALUESELECTOR_XP_PROGRESS_BOOSTED);
    // Both bars start at X barX (levelBarWidth) and Y spacing.
    boostedXpBar.setPosition(barX, spacing);
    CellStyles.styleBar(boostedXpBar, ButtonStyleWidget.ButtonShape.ROUNDED_GLASS_SPARKLES, ButtonStyleWidget.ButtonColor.ORANGE);
    boostedXpBar.setVisible(false);
    ButtonStyleWidget xpBar = factory.createProgressBar();
    container.addChild(xpBar);
    xpBar.setHeight(barHeight);
    xpBar.setId(UserBar.VALUESELECTOR_XP_PROGRESS);
    xpBar.setPosition(barX, spacing);
    CellStyles.styleBar(xpBar, ButtonStyleWidget.ButtonShape.ROUNDED_GLASS_SPARKLES, ButtonStyleWidget.ButtonColor.GREEN);
    TextTags currentLevelLabel = factory.createTextTag();
    container.addChild(currentLevelLabel);
    CellStyles.applyStyle(currentLevelLabel, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
    currentLevelLabel.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
    currentLevelLabel.setId(UserBar.LABEL_CURRENT_LEVEL);
    currentLevelLabel.setHeight(xpBar.getHeight());
    currentLevelLabel.setPosition(barX, xpBar.getY());
    currentLevelLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    currentLevelLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    currentLevelLabel.setSelected(false);
    boosterAnim = AnimationLoader.loadBoosterXpBarAnimation(getStrings());
    LabelWidget boosterAnimation = factory.createAnimation();
    container.addChild(boosterAnimation);
    boosterAnimation.setId(ANIM_BOOSTER);
    boosterAnimation.setVisible(false);
    boosterAnimation.setSize(barHeight * 2.5D, container.getHeight());
    // The animation is 2.5 bar heights wide and shifted left by 40% of its width, so it straddles
    // the bars' start. Example: baseSize 100 gives bar height 50, an animation width of 125 and X
    // barX - 50.
    boosterAnimation.setPosition(xpBar.getX() - boosterAnimation.getWidth() * 0.4D, xpBar.getCenterY() - boosterAnimation.getHeight() * 0.55D);
    boosterAnimation.setAnimation(boosterAnim);
    // Holds the animation on the single-frame range 0 to 0 until the booster starts.
    boosterAnim.playRange(0, 0, false);
    TextTags percentageLabel = getFactory().createTextTag();
    container.addChild(percentageLabel);
    percentageLabel.setId(UserBar.LABEL_BOOSTER_PERCENTAGE);
    percentageLabel.setWidth(boosterAnimation.getWidth());
    percentageLabel.setHeight(boosterAnimation.getHeight() / 4.0D);
    percentageLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    percentageLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    CellStyles.applyStyle(percentageLabel, CellStyles.FontSize.XSMALL, CellStyles.FontWeight.BOLD);
    percentageLabel.setMaxLines(1);
    percentageLabel.relayout();
    // Anchors the percentage label at the animation's horizontal centre, 70% of the way down.
    percentageLabel.setAnchor(boosterAnimation.getCenterX(), boosterAnimation.getY() + boosterAnimation.getHeight() * 0.7D, 35);
    percentageLabel.setShadow(1342177280, -1.0F, -1.0F, 1.0F);
    // Shows the percentage only when the booster was already active at build time.
    percentageLabel.setVisible(boosted);
    ButtonApi currentLevelButton = factory.createButton();
    container.addChild(currentLevelButton);
    currentLevelButton.setId(UserBar.BUTTON_CURRENT_LEVEL);
    CellStyles.styleButton(currentLevelButton, 3);
    currentLevelButton.setX(barX);
    currentLevelButton.setHeight(baseSize);
    // The button begins at barX and is as wide as the whole container, so it reaches past the
    // container's right edge by barX.
    currentLevelButton.setWidth(container.getWidth());
  }
  
  /**
   * Builds the area left of the buy button. In a game, a close button is followed by races,
   * challenges and a hidden balance badge. In the lobby, an optional home checkbox is followed by
   * the VIP badge and the balance badge.
   */
  private void layoutUserBar(ContainerWidget root, Widget buyButton)
  {
    WidgetFactory factory = getFactory();
    DSize homeImageSize = factory.getImageSize("userbar_button_home_normal");
    double width = root.getWidth();
    double height = root.getHeight();
    // leftEnd is where the left area must end: the buy button's X plus sideInset.
    double leftEnd = buyButton.getX() + sideInset;
    if (gameSession != null)
    {
      ButtonApi closeButton = factory.createButton();
      root.addChild(closeButton);
      closeButton.setId(UserBar.BUTTON_CLOSE_GAME);
      closeButton.setImages("userbar_button_home_normal", "userbar_button_home_pressed", "userbar_button_home_disabled");
      closeButton.setSize(homeImageSize.width / homeImageSize.height * buttonSize, buttonSize);
      closeButton.setX(padding);
      closeButton.setY(smallMargin);
      // This width reduces to leftEnd minus the close button's right edge. Example: leftEnd 720, close
      // button right 60 gives 660.
      ContainerWidget middleArea = factory.createContainer(width - closeButton.getRight() - (width - leftEnd), height);
      root.addChild(middleArea);
      middleArea.setX(closeButton.getRight());
      // Each of the two badges gets 46.5% of the middle width. Example: 660 gives 306.9 each, with
      // races at X 0 and challenges at X 306.9.
      double badgeWidth = middleArea.getWidth() * 0.93D / 2.0D;
      getContext().getUserSettings();
      ContainerWidget racesContainer = factory.createContainer(badgeWidth, height);
      middleArea.addChild(racesContainer);
      racesContainer.setId(CONTAINER_RACES);
      racesContainer.setY(smallMargin);
      // The three badges get different insets: 8%, 6% and 5% of the middle width.
      buildRaceBadge(racesContainer, factory, middleArea.getWidth() * 0.08D);
      double racesRight = racesContainer.getRight();
      ContainerWidget challengesContainer = factory.createContainer(badgeWidth, height);
      middleArea.addChild(challengesContainer);
      challengesContainer.setId(CONTAINER_CHALLENGES);
      challengesContainer.setY(smallMargin);
      challengesContainer.setX(racesRight);
      buildChallengeBadge(challengesContainer, factory, middleArea.getWidth() * 0.06D);
      ContainerWidget balanceContainer = factory.createContainer(middleArea.getWidth(), height);
      middleArea.addChild(balanceContainer);
      balanceContainer.setId(CONTAINER_BALANCE);
      buildBalanceBadge(balanceContainer, factory, middleArea.getWidth() * 0.05D);
      // Starts hidden in a game; property_show_balance_in_game shows it.
      balanceContainer.setVisible(false);
    }
    else
    {
      // A MARKENAPP gets no home control, so the middle area starts at X 0.
      double middleStart = 0.0D;
      if (getContext().getUserSettings().getAppType() != AppConfig.AppType.MARKENAPP)
      {
        ContainerWidget homeContainer = factory.createContainer(homeImageSize.width / homeImageSize.height * buttonSize, buttonSize);
        root.addChild(homeContainer);
        // Centres the home control within a square as wide as the bar is tall at the left edge.
        // Example: height 100 and control width 60 give X 20.
        homeContainer.setPosition(root.getHeight() / 2.0D - homeContainer.getWidth() / 2.0D, smallMargin);
        middleStart = homeContainer.getRight();
        ImageWidget homeCheckBox = factory.createCheckBox();
        homeContainer.addChild(homeCheckBox);
        homeCheckBox.setId(UserBar.CHECKBOX_HOME);
        homeCheckBox.setImages("userbar_button_home_normal", "userbar_button_home_pressed", 3);
        homeCheckBox.setSize(homeContainer.getWidth(), homeContainer.getHeight());
      }
      // This spans from the home control's right edge, or from 0, to leftEnd.
      ContainerWidget middleArea = factory.createContainer(width - middleStart - (width - leftEnd), height);
      root.addChild(middleArea);
      middleArea.setX(middleStart);
      DSize vipImageSize = factory.createImage("userbar_vip_bg").getSize();
      // The VIP container keeps the background image's aspect ratio at buttonSize high.
      ContainerWidget vipContainer = factory.createContainer(vipImageSize.width / vipImageSize.height * buttonSize, buttonSize);
      middleArea.addChild(vipContainer);
      vipContainer.setX(middleArea.getWidth() * 0.03D);
      vipContainer.setId(CONTAINER_VIP);
      vipContainer.setY(smallMargin);
      buildVipBadge(vipContainer, factory);
      // The balance badge fills the rest of the middle area after the VIP container.
      ContainerWidget balanceContainer = factory.createContainer(middleArea.getWidth() - vipContainer.getRight(), height);
      middleArea.addChild(balanceContainer);
      balanceContainer.setX(vipContainer.getRight());
      buildBalanceBadge(balanceContainer, factory, middleArea.getWidth() * 0.05D);
    }
  }
  
  /**
   * Non-standard aspects get a strip of a middle piece and a right piece, with the icon over the
   * strip's left end and the label on the strip. The STANDARD aspect puts the icon centred on top
   * and a thinner three-piece strip under it. Both end with a transparent button covering the
   * whole container.
   */
  private void buildRaceBadge(ContainerWidget container, WidgetFactory factory, double inset)
  {
    double pieceHeight = baseSize * 0.5D;
    if (getContext().getDeviceInfo().getScreenAspect() != DeviceInfo.ScreenAspect.STANDARD)
    {
      IImageViewWidget rightPiece = factory.createImage("lobby_level_bg_right");
      container.addChild(rightPiece);
      rightPiece.setSize(rightPiece.getWidth() / rightPiece.getHeight() * pieceHeight, pieceHeight);
      rightPiece.setContentMode(2);
      rightPiece.setY(spacing);
      IImageViewWidget middlePiece = factory.createImage("lobby_level_bg_middle");
      container.addChild(middlePiece);
      // The middle piece starts at 1.4 insets and leaves room for the right piece and 1.8 insets
      // in total. Example: container 300, right piece 20 and inset 50 give a middle width of 190
      // at X 70, with the right piece at X 260.
      middlePiece.setSize(container.getWidth() - rightPiece.getWidth() - 1.8D * inset, pieceHeight);
      middlePiece.setX(1.4D * inset);
      middlePiece.setContentMode(2);
      middlePiece.setY(spacing);
      rightPiece.setX(middlePiece.getRight());
      IImageViewWidget icon = factory.createImage("races_game_icon");
      container.addChild(icon);
      icon.setId(IMAGE_RACES_ICON);
      double aspect = icon.getWidth() / icon.getHeight();
      icon.setSize(aspect * buttonSize * 0.8D, buttonSize * 0.8D);
      // Centres the icon on the middle piece's left edge.
      icon.setX(middlePiece.getX() - icon.getWidth() / 2.0D);
      icon.setY(middlePiece.getCenterY() - icon.getHeight() / 2.0D);
      TextTags raceActiveLabel = factory.createTextTag();
      container.addChild(raceActiveLabel);
      CellStyles.applyStyle(raceActiveLabel, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
      raceActiveLabel.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      raceActiveLabel.setId(UserBar.LABEL_RACE_ACTIVE);
      raceActiveLabel.setSize(middlePiece.getWidth(), middlePiece.getHeight() * 1.2D);
      raceActiveLabel.setY(middlePiece.getCenterY() - raceActiveLabel.getHeight() / 2.0D);
      // The label is shifted right by the right piece's width, so it sits clear of the icon.
      raceActiveLabel.setX(middlePiece.getX() + rightPiece.getWidth());
      raceActiveLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      raceActiveLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      raceActiveLabel.setSelected(false);
    }
    else
    {
      double smallPieceHeight = baseSize * 0.3D;
      IImageViewWidget icon = factory.createImage("races_game_icon");
      container.addChild(icon);
      icon.setId(IMAGE_RACES_ICON);
      double aspect = icon.getWidth() / icon.getHeight();
      icon.setSize(aspect * buttonSize * 0.8D, buttonSize * 0.8D);
      icon.setY(buttonSize * 0.1D);
      icon.setX(container.getWidth() / 2.0D - icon.getWidth() / 2.0D);
      IImageViewWidget leftPiece = factory.createImage("lobby_level_bg_left");
      container.addChild(leftPiece);
      leftPiece.setSize(leftPiece.getWidth() / leftPiece.getHeight() * smallPieceHeight, smallPieceHeight);
      leftPiece.setContentMode(2);
      // The strip's bottom lines up with buttonSize, the bottom of the icon area. The middle and
      // right pieces use the left piece's height for the same Y.
      leftPiece.setY(buttonSize - leftPiece.getHeight());
      leftPiece.setX(0.5D * inset);
      IImageViewWidget middlePiece = factory.createImage("lobby_level_bg_middle");
      container.addChild(middlePiece);
      // Example: container 300, left piece 15 and inset 40 give a middle width of 230.
      middlePiece.setSize(container.getWidth() - leftPiece.getWidth() * 2.0D - inset, smallPieceHeight);
      middlePiece.setX(leftPiece.getRight());
      middlePiece.setContentMode(2);
      middlePiece.setY(buttonSize - leftPiece.getHeight());
      IImageViewWidget rightPiece = factory.createImage("lobby_level_bg_right");
      container.addChild(rightPiece);
      rightPiece.setSize(rightPiece.getWidth() / rightPiece.getHeight() * smallPieceHeight, smallPieceHeight);
      rightPiece.setContentMode(2);
      rightPiece.setY(buttonSize - leftPiece.getHeight());
      rightPiece.setX(middlePiece.getRight());
      TextTags raceActiveLabel = factory.createTextTag();
      container.addChild(raceActiveLabel);
      CellStyles.applyStyle(raceActiveLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
      raceActiveLabel.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      raceActiveLabel.setId(UserBar.LABEL_RACE_ACTIVE);
      // The label spans the middle width plus two end caps, starting at the left piece.
      raceActiveLabel.setSize(middlePiece.getWidth() + leftPiece.getWidth() * 2.0D, middlePiece.getHeight() * 1.2D);
      raceActiveLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      raceActiveLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      raceActiveLabel.setY(middlePiece.getCenterY() - raceActiveLabel.getHeight() / 2.0D);
      raceActiveLabel.setX(leftPiece.getX());
      raceActiveLabel.setSelected(false);
    }
    // Added last, so this button covers the whole badge with the container's size.
    ButtonApi racesButton = factory.createButton();
    container.addChild(racesButton);
    racesButton.setId(UserBar.BUTTON_RACES);
    CellStyles.styleButton(racesButton, 3);
    racesButton.setHeight(container.getHeight());
    racesButton.setWidth(container.getWidth());
  }
  
  /**
   * Follows the same two layouts as buildRichBadge's races counterpart, buildRaceBadge, but adds
   * two value labels in the same frame, a milestone background with its label, and ids on the
   * background pieces so updateLevelBackgrounds can reload their images.
   */
  private void buildChallengeBadge(ContainerWidget container, WidgetFactory factory, double inset)
  {
    double pieceHeight = baseSize * 0.5D;
    if (getContext().getDeviceInfo().getScreenAspect() != DeviceInfo.ScreenAspect.STANDARD)
    {
      IImageViewWidget rightPiece = factory.createImage("lobby_level_bg_right");
      container.addChild(rightPiece);
      rightPiece.setId(IMAGE_CHALLENGES_BACKGROUND_RIGHT);
      rightPiece.setSize(rightPiece.getWidth() / rightPiece.getHeight() * pieceHeight, pieceHeight);
      rightPiece.setContentMode(2);
      rightPiece.setY(spacing);
      IImageViewWidget middlePiece = factory.createImage("lobby_level_bg_middle");
      container.addChild(middlePiece);
      middlePiece.setId(IMAGE_CHALLENGES_BACKGROUND_MIDDLE);
      // The middle piece is 2.2 insets narrower here, compared with 1.8 in buildRaceBadge, and
      // starts at 1.4 insets.
      middlePiece.setSize(container.getWidth() - rightPiece.getWidth() - 2.2D * inset, pieceHeight);
      middlePiece.setX(1.4D * inset);
      middlePiece.setContentMode(2);
      middlePiece.setY(spacing);
      rightPiece.setX(middlePiece.getRight());
      IImageViewWidget icon = factory.createImage("challenges_game_icon");
      container.addChild(icon);
      icon.setId(IMAGE_CHALLENGES_ICON);
      double aspect = icon.getWidth() / icon.getHeight();
      icon.setSize(aspect * buttonSize, buttonSize);
      icon.setX(middlePiece.getX() - icon.getWidth() / 2.0D);
      icon.setY(middlePiece.getCenterY() - icon.getHeight() / 2.0D);
      TextTags valueLabel1 = factory.createTextTag();
      // Both value labels get identical size and position. The switch handlers fade one over the
      // other and restyle both.
      container.addChild(valueLabel1);
      CellStyles.applyStyle(valueLabel1, labelSize, labelStyle, CellStyles.TextColor.HIGHLIGHT);
      valueLabel1.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      valueLabel1.setId(UserBar.LABEL_CHALLENGE_VALUE_1);
      valueLabel1.setSize(middlePiece.getWidth() * 0.9D, middlePiece.getHeight() * 1.2D);
      valueLabel1.setY(middlePiece.getCenterY() - valueLabel1.getHeight() / 2.0D);
      valueLabel1.setX(middlePiece.getX() + rightPiece.getWidth());
      valueLabel1.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      valueLabel1.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      valueLabel1.setSelected(false);
      TextTags valueLabel2 = factory.createTextTag();
      container.addChild(valueLabel2);
      CellStyles.applyStyle(valueLabel2, labelSize, labelStyle, CellStyles.TextColor.HIGHLIGHT);
      valueLabel2.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      valueLabel2.setId(UserBar.LABEL_CHALLENGE_VALUE_2);
      valueLabel2.setSize(middlePiece.getWidth() * 0.9D, middlePiece.getHeight() * 1.2D);
      valueLabel2.setY(middlePiece.getCenterY() - valueLabel2.getHeight() / 2.0D);
      valueLabel2.setX(middlePiece.getX() + rightPiece.getWidth());
      valueLabel2.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      valueLabel2.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      valueLabel2.setSelected(false);
      IImageViewWidget milestoneBackground = factory.createImage("challenge_milestone_game_bg");
      container.addChild(milestoneBackground);
      milestoneBackground.setSize(milestoneBackground.getWidth() / milestoneBackground.getHeight() * middlePiece.getHeight() * 0.7D, middlePiece.getHeight() * 0.7D);
      // The milestone background sits half past the right piece's right end, at 70% of the middle
      // piece's height.
      milestoneBackground.setX(rightPiece.getRight() - milestoneBackground.getWidth() * 0.5D);
      milestoneBackground.setY(middlePiece.getCenterY() - milestoneBackground.getHeight() / 2.0D);
      TextTags milestoneLabel = factory.createTextTag();
      container.addChild(milestoneLabel);
      CellStyles.applyStyle(milestoneLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
      milestoneLabel.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      milestoneLabel.setId(UserBar.LABEL_CHALLENGE_MILESTONE);
      milestoneLabel.setSize(milestoneBackground.getWidth(), milestoneBackground.getHeight());
      milestoneLabel.setY(milestoneBackground.getY() - milestoneBackground.getHeight() * 0.05D);
      milestoneLabel.setX(milestoneBackground.getX());
      milestoneLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      milestoneLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      milestoneLabel.setSelected(false);
    }
    else
    {
      double smallPieceHeight = baseSize * 0.3D;
      IImageViewWidget icon = factory.createImage("challenges_game_icon");
      container.addChild(icon);
      double aspect = icon.getWidth() / icon.getHeight();
      // In this branch the icon keeps Y 0. Its bottom sets the strip's Y, and its X is set again
      // once the middle piece is placed.
      icon.setSize(aspect * buttonSize, buttonSize);
      icon.setX(container.getWidth() / 2.0D - icon.getWidth() / 2.0D);
      IImageViewWidget leftPiece = factory.createImage("lobby_level_bg_left");
      container.addChild(leftPiece);
      leftPiece.setId(IMAGE_CHALLENGES_BACKGROUND_LEFT);
      leftPiece.setSize(leftPiece.getWidth() / leftPiece.getHeight() * smallPieceHeight, smallPieceHeight);
      leftPiece.setContentMode(2);
      leftPiece.setY(icon.getBottom() - leftPiece.getHeight());
      leftPiece.setX(0.25D * inset);
      IImageViewWidget middlePiece = factory.createImage("lobby_level_bg_middle");
      container.addChild(middlePiece);
      middlePiece.setId(IMAGE_CHALLENGES_BACKGROUND_MIDDLE);
      middlePiece.setSize(container.getWidth() - leftPiece.getWidth() * 2.0D - inset, smallPieceHeight);
      middlePiece.setX(leftPiece.getRight());
      middlePiece.setContentMode(2);
      middlePiece.setY(icon.getBottom() - leftPiece.getHeight());
      // Moves the icon to 10% into the middle piece, replacing the centred X set above.
      icon.setX(middlePiece.getX() + middlePiece.getWidth() * 0.1D);
      IImageViewWidget rightPiece = factory.createImage("lobby_level_bg_right");
      container.addChild(rightPiece);
      rightPiece.setId(IMAGE_CHALLENGES_BACKGROUND_RIGHT);
      rightPiece.setSize(rightPiece.getWidth() / rightPiece.getHeight() * smallPieceHeight, smallPieceHeight);
      rightPiece.setContentMode(2);
      rightPiece.setY(icon.getBottom() - leftPiece.getHeight());
      rightPiece.setX(middlePiece.getRight());
      TextTags valueLabel1 = factory.createTextTag();
      container.addChild(valueLabel1);
      CellStyles.applyStyle(valueLabel1, labelSize, labelStyle, CellStyles.TextColor.HIGHLIGHT);
      valueLabel1.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      valueLabel1.setId(UserBar.LABEL_CHALLENGE_VALUE_1);
      valueLabel1.setSize(middlePiece.getWidth() * 0.9D + leftPiece.getWidth() * 2.0D, middlePiece.getHeight() * 1.2D);
      valueLabel1.setY(middlePiece.getCenterY() - valueLabel1.getHeight() / 2.0D);
      valueLabel1.setX(leftPiece.getX() + middlePiece.getWidth() * 0.05D);
      valueLabel1.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      valueLabel1.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      valueLabel1.setSelected(false);
      TextTags valueLabel2 = factory.createTextTag();
      container.addChild(valueLabel2);
      CellStyles.applyStyle(valueLabel2, labelSize, labelStyle, CellStyles.TextColor.HIGHLIGHT);
      valueLabel2.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      valueLabel2.setId(UserBar.LABEL_CHALLENGE_VALUE_2);
      valueLabel2.setSize(middlePiece.getWidth() * 0.9D + leftPiece.getWidth() * 2.0D, middlePiece.getHeight() * 1.2D);
      valueLabel2.setY(middlePiece.getCenterY() - valueLabel2.getHeight() / 2.0D);
      valueLabel2.setX(leftPiece.getX() + middlePiece.getWidth() * 0.05D);
      valueLabel2.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      valueLabel2.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      valueLabel2.setSelected(false);
      IImageViewWidget milestoneBackground = factory.createImage("challenge_milestone_game_bg");
      container.addChild(milestoneBackground);
      milestoneBackground.setSize(milestoneBackground.getWidth() / milestoneBackground.getHeight() * middlePiece.getHeight() * 1.0D, 1.0D * middlePiece.getHeight());
      // The milestone background sits with 30% of its width past the right piece's end and is
      // centred vertically on the middle piece's top edge.
      milestoneBackground.setX(rightPiece.getRight() - milestoneBackground.getWidth() * 0.7D);
      milestoneBackground.setY(middlePiece.getY() - milestoneBackground.getHeight() / 2.0D);
      milestoneBackground.setContentMode(2);
      TextTags milestoneLabel = factory.createTextTag();
      container.addChild(milestoneLabel);
      CellStyles.applyStyle(milestoneLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
      milestoneLabel.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      milestoneLabel.setId(UserBar.LABEL_CHALLENGE_MILESTONE);
      milestoneLabel.setSize(milestoneBackground.getWidth(), milestoneBackground.getHeight());
      milestoneLabel.setY(milestoneBackground.getY() - milestoneBackground.getHeight() * 0.05D);
      milestoneLabel.setX(milestoneBackground.getX());
      milestoneLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      milestoneLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      milestoneLabel.setSelected(false);
    }
    ButtonApi challengesButton = factory.createButton();
    container.addChild(challengesButton);
    challengesButton.setId(UserBar.BUTTON_CHALLENGES);
    CellStyles.styleButton(challengesButton, 3);
    challengesButton.setHeight(container.getHeight());
    challengesButton.setWidth(container.getWidth());
  }
  
  /**
   * Builds a three-piece strip with the balance icon over its left end, the balance label after
   * the icon, and a button covering 85% of the container width from the inset.
   */
  private void buildBalanceBadge(ContainerWidget container, WidgetFactory factory, double inset)
  {
    double pieceHeight = baseSize * 0.5D;
    IImageViewWidget leftPiece = factory.createImage("lobby_level_bg_left");
    container.addChild(leftPiece);
    leftPiece.setSize(leftPiece.getWidth() / leftPiece.getHeight() * pieceHeight, pieceHeight);
    leftPiece.setX(inset);
    leftPiece.setContentMode(2);
    leftPiece.setY(spacing);
    IImageViewWidget middlePiece = factory.createImage("lobby_level_bg_middle");
    container.addChild(middlePiece);
    // The middle piece leaves room for two end caps and an inset of 2.2 times the inset
    // argument.
    middlePiece.setSize(container.getWidth() - leftPiece.getWidth() * 2.0D - 2.2D * inset, pieceHeight);
    middlePiece.setX(leftPiece.getRight());
    middlePiece.setContentMode(2);
    middlePiece.setY(spacing);
    IImageViewWidget rightPiece = factory.createImage("lobby_level_bg_right");
    container.addChild(rightPiece);
    rightPiece.setSize(rightPiece.getWidth() / rightPiece.getHeight() * pieceHeight, pieceHeight);
    rightPiece.setX(middlePiece.getRight());
    rightPiece.setContentMode(2);
    rightPiece.setY(spacing);
    double iconHeight = baseSize * 0.7D;
    IImageViewWidget icon = factory.createImage("lobby_icon_balance_twist");
    container.addChild(icon);
    icon.setSize(icon.getWidth() / icon.getHeight() * iconHeight, iconHeight);
    // Shifts the icon left by 20% of its own width, so it overhangs the left piece.
    icon.setX(leftPiece.getX() - icon.getWidth() * 0.2D);
    icon.setY(middlePiece.getCenterY() - icon.getHeight() / 2.0D);
    TextTags balanceLabel = factory.createTextTag();
    container.addChild(balanceLabel);
    balanceLabel.setId(UserBar.LABEL_BALANCE);
    balanceLabel.setWidth(middlePiece.getWidth() * 0.94D);
    balanceLabel.setSelected(false);
    styleLevelLabel(balanceLabel);
    balanceLabel.setMaxLines(1);
    balanceLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    balanceLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    balanceLabel.setHeight(middlePiece.getHeight() * 1.2D);
    // The label starts at the icon's right edge and is 94% as wide as the middle piece.
    balanceLabel.setX(icon.getRight());
    balanceLabel.setY(middlePiece.getCenterY() - balanceLabel.getHeight() / 2.0D);
    ButtonApi balanceButton = factory.createButton();
    container.addChild(balanceButton);
    balanceButton.setId(UserBar.BUTTON_BALANCE);
    CellStyles.styleButton(balanceButton, 3);
    balanceButton.setX(inset);
    balanceButton.setHeight(baseSize);
    balanceButton.setWidth(container.getWidth() * 0.85D);
  }
  
  // Width left for the level bar: up to the given control inside the right area, or to the root's right edge when no control is given.
  private double computeLeftWidth(Widget root, Widget rightArea, Widget buyButton, int anchorId)
  {
    double defaultX = 0.0D;
    if ((root != null) && (rightArea != null) && (buyButton != null))
    {
      // The same X at which buildRightArea and layoutRightArea place the right area.
      double rightAreaX = buyButton.getRight() - sideInset;
      // Only positive ids are looked up. Any value of 0 or below, such as the -1 from
      // onOrientationChanged, falls through to the full right-area width.
      if (anchorId > 0)
      {
        Widget anchor = rightArea.getChildById(anchorId);
        double anchorX = anchor != null ? anchor.getX() : defaultX;
        // Because the expression reduces to anchorX, the result is the anchor control's X inside the
        // right area. It is 0 when that control is missing, which leaves the level bar with no
        // width. Example: settings button at X 640 gives 640.
        return rightArea.getWidth() - (rightArea.getWidth() - anchorX);
      }
      // Example: root 1000 and right area X 700 give 300.
      return root.getWidth() - rightAreaX;
    }
    // Any missing widget gives 0.
    return 0.0D;
  }
  
  /**
   * Places the right area and resizes the level container and its children to levelWidth. The bars
   * lose 1.2 level margins and the label 0.5. Example: levelWidth 500 and levelBarWidth 40 give
   * bars 452 wide and a label 480 wide.
   */
  private void layoutRightArea(Widget rightArea, Widget levelContainer, Widget buyButton, double levelWidth)
  {
    if ((rightArea != null) && (levelContainer != null) && (buyButton != null))
    {
      rightArea.setX(buyButton.getRight() - sideInset);
      levelContainer.setWidth(levelWidth);
      Widget boostedXpBar = levelContainer.getChildById(UserBar.VALUESELECTOR_XP_PROGRESS_BOOSTED);
      if (boostedXpBar != null) {
        boostedXpBar.setWidth(levelWidth - levelBarWidth * 1.2D);
      }
      Widget xpBar = levelContainer.getChildById(UserBar.VALUESELECTOR_XP_PROGRESS);
      if (xpBar != null) {
        xpBar.setWidth(levelWidth - levelBarWidth * 1.2D);
      }
      Widget currentLevelLabel = levelContainer.getChildById(UserBar.LABEL_CURRENT_LEVEL);
      if (currentLevelLabel != null) {
        currentLevelLabel.setWidth(levelWidth - levelBarWidth * 0.5D);
      }
    }
  }
  
  /**
   * Builds the right area from sideInset before the buy button's right edge to the root's right
   * edge. Settings goes at the far right, then the inbox in a lobby that is not a MARKENAPP, or
   * the VIP badge in a game. The level container fills the width up to the leftmost of those
   * controls.
   */
  private void buildRightArea(ContainerWidget root, Widget buyButton, ControllerFacade controller)
  {
    WidgetFactory factory = getFactory();
    double rightAreaX = buyButton.getRight() - sideInset;
    ContainerWidget rightArea = factory.createContainer(root.getWidth() - rightAreaX, root.getHeight());
    root.addChild(rightArea);
    rightArea.setId(CONTAINER_RIGHT_AREA);
    rightArea.setX(rightAreaX);
    DSize settingsImageSize = factory.getImageSize("userbar_button_menu_normal");
    ButtonApi settingsButton = factory.createButton();
    rightArea.addChild(settingsButton);
    settingsButton.setId(UserBar.BUTTON_SETTINGS);
    settingsButton.setImages("userbar_button_menu_normal", "userbar_button_menu_pressed", null);
    settingsButton.setSize(settingsImageSize.width / settingsImageSize.height * buttonSize, buttonSize);
    // Right-aligns settings, with padding from the area's right edge.
    settingsButton.setX(rightArea.getWidth() - settingsButton.getWidth() - padding);
    settingsButton.setY(smallMargin);
    // A first level width measured up to settings. It is replaced below if the inbox or VIP is
    // added further left.
    double levelWidth = computeLeftWidth(root, rightArea, buyButton, UserBar.BUTTON_SETTINGS);
    if ((getContext().getUserSettings().getAppType() != AppConfig.AppType.MARKENAPP) && (gameSession == null))
    {
      DSize inboxImageSize = factory.getImageSize("userbar_button_inbox_nomal");
      ButtonApi inboxButton = factory.createButton();
      rightArea.addChild(inboxButton);
      inboxButton.setId(UserBar.BUTTON_INBOX);
      inboxButton.setImages("userbar_button_inbox_nomal", "userbar_button_inbox_pressed", null);
      inboxButton.setSize(inboxImageSize.width / inboxImageSize.height * buttonSize, buttonSize);
      // Puts the inbox to the left of settings, with a gap of 2% of the right area width.
      inboxButton.setX(settingsButton.getX() - inboxButton.getWidth() - rightArea.getWidth() * 0.02D);
      inboxButton.setY(smallMargin);
      IImageViewWidget inboxBadge = factory.createImage("bubble_red");
      rightArea.addChild(inboxBadge);
      inboxBadge.setId(IMAGE_INBOX_ICON);
      inboxBadge.setSelected(false);
      // The badge is 45% of the inbox button height, truncated to a whole number by the int cast.
      inboxBadge.setHeight((int)(inboxButton.getHeight() * 0.45D));
      inboxBadge.setContentMode(2);
      TextWidget inboxLabel = factory.createTextWidget();
      rightArea.addChild(inboxLabel);
      inboxLabel.setId(UserBar.LABEL_INBOX);
      inboxLabel.setSelected(false);
      // The label gets the badge's height. Its width and the badge's width and position are set
      // later by layoutLevelLabel, once text arrives.
      inboxLabel.setHeight(inboxBadge.getHeight());
      CellStyles.styleText(inboxLabel, CellStyles.FontSize.NORMAL);
      String fontName = CellStyles.getFontName(CellStyles.FontWeight.NORMAL);
      double fontSize = CellStyles.getFontSize(CellStyles.FontSize.NORMAL);
      inboxLabel.setFont(fontName, (float)(fontSize * 0.9D));
      inboxLabel.setMaxLines(1);
      inboxLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      inboxLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      levelWidth = computeLeftWidth(root, rightArea, buyButton, UserBar.BUTTON_INBOX);
    }
    else if (gameSession != null)
    {
      // In a game the VIP badge moves to the right area, placed like the inbox to the left of
      // settings.
      DSize vipImageSize = factory.createImage("userbar_vip_bg").getSize();
      ContainerWidget vipContainer = factory.createContainer(vipImageSize.width / vipImageSize.height * buttonSize, buttonSize);
      rightArea.addChild(vipContainer);
      vipContainer.setX(settingsButton.getX() - vipContainer.getWidth() - rightArea.getWidth() * 0.02D);
      vipContainer.setId(CONTAINER_VIP);
      vipContainer.setY(smallMargin);
      buildVipBadge(vipContainer, factory);
      levelWidth = computeLeftWidth(root, rightArea, buyButton, CONTAINER_VIP);
    }
    ContainerWidget levelContainer = factory.createContainer(levelWidth, root.getHeight());
    rightArea.addChild(levelContainer);
    levelContainer.setClickable(false);
    levelContainer.setId(CONTAINER_LEVEL);
    // Set before buildXpBar, which uses it as the bars' X, and before layoutRightArea, which
    // subtracts it from their widths.
    levelBarWidth = (rightArea.getWidth() * 0.08D);
    buildXpBar(levelContainer, factory, levelBarWidth, controller);
    layoutRightArea(rightArea, levelContainer, buyButton, levelWidth);
  }
  
  /**
   * Plays the booster intro and then, from its completion callback, the loop. It does nothing if
   * the root or either animation object is missing.
   */
  private void startBoosterAnimation()
  {
    if (getRootWidget() == null) {
      return;
    }
    ExecutorHelper.executeOnPrimary(new Runnable()
    {
      @Override
      public void run()
      {
        LabelWidget boosterAnimation = (LabelWidget)WidgetUtils.getChild(LobbyUserBar.this.getRootWidget(), LobbyUserBar.ANIM_BOOSTER);
        if ((LobbyUserBar.this.boosterAnim != null) && (boosterAnimation != null)) {
          LobbyUserBar.this.boosterAnim.playIntro(new Runnable()
          {
            @Override
            public void run()
            {
              LobbyUserBar.this.boosterAnim.playLoop();
            }
          });
        }
      }
    });
  }
  
  /**
   * Switches the booster animation to the frame range 90 to 113. It does nothing if the root or
   * either animation object is missing.
   */
  private void stopBoosterAnimation()
  {
    if (getRootWidget() == null) {
      return;
    }
    ExecutorHelper.executeOnPrimary(new Runnable()
    {
      @Override
      public void run()
      {
        LabelWidget boosterAnimation = (LabelWidget)WidgetUtils.getChild(LobbyUserBar.this.getRootWidget(), LobbyUserBar.ANIM_BOOSTER);
        if ((LobbyUserBar.this.boosterAnim != null) && (boosterAnimation != null)) {
          LobbyUserBar.this.boosterAnim.playRange(90, 113, false);
        }
      }
    });
  }
}
