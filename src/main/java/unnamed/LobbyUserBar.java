package unnamed;

import com.ixledor.gta.app.states.game.StateGameBase;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Vector;

public class LobbyUserBar
  extends ViewBuilderHelper
{
  private static final boolean SHOW_BOUNDS = false;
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
  private RangeAnimation boosterAnim;
  private boolean boosterActive;
  private double baseSize;
  private double buttonSize;
  private double durationWidth;
  private GameInfo gameSession;
  private double levelBarWidth;
  private boolean needsDurationLayout;
  private double padding;
  private double sideInset;
  private CellStyles.FontWeight labelStyle;
  private CellStyles.FontSize labelSize;
  private double smallMargin;
  private CellStyles.FontWeight smallLabelStyle;
  private CellStyles.FontSize smallLabelSize;
  private double spacing;
  
  static
  {
    // Ids are drawn from IdGenerator once, at class load. They are shared by all instances and
    // used for every child lookup.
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
    LabelWidget levelUpAnimation = getFactory().createAnimation();
    root.addChild(levelUpAnimation);
    // The level-up animation covers the root's full bounds.
    levelUpAnimation.setBounds(new WidgetRect(0.0D, 0.0D, root.getWidth(), root.getHeight()));
    levelUpAnimation.setId(ANIMATION_LEVEL_UP);
  }
  
  private void invalidateViews(Widget first, Widget second, Widget third)
  {
    // Each argument may be null and is then skipped.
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
    // The badge is centred on the label's centre and lowered by 10% of the label's height.
    badge.setX(label.getX() + label.getWidth() / 2.0D - badge.getWidth() / 2.0D);
    badge.setY(label.getHeight() * 0.1D);
    badge.setHeight(badgeSide);
  }
  
  @Override
  public Widget createView(Object initialState, ControllerFacade controller, StateBase state, AnimationSink animationSink, WidgetRect bounds)
  {
    // The booster flag is reset on each new view, so the next property_booster_active event with
    // value true starts the animation again.
    boosterActive = false;
    ContainerWidget root = getFactory().createRootContainer(initialState);
    // gameSession is null unless the state is a StateGameBase. That null check chooses between the
    // in-game layout (close button, races, challenges, VIP on the right) and the lobby layout
    // (home checkbox, VIP on the left, inbox on the right).
    gameSession = state instanceof StateGameBase ? ((LobbyNavigator)getContext().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).isMuted().getCurrentGameModel().getGame() : null;
    double width = root.getWidth();
    // Every size below scales from the root height. Example for a 1280x80 root: padding 7.68,
    // buttonSize 64, smallMargin 4, spacing 16.
    baseSize = root.getHeight();
    padding = (width * 0.006D);
    buttonSize = (0.8D * baseSize);
    smallMargin = (0.05D * baseSize);
    spacing = (0.2D * baseSize);
    // The buy buttons must be built first, because sideInset below is derived from the big
    // button's width. Both layoutUserBar and buildRightArea position against that button.
    ButtonWidget2 buyButton = buildBuyButtons(root);
    if (getContext().getDeviceInfo().getScreenAspect() == DeviceInfo.ScreenAspect.STANDARD)
    {
      // sideInset lets the next area overlap the buy button's edge. Example: a 200-wide button
      // gives 24 on STANDARD screens and 30 otherwise.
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
    // The label size and weight fields must be set before layoutUserBar, because the challenge
    // labels read them while they are being built.
    labelStyle = CellStyles.FontWeight.BOLD;
    smallLabelStyle = CellStyles.FontWeight.NORMAL;
    // Arming this flag makes the first non-empty duration string on iOS resize and re-anchor the
    // duration label once.
    needsDurationLayout = true;
    layoutUserBar(root, buyButton);
    buildRightArea(root, buyButton, controller);
    addLevelUpAnimation(root);
    return root;
  }
  
  private void updateLabelHighlight(int labelId, boolean switched)
  {
    // This does nothing when the label is not in the tree, for example before the view is built or
    // after it is torn down.
    TextTags label = (TextTags)WidgetUtils.getChild(getRootWidget(), labelId);
    if (label != null) {
      // true switches to the smaller size with normal weight, and false restores the regular size
      // with bold. The colour stays HIGHLIGHT either way.
      CellStyles.applyStyle(label, switched ? smallLabelSize : labelSize, switched ? smallLabelStyle : labelStyle, CellStyles.TextColor.HIGHLIGHT);
    }
  }
  
  private void updateLevelBackgrounds(boolean switched)
  {
    // Each piece loads the base name plus _left, _middle or _right, at its current size. A piece
    // that was never given an id is not found and is skipped. Only STANDARD screens give the left
    // piece an id.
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
  
  @Override
  public void onBooleanProperty(ControllerFacade controller, int id, boolean value)
  {
    super.onBooleanProperty(controller, id, value);
    Widget root = getRootWidget();
    if (root == null) {
      return;
    }
    // Each id toggles the visibility of a different widget. LABEL_BALANCE toggles the balance
    // button, and BUTTON_CURRENT_LEVEL toggles the whole level container.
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
  
  @Override
  public void onOrientationChanged(ScreenOrientation orientation)
  {
    Widget root = getRootWidget();
    if (root == null) {
      return;
    }
    Widget buyButton = root.getChildById(UserBar.BUTTON_BUY_BIG);
    invalidateViews(buyButton, root.getChildById(UserBar.LABEL_SHOP_BIG), root.getChildById(CONTAINER_DEAL));
    // Races and challenges are shown only in landscape, and only while their feature is not OFF.
    boolean landscape = orientation == ScreenOrientation.Landscape;
    Widget racesContainer = root.getChildById(CONTAINER_RACES);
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
    // The relayout happens only when the right area, the level container and the big buy button
    // are all still found.
    if ((rightArea != null) && (levelContainer != null) && (buyButton != null))
    {
      // in portrait there is no anchor control, so the level bar takes the whole right area
      int anchorId = landscape
          ? (getContext().getUserSettings().getAppType() != AppConfig.AppType.MARKENAPP && gameSession == null ? UserBar.BUTTON_INBOX
          : gameSession != null ? CONTAINER_VIP : UserBar.BUTTON_SETTINGS)
          : -1;
      layoutRightArea(rightArea, levelContainer, buyButton, computeLeftWidth(root, rightArea, buyButton, anchorId));
    }
  }
  
  @Override
  public void onPropertyUpdated(String key, final Object value)
  {
    super.onPropertyUpdated(key, value);
    final Widget root = getRootWidget();
    if (root == null) {
      return;
    }
    // Each branch checks the value's type before casting, so a key with an unexpected type is
    // ignored. All widget changes are posted to the primary executor and work on the root captured
    // at call time.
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
            // ON shows the challenges at full opacity. Any state other than OFF stays visible at
            // half opacity, and OFF hides them.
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
            boolean anyRaceVisible = LobbyUserBar.this.getContext().getUserSettings().isAnyRaceVisible();
            // Races are dimmed to half opacity unless the feature is ON and at least one race is
            // visible.
            float alpha = featureState == AppConfig.FeatureState.ON && anyRaceVisible ? 1.0F : 0.5F;
            boolean visible = featureState != AppConfig.FeatureState.OFF;
            racesContainer.setAlpha(alpha);
            racesContainer.setVisible(visible);
          }
        }
      });
    }
    // The VIP update needs VIP support and a RankTier value. This chain is separate from the one
    // above, so one key can match both.
    if ((getContext().getUserSettings().isVipSupport()) && ("vip_type".equals(key)) && ((value instanceof RankTier)))
    {
      RankTier rankTier = (RankTier)value;
      // The badge name and colours are computed on the calling thread. Only the widget changes are
      // posted.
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
            // The progress range takes the first two colour entries, so getVipColors must return
            // at least two.
            vipProgress.setColors(vipColors[0], vipColors[1]);
          }
        }
      });
    }
    if (("container_visibility".equals(key)) && ((value instanceof Boolean)))
    {
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          boolean visible = ((Boolean)value).booleanValue();
          root.setVisible(visible);
          // Hiding the bar also collapses its height to 0. Showing it restores the height to
          // baseSize.
          root.setHeight(visible ? LobbyUserBar.this.baseSize : 0.0D);
        }
      });
    }
    else if (("property_special_deal_fade_out".equals(key)) && ((value instanceof Boolean)))
    {
      final boolean show = ((Boolean)value).booleanValue();
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          LabelWidget dealAnimation = (LabelWidget)root.getChildById(LobbyUserBar.ANIM_DEAL);
          ButtonWidget2 hiddenDealButton = (ButtonWidget2)root.getChildById(UserBar.BUTTON_HIDDEN_DEAL_BUTTON);
          // The deal animation starts only if it is not already running, so a repeated true does
          // not restart it.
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
          ButtonWidget2 hiddenDealButton = (ButtonWidget2)root.getChildById(UserBar.BUTTON_HIDDEN_DEAL_BUTTON);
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
      final boolean active = ((Boolean)value).booleanValue();
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          Widget xpBar = WidgetUtils.getChild(root, UserBar.VALUESELECTOR_XP_PROGRESS);
          Widget boostedXpBar = WidgetUtils.getChild(root, UserBar.VALUESELECTOR_XP_PROGRESS_BOOSTED);
          Widget percentageLabel = WidgetUtils.getChild(root, UserBar.LABEL_BOOSTER_PERCENTAGE);
          // A repeated value for the same state is ignored. The field is updated on the primary
          // thread after the fade and the animation switch.
          if (LobbyUserBar.this.boosterActive != active)
          {
            // The boosted and normal XP bars swap opacity, and the percentage label fades in or
            // out with the booster.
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
          ButtonWidget2 bigBuyButton = (ButtonWidget2)root.getChildById(UserBar.BUTTON_BUY_BIG);
          ButtonWidget2 smallBuyButton = (ButtonWidget2)root.getChildById(UserBar.BUTTON_BUY_SMALL);
          boolean promo = ((Boolean)value).booleanValue();
          if ((bigBuyButton != null) && (smallBuyButton != null))
          {
            Vector<String> smallFrames = LobbyUserBar.this.halfButtonFrames(promo);
            // The current size is read before setImages and put back afterwards. This keeps the
            // laid-out size whatever the new frames are.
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
          boolean switched = ((Boolean)value).booleanValue();
          LobbyUserBar.this.updateLabelHighlight(UserBar.LABEL_CHALLENGE_VALUE_1, switched);
          LobbyUserBar.this.updateLabelHighlight(UserBar.LABEL_CHALLENGE_VALUE_2, switched);
          LobbyUserBar.this.updateLevelBackgrounds(switched);
        }
      });
    }
    else if (("property_fade_out_deal".equals(key)) && ((value instanceof Boolean)))
    {
      // This flag is re-armed on the calling thread, so the next duration string after this change
      // is measured again.
      needsDurationLayout = true;
      ExecutorHelper.executeOnPrimary(new Runnable()
      {
        @Override
        public void run()
        {
          final ContainerWidget dealContainer = (ContainerWidget)root.getChildById(LobbyUserBar.CONTAINER_DEAL);
          LabelWidget dealAnimation = (LabelWidget)root.getChildById(LobbyUserBar.ANIM_DEAL);
          ButtonWidget2 hiddenDealButton = (ButtonWidget2)root.getChildById(UserBar.BUTTON_HIDDEN_DEAL_BUTTON);
          boolean show = ((Boolean)value).booleanValue();
          if (dealContainer != null)
          {
            if (show)
            {
              // The container slides in from one height above to Y 0. It is skipped only when it
              // is already active and already resting at 0.
              if ((!dealContainer.isVisible()) || (dealContainer.getY() != 0.0D))
              {
                dealContainer.setVisible(true);
                dealContainer.animateTranslationY(0.5F, (float)(0.0D - dealContainer.getHeight()), 0.0F, null);
              }
            }
            else if ((dealContainer.isVisible()) && (dealAnimation != null) && (hiddenDealButton != null))
            {
              // Sliding out requires the container to be active and both deal widgets to exist.
              // The container is hidden when the move finishes, while the animation and the hidden
              // button are hidden at once.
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
      TextWidget inboxLabel = (TextWidget)root.getChildById(UserBar.LABEL_INBOX);
      Widget inboxButton = root.getChildById(UserBar.BUTTON_INBOX);
      Widget inboxBadge = root.getChildById(IMAGE_INBOX_ICON);
      if ((inboxLabel != null) && (inboxButton != null) && (inboxBadge != null))
      {
        // The inbox badge is resized around the new count text, so it has to be recomputed every
        // time the text changes.
        layoutLevelLabel(inboxLabel, inboxButton, inboxBadge);
        root.onLayoutDone();
      }
    }
    else if (id == UserBar.LABEL_RACE_ACTIVE)
    {
      // Only the exact string "0" hides the race-active background and label. Any other value
      // shows them, and so does null, because "0".equals(null) is false.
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
        // The label gets 10% extra room over the measured text. Example: 80 measured gives 88. If
        // measuring returns null, the width built in buildDealButton is used instead.
        durationLabel.setWidth(textSize != null ? textSize.width * 1.1D : durationWidth);
        durationLabel.setAnchor(durationWidth / 2.0D, durationLabel.getY(), 3);
        // The flag is cleared so later ticks of the same deal keep this width. Only
        // property_fade_out_deal or a new view arms it again.
        needsDurationLayout = false;
      }
    }
  }
  
  private static void styleLevelLabel(TextTags paramTextTags)
  {
    CellStyles.applyStyle(paramTextTags, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
    paramTextTags.setAlignment(2);
    paramTextTags.setVerticalAlignment(32);
  }
  
  private Vector<String> noDealButtonFrames(boolean paramBoolean)
  {
    String str;
    if (paramBoolean) {
      str = "btn_shop_promo_nodeal";
    } else {
      str = "btn_shop_nopromo_nodeal";
    }
    // Index 0 holds the normal frame and index 1 the pressed frame, and callers read them by those
    // indexes.
    Vector<String> localVector = new Vector<>(2);
    localVector.add(str);
    localVector.add(str + "_pressed");
    return localVector;
  }
  
  private Vector<String> halfButtonFrames(boolean paramBoolean)
  {
    String str;
    if (paramBoolean) {
      str = "btn_shop_promo_half";
    } else {
      str = "btn_shop_nopromo_half";
    }
    Vector<String> localVector = new Vector<>(2);
    localVector.add(str);
    localVector.add(str + "_pressed");
    return localVector;
  }
  
  private Vector<String> dealButtonFrames()
  {
    Vector<String> localVector = new Vector<>(2);
    localVector.add("btn_deal_lobby_normal");
    localVector.add("btn_deal_lobby_normal" + "_pressed");
    return localVector;
  }
  
  private ButtonWidget2 buildBuyButtons(ContainerWidget paramContainerWidget)
  {
    WidgetFactory localWidgetFactory = getFactory();
    CoinShopComponent localCoinShopComponent = (CoinShopComponent)getContext().getScreenProvider().getComponent(CoinShopComponent.COMPONENT_KEY);
    // Promo frames are used only while the coin shop component exists and its data reports active.
    boolean bool = (localCoinShopComponent != null) && (localCoinShopComponent.getModel3().getData().isActive());
    Vector<String> localVector1 = noDealButtonFrames(bool);
    ButtonWidget2 localButtonWidget21 = localWidgetFactory.createButton();
    paramContainerWidget.addChild(localButtonWidget21);
    localButtonWidget21.setId(UserBar.BUTTON_BUY_BIG);
    localButtonWidget21.setImages(localVector1.get(0), localVector1.get(1), null);
    // Scales the button to height baseSize while keeping the image's aspect ratio. Example: a
    // 200x80 image with baseSize 60 becomes 150x60.
    localButtonWidget21.setSize(localButtonWidget21.getWidth() / localButtonWidget21.getHeight() * baseSize, baseSize);
    // The button stands at the bar's centre, under its label: the VIP and balance area ends at it, the level area starts at it.
    localButtonWidget21.setAnchor(paramContainerWidget.getCenterX(), 0.0D, 3);
    TextTags localTextTags1 = localWidgetFactory.createTextTag();
    localTextTags1.setId(UserBar.LABEL_SHOP_BIG);
    paramContainerWidget.addChild(localTextTags1);
    // The big shop label spans the full button width at half its height. It is raised slightly
    // above centre by the 0.6 factor below.
    localTextTags1.setSize(localButtonWidget21.getWidth(), localButtonWidget21.getHeight() * 0.5D);
    localTextTags1.setStyle(CellStyles.getTextStyle(CellStyles.TextRole.BUTTON));
    localTextTags1.setFont(CellStyles.getFontName(CellStyles.FontWeight.BOLD), CellStyles.getFontSize(CellStyles.FontSize.XLARGE));
    localTextTags1.setShadow(-16777216, -1.0F, -1.0F, 1.0F);
    localTextTags1.setAlignment(3);
    localTextTags1.setAnchor(paramContainerWidget.getCenterX(), 0.0D, 3);
    localTextTags1.setY(localButtonWidget21.getCenterY() - localTextTags1.getHeight() * 0.6D);
    ContainerWidget localContainerWidget1 = localWidgetFactory.createContainer(paramContainerWidget.getWidth(), baseSize);
    paramContainerWidget.addChild(localContainerWidget1);
    localContainerWidget1.setId(CONTAINER_DEAL);
    // The deal container starts hidden. It only slides in through property_fade_out_deal with
    // value true.
    localContainerWidget1.setVisible(false);
    Vector<String> localVector2 = halfButtonFrames(bool);
    ButtonWidget2 localButtonWidget22 = localWidgetFactory.createButton();
    localContainerWidget1.addChild(localButtonWidget22);
    localButtonWidget22.setId(UserBar.BUTTON_BUY_SMALL);
    localButtonWidget22.setImages(localVector2.get(0), localVector2.get(1), null);
    localButtonWidget22.setSize(localButtonWidget22.getWidth() / localButtonWidget22.getHeight() * baseSize, baseSize);
    TextTags localTextTags2 = localWidgetFactory.createTextTag();
    localTextTags2.setId(UserBar.LABEL_SHOP_SMALL);
    localContainerWidget1.addChild(localTextTags2);
    localTextTags2.setStyle(CellStyles.getTextStyle(CellStyles.TextRole.BUTTON));
    localTextTags2.setFont(CellStyles.getFontName(CellStyles.FontWeight.BOLD), CellStyles.getFontSize(CellStyles.FontSize.XLARGE));
    localTextTags2.relayout();
    // The small label covers 75% of the half button and starts at 28% of its width. This keeps the
    // text clear of the button's left part. (Sized after relayout, which fits it to its still empty text.)
    localTextTags2.setSize(localButtonWidget22.getWidth() - localButtonWidget22.getWidth() * 0.25D, localButtonWidget22.getHeight() * 0.5D);
    localTextTags2.setShadow(-16777216, -1.0F, -1.0F, 1.0F);
    localTextTags2.setAlignment(3);
    localTextTags2.setVerticalAlignment(32);
    localTextTags2.setX(localButtonWidget22.getWidth() * 0.28D);
    localTextTags2.setY(localButtonWidget22.getCenterY() - localTextTags2.getHeight() * 0.6D);
    localTextTags2.setMaxLines(1);
    // The timed coinpack slot is half the big button's width and sits directly right of the small
    // button.
    ContainerWidget localContainerWidget2 = localWidgetFactory.createContainer(localButtonWidget21.getWidth() / 2.0D, localButtonWidget21.getHeight());
    localContainerWidget1.addChild(localContainerWidget2);
    localContainerWidget2.setId(CONTAINER_TIMED_COINPACK);
    localContainerWidget2.setX(localButtonWidget22.getWidth());
    buildDealButton(localContainerWidget2, localWidgetFactory);
    // The deal container is made exactly wide enough for both parts. Example: small button 100
    // plus slot 75 gives 175.
    localContainerWidget1.setWidth(localButtonWidget22.getWidth() + localContainerWidget2.getWidth());
    // The deal slides in where the big button stands, at the bar's centre.
    localContainerWidget1.setAnchor(paramContainerWidget.getCenterX(), 0.0D, 3);
    invalidateViews(localButtonWidget21, localTextTags1, localContainerWidget1);
    return localButtonWidget21;
  }
  
  private void buildDealButton(ContainerWidget paramContainerWidget, WidgetFactory paramWidgetFactory)
  {
    Vector<String> localVector = dealButtonFrames();
    ButtonWidget2 localButtonWidget21 = paramWidgetFactory.createButton();
    paramContainerWidget.addChild(localButtonWidget21);
    localButtonWidget21.setId(UserBar.BUTTON_DEAL);
    localButtonWidget21.setImages(localVector.get(0), localVector.get(1), null);
    localButtonWidget21.setSize(localButtonWidget21.getWidth() / localButtonWidget21.getHeight() * baseSize, baseSize);
    LabelWidget localLabelWidget = paramWidgetFactory.createAnimation();
    paramContainerWidget.addChild(localLabelWidget);
    localLabelWidget.setId(ANIM_DEAL);
    // The animation and the hidden deal button reuse the deal button's image name, so they match
    // the button they cover.
    localLabelWidget.setSize(paramWidgetFactory.getImageSize(localVector.get(0)));
    localLabelWidget.setVisible(false);
    TextTags localTextTags1 = paramWidgetFactory.createTextTag();
    paramContainerWidget.addChild(localTextTags1);
    CellStyles.applyStyle(localTextTags1, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.BOLD);
    localTextTags1.setId(UserBar.LABEL_DEAL);
    localTextTags1.relayout();
    localTextTags1.setTextColor(-16777216);
    localTextTags1.setShadow(-1, 1.0F, 1.0F, 1.0F);
    localTextTags1.setSize(localButtonWidget21.getWidth() - localButtonWidget21.getWidth() * 0.25D, localTextTags1.getTextHeight());
    localTextTags1.setY(paramContainerWidget.getHeight() / 2.0D - localTextTags1.getHeight());
    localTextTags1.setAlignment(3);
    localTextTags1.setVerticalAlignment(48);
    localTextTags1.setMaxLines(1);
    TextTags localTextTags2 = paramWidgetFactory.createTextTag();
    paramContainerWidget.addChild(localTextTags2);
    CellStyles.applyStyle(localTextTags2, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
    localTextTags2.setId(UserBar.LABEL_DURATION);
    localTextTags2.setShadow(-16777216, -1.0F, -1.0F, 1.0F);
    // durationWidth is 75% of the deal button's width. onStringProperty reuses it as the fallback
    // width and for the anchor X of the duration label.
    durationWidth = (localButtonWidget21.getWidth() * 0.75D);
    localTextTags2.setSize(durationWidth, localTextTags2.getTextHeight());
    // The duration line is stacked directly below the deal label.
    localTextTags2.setY(localTextTags1.getBottom());
    localTextTags2.setAlignment(3);
    localTextTags2.setVerticalAlignment(16);
    ButtonWidget2 localButtonWidget22 = paramWidgetFactory.createButton();
    paramContainerWidget.addChild(localButtonWidget22);
    localButtonWidget22.setId(UserBar.BUTTON_HIDDEN_DEAL_BUTTON);
    CellStyles.styleButton(localButtonWidget22, 3);
    localButtonWidget22.setImages(localVector.get(0), localVector.get(1), null);
  }
  
  private void buildVipBadge(ContainerWidget paramContainerWidget, WidgetFactory paramWidgetFactory)
  {
    // The VIP background fills the badge container, and the badge is drawn on top of it.
    IImageViewWidget localIImageViewWidget = paramWidgetFactory.createImage("userbar_vip_bg");
    paramContainerWidget.addChild(localIImageViewWidget);
    localIImageViewWidget.setSize(paramContainerWidget.getWidth(), paramContainerWidget.getHeight());
    VipBadges.drawVipBadge(paramWidgetFactory, paramContainerWidget, ((LobbyNavigator)getContext().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).getTimeline().getVipStatus(), UserBar.BUTTON_VIP, UserBar.VALUESELECTOR_VIP_PROGRESS);
  }
  
  private void buildXpBar(ContainerWidget paramContainerWidget, WidgetFactory paramWidgetFactory, double paramDouble, ControllerFacade paramControllerFacade)
  {
    double d = baseSize * 0.5D;
    // The initial booster state is read from the controller's option. Only the percentage label's
    // first visibility uses it.
    boolean bool = Boolean.TRUE.equals(paramControllerFacade.getOption("property_booster_active"));
    ButtonStyleWidget localButtonStyleWidget1 = paramWidgetFactory.createProgressBar();
    paramContainerWidget.addChild(localButtonStyleWidget1);
    localButtonStyleWidget1.setHeight(d);
    // The boosted bar is added first and starts hidden. The normal bar is added after it at the
    // same position.
    localButtonStyleWidget1.setId(UserBar.VALUESELECTOR_XP_PROGRESS_BOOSTED);
    localButtonStyleWidget1.setPosition(paramDouble, spacing);
    CellStyles.styleBar(localButtonStyleWidget1, ButtonStyleWidget.ButtonShape.ROUNDED_GLASS_SPARKLES, ButtonStyleWidget.ButtonColor.ORANGE);
    localButtonStyleWidget1.setVisible(false);
    ButtonStyleWidget localButtonStyleWidget2 = paramWidgetFactory.createProgressBar();
    paramContainerWidget.addChild(localButtonStyleWidget2);
    localButtonStyleWidget2.setHeight(d);
    localButtonStyleWidget2.setId(UserBar.VALUESELECTOR_XP_PROGRESS);
    localButtonStyleWidget2.setPosition(paramDouble, spacing);
    CellStyles.styleBar(localButtonStyleWidget2, ButtonStyleWidget.ButtonShape.ROUNDED_GLASS_SPARKLES, ButtonStyleWidget.ButtonColor.GREEN);
    TextTags localTextTags1 = paramWidgetFactory.createTextTag();
    paramContainerWidget.addChild(localTextTags1);
    CellStyles.applyStyle(localTextTags1, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
    localTextTags1.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
    localTextTags1.setId(UserBar.LABEL_CURRENT_LEVEL);
    localTextTags1.setHeight(localButtonStyleWidget2.getHeight());
    localTextTags1.setPosition(paramDouble, localButtonStyleWidget2.getY());
    localTextTags1.setVerticalAlignment(32);
    localTextTags1.setAlignment(3);
    localTextTags1.setSelected(false);
    boosterAnim = AnimationLoader.loadBoosterXpBarAnimation(getStrings());
    LabelWidget localLabelWidget = paramWidgetFactory.createAnimation();
    paramContainerWidget.addChild(localLabelWidget);
    localLabelWidget.setId(ANIM_BOOSTER);
    localLabelWidget.setVisible(false);
    // The booster animation is 2.5 times the bar height wide and as tall as the container. It is
    // shifted left by 40% of its width so that it overlaps the start of the bar.
    localLabelWidget.setSize(d * 2.5D, paramContainerWidget.getHeight());
    localLabelWidget.setPosition(localButtonStyleWidget2.getX() - localLabelWidget.getWidth() * 0.4D, localButtonStyleWidget2.getCenterY() - localLabelWidget.getHeight() * 0.55D);
    localLabelWidget.setAnimation(boosterAnim);
    // The animation is parked on frame 0 until a booster starts.
    boosterAnim.playRange(0, 0, false);
    TextTags localTextTags2 = getFactory().createTextTag();
    paramContainerWidget.addChild(localTextTags2);
    localTextTags2.setId(UserBar.LABEL_BOOSTER_PERCENTAGE);
    localTextTags2.setWidth(localLabelWidget.getWidth());
    localTextTags2.setHeight(localLabelWidget.getHeight() / 4.0D);
    localTextTags2.setVerticalAlignment(32);
    localTextTags2.setAlignment(3);
    CellStyles.applyStyle(localTextTags2, CellStyles.FontSize.XSMALL, CellStyles.FontWeight.BOLD);
    localTextTags2.setMaxLines(1);
    localTextTags2.relayout();
    // The percentage label is anchored at the animation's horizontal centre, 70% of the way down
    // it.
    localTextTags2.setAnchor(localLabelWidget.getCenterX(), localLabelWidget.getY() + localLabelWidget.getHeight() * 0.7D, 35);
    localTextTags2.setShadow(1342177280, -1.0F, -1.0F, 1.0F);
    localTextTags2.setVisible(bool);
    ButtonWidget2 localButtonWidget2 = paramWidgetFactory.createButton();
    paramContainerWidget.addChild(localButtonWidget2);
    localButtonWidget2.setId(UserBar.BUTTON_CURRENT_LEVEL);
    CellStyles.styleButton(localButtonWidget2, 3);
    localButtonWidget2.setX(paramDouble);
    localButtonWidget2.setHeight(baseSize);
    // The level button spans the whole container, so the entire bar area is one tap target.
    localButtonWidget2.setWidth(paramContainerWidget.getWidth());
  }
  
  private void layoutUserBar(ContainerWidget paramContainerWidget, Widget paramWidget)
  {
    WidgetFactory localWidgetFactory = getFactory();
    DSize localDSize1 = localWidgetFactory.getImageSize("userbar_button_home_normal");
    double d2 = paramContainerWidget.getWidth();
    double d3 = paramContainerWidget.getHeight();
    // d4 is where the left area must end: the buy button's X plus sideInset.
    double d4 = paramWidget.getX() + sideInset;
    if (gameSession != null)
    {
      ButtonWidget2 localButtonWidget2 = localWidgetFactory.createButton();
      paramContainerWidget.addChild(localButtonWidget2);
      localButtonWidget2.setId(UserBar.BUTTON_CLOSE_GAME);
      localButtonWidget2.setImages("userbar_button_home_normal", "userbar_button_home_pressed", "userbar_button_home_disabled");
      localButtonWidget2.setSize(localDSize1.width / localDSize1.height * buttonSize, buttonSize);
      localButtonWidget2.setX(padding);
      localButtonWidget2.setY(smallMargin);
      // This width reduces to d4 minus the close button's right edge. Example: d4 720, close
      // button right 60 gives 660.
      ContainerWidget localContainerWidget1 = localWidgetFactory.createContainer(d2 - localButtonWidget2.getRight() - (d2 - d4), d3);
      paramContainerWidget.addChild(localContainerWidget1);
      localContainerWidget1.setX(localButtonWidget2.getRight());
      // Races and challenges each get half of 93% of the middle area, side by side.
      double d6 = localContainerWidget1.getWidth() * 0.93D / 2.0D;
      getContext().getUserSettings();
      ContainerWidget localContainerWidget2 = localWidgetFactory.createContainer(d6, d3);
      localContainerWidget1.addChild(localContainerWidget2);
      localContainerWidget2.setId(CONTAINER_RACES);
      localContainerWidget2.setY(smallMargin);
      buildRaceBadge(localContainerWidget2, localWidgetFactory, localContainerWidget1.getWidth() * 0.08D);
      double d1 = localContainerWidget2.getRight();
      ContainerWidget localContainerWidget3 = localWidgetFactory.createContainer(d6, d3);
      localContainerWidget1.addChild(localContainerWidget3);
      localContainerWidget3.setId(CONTAINER_CHALLENGES);
      localContainerWidget3.setY(smallMargin);
      localContainerWidget3.setX(d1);
      buildChallengeBadge(localContainerWidget3, localWidgetFactory, localContainerWidget1.getWidth() * 0.06D);
      ContainerWidget localContainerWidget4 = localWidgetFactory.createContainer(localContainerWidget1.getWidth(), d3);
      localContainerWidget1.addChild(localContainerWidget4);
      localContainerWidget4.setId(CONTAINER_BALANCE);
      buildBalanceBadge(localContainerWidget4, localWidgetFactory, localContainerWidget1.getWidth() * 0.05D);
      // In a game the balance badge covers the full middle area but starts hidden.
      // property_show_balance_in_game shows it.
      localContainerWidget4.setVisible(false);
    }
    else
    {
      double d7 = 0.0D;
      // The home checkbox is added only for apps other than MARKENAPP. Otherwise the middle area
      // starts at X 0.
      if (getContext().getUserSettings().getAppType() != AppConfig.AppType.MARKENAPP)
      {
        ContainerWidget localContainerWidget = localWidgetFactory.createContainer(localDSize1.width / localDSize1.height * buttonSize, buttonSize);
        paramContainerWidget.addChild(localContainerWidget);
        // The home control's X is half the root height minus half its own width, so it is centred
        // in a square of root height.
        localContainerWidget.setPosition(paramContainerWidget.getHeight() / 2.0D - localContainerWidget.getWidth() / 2.0D, smallMargin);
        d7 = localContainerWidget.getRight();
        ImageWidget localCheckBoxWidget = localWidgetFactory.createCheckBox();
        localContainerWidget.addChild(localCheckBoxWidget);
        localCheckBoxWidget.setId(UserBar.CHECKBOX_HOME);
        localCheckBoxWidget.setImages("userbar_button_home_normal", "userbar_button_home_pressed", 3);
        localCheckBoxWidget.setSize(localContainerWidget.getWidth(), localContainerWidget.getHeight());
      }
      // This spans from the home control's right edge, or from 0, to d4.
      ContainerWidget localContainerWidget1 = localWidgetFactory.createContainer(d2 - d7 - (d2 - d4), d3);
      paramContainerWidget.addChild(localContainerWidget1);
      localContainerWidget1.setX(d7);
      DSize localDSize2 = localWidgetFactory.createImage("userbar_vip_bg").getSize();
      ContainerWidget localContainerWidget2 = localWidgetFactory.createContainer(localDSize2.width / localDSize2.height * buttonSize, buttonSize);
      localContainerWidget1.addChild(localContainerWidget2);
      localContainerWidget2.setX(localContainerWidget1.getWidth() * 0.03D);
      localContainerWidget2.setId(CONTAINER_VIP);
      localContainerWidget2.setY(smallMargin);
      buildVipBadge(localContainerWidget2, localWidgetFactory);
      ContainerWidget localContainerWidget3 = localWidgetFactory.createContainer(localContainerWidget1.getWidth() - localContainerWidget2.getRight(), d3);
      localContainerWidget1.addChild(localContainerWidget3);
      localContainerWidget3.setX(localContainerWidget2.getRight());
      buildBalanceBadge(localContainerWidget3, localWidgetFactory, localContainerWidget1.getWidth() * 0.05D);
    }
  }
  
  private void buildRaceBadge(ContainerWidget paramContainerWidget, WidgetFactory paramWidgetFactory, double paramDouble)
  {
    double d2 = baseSize * 0.5D;
    // Screens other than STANDARD get a single row: the bar at Y spacing, with the icon centred on
    // its left edge. STANDARD screens put the icon on top, centred, with a three-piece bar at its
    // base.
    if (getContext().getDeviceInfo().getScreenAspect() != DeviceInfo.ScreenAspect.STANDARD)
    {
      IImageViewWidget localRight = paramWidgetFactory.createImage("lobby_level_bg_right");
      paramContainerWidget.addChild(localRight);
      localRight.setSize(localRight.getWidth() / localRight.getHeight() * d2, d2);
      localRight.setContentMode(2);
      localRight.setY(spacing);
      IImageViewWidget localMiddle = paramWidgetFactory.createImage("lobby_level_bg_middle");
      paramContainerWidget.addChild(localMiddle);
      localMiddle.setSize(paramContainerWidget.getWidth() - localRight.getWidth() - 1.8D * paramDouble, d2);
      localMiddle.setX(1.4D * paramDouble);
      localMiddle.setContentMode(2);
      localMiddle.setY(spacing);
      localRight.setX(localMiddle.getRight());
      IImageViewWidget localIcon = paramWidgetFactory.createImage("races_game_icon");
      paramContainerWidget.addChild(localIcon);
      localIcon.setId(IMAGE_RACES_ICON);
      double d3 = localIcon.getWidth() / localIcon.getHeight();
      localIcon.setSize(d3 * buttonSize * 0.8D, buttonSize * 0.8D);
      localIcon.setX(localMiddle.getX() - localIcon.getWidth() / 2.0D);
      localIcon.setY(localMiddle.getCenterY() - localIcon.getHeight() / 2.0D);
      TextTags localTextTags = paramWidgetFactory.createTextTag();
      paramContainerWidget.addChild(localTextTags);
      CellStyles.applyStyle(localTextTags, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
      localTextTags.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      localTextTags.setId(UserBar.LABEL_RACE_ACTIVE);
      localTextTags.setSize(localMiddle.getWidth(), localMiddle.getHeight() * 1.2D);
      localTextTags.setY(localMiddle.getCenterY() - localTextTags.getHeight() / 2.0D);
      localTextTags.setX(localMiddle.getX() + localRight.getWidth());
      localTextTags.setVerticalAlignment(32);
      localTextTags.setAlignment(3);
      localTextTags.setSelected(false);
    }
    else
    {
      double d3 = baseSize * 0.3D;
      IImageViewWidget localIcon = paramWidgetFactory.createImage("races_game_icon");
      paramContainerWidget.addChild(localIcon);
      localIcon.setId(IMAGE_RACES_ICON);
      double d4 = localIcon.getWidth() / localIcon.getHeight();
      localIcon.setSize(d4 * buttonSize * 0.8D, buttonSize * 0.8D);
      localIcon.setY(buttonSize * 0.1D);
      localIcon.setX(paramContainerWidget.getWidth() / 2.0D - localIcon.getWidth() / 2.0D);
      IImageViewWidget localLeft = paramWidgetFactory.createImage("lobby_level_bg_left");
      paramContainerWidget.addChild(localLeft);
      localLeft.setSize(localLeft.getWidth() / localLeft.getHeight() * d3, d3);
      localLeft.setContentMode(2);
      localLeft.setY(buttonSize - localLeft.getHeight());
      localLeft.setX(0.5D * paramDouble);
      IImageViewWidget localMiddle = paramWidgetFactory.createImage("lobby_level_bg_middle");
      paramContainerWidget.addChild(localMiddle);
      // The middle piece fills whatever the two end caps and the inset leave. Example: container
      // 300, caps 20 each, inset 24 gives 236.
      localMiddle.setSize(paramContainerWidget.getWidth() - localLeft.getWidth() * 2.0D - paramDouble, d3);
      localMiddle.setX(localLeft.getRight());
      localMiddle.setContentMode(2);
      localMiddle.setY(buttonSize - localLeft.getHeight());
      IImageViewWidget localRight = paramWidgetFactory.createImage("lobby_level_bg_right");
      paramContainerWidget.addChild(localRight);
      localRight.setSize(localRight.getWidth() / localRight.getHeight() * d3, d3);
      localRight.setContentMode(2);
      localRight.setY(buttonSize - localLeft.getHeight());
      localRight.setX(localMiddle.getRight());
      TextTags localTextTags = paramWidgetFactory.createTextTag();
      paramContainerWidget.addChild(localTextTags);
      CellStyles.applyStyle(localTextTags, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
      localTextTags.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      localTextTags.setId(UserBar.LABEL_RACE_ACTIVE);
      localTextTags.setSize(localMiddle.getWidth() + localLeft.getWidth() * 2.0D, localMiddle.getHeight() * 1.2D);
      localTextTags.setAlignment(3);
      localTextTags.setVerticalAlignment(32);
      localTextTags.setY(localMiddle.getCenterY() - localTextTags.getHeight() / 2.0D);
      localTextTags.setX(localLeft.getX());
      localTextTags.setSelected(false);
    }
    ButtonWidget2 localButtonWidget2 = paramWidgetFactory.createButton();
    paramContainerWidget.addChild(localButtonWidget2);
    localButtonWidget2.setId(UserBar.BUTTON_RACES);
    CellStyles.styleButton(localButtonWidget2, 3);
    localButtonWidget2.setHeight(paramContainerWidget.getHeight());
    localButtonWidget2.setWidth(paramContainerWidget.getWidth());
  }
  
  private void buildChallengeBadge(ContainerWidget paramContainerWidget, WidgetFactory paramWidgetFactory, double paramDouble)
  {
    double d2 = baseSize * 0.5D;
    // Only this layout gives ids to the middle and right background pieces. updateLevelBackgrounds
    // uses those ids.
    if (getContext().getDeviceInfo().getScreenAspect() != DeviceInfo.ScreenAspect.STANDARD)
    {
      IImageViewWidget localRight = paramWidgetFactory.createImage("lobby_level_bg_right");
      paramContainerWidget.addChild(localRight);
      localRight.setId(IMAGE_CHALLENGES_BACKGROUND_RIGHT);
      localRight.setSize(localRight.getWidth() / localRight.getHeight() * d2, d2);
      localRight.setContentMode(2);
      localRight.setY(spacing);
      IImageViewWidget localMiddle = paramWidgetFactory.createImage("lobby_level_bg_middle");
      paramContainerWidget.addChild(localMiddle);
      localMiddle.setId(IMAGE_CHALLENGES_BACKGROUND_MIDDLE);
      localMiddle.setSize(paramContainerWidget.getWidth() - localRight.getWidth() - 2.2D * paramDouble, d2);
      localMiddle.setX(1.4D * paramDouble);
      localMiddle.setContentMode(2);
      localMiddle.setY(spacing);
      localRight.setX(localMiddle.getRight());
      IImageViewWidget localIcon = paramWidgetFactory.createImage("challenges_game_icon");
      paramContainerWidget.addChild(localIcon);
      localIcon.setId(IMAGE_CHALLENGES_ICON);
      double d3 = localIcon.getWidth() / localIcon.getHeight();
      localIcon.setSize(d3 * buttonSize, buttonSize);
      localIcon.setX(localMiddle.getX() - localIcon.getWidth() / 2.0D);
      localIcon.setY(localMiddle.getCenterY() - localIcon.getHeight() / 2.0D);
      TextTags localValue1 = paramWidgetFactory.createTextTag();
      paramContainerWidget.addChild(localValue1);
      CellStyles.applyStyle(localValue1, labelSize, labelStyle, CellStyles.TextColor.HIGHLIGHT);
      localValue1.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      localValue1.setId(UserBar.LABEL_CHALLENGE_VALUE_1);
      localValue1.setSize(localMiddle.getWidth() * 0.9D, localMiddle.getHeight() * 1.2D);
      localValue1.setY(localMiddle.getCenterY() - localValue1.getHeight() / 2.0D);
      localValue1.setX(localMiddle.getX() + localRight.getWidth());
      localValue1.setVerticalAlignment(32);
      localValue1.setAlignment(3);
      localValue1.setSelected(false);
      TextTags localValue2 = paramWidgetFactory.createTextTag();
      paramContainerWidget.addChild(localValue2);
      CellStyles.applyStyle(localValue2, labelSize, labelStyle, CellStyles.TextColor.HIGHLIGHT);
      localValue2.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      localValue2.setId(UserBar.LABEL_CHALLENGE_VALUE_2);
      localValue2.setSize(localMiddle.getWidth() * 0.9D, localMiddle.getHeight() * 1.2D);
      localValue2.setY(localMiddle.getCenterY() - localValue2.getHeight() / 2.0D);
      localValue2.setX(localMiddle.getX() + localRight.getWidth());
      localValue2.setVerticalAlignment(32);
      localValue2.setAlignment(3);
      localValue2.setSelected(false);
      IImageViewWidget localMilestoneBg = paramWidgetFactory.createImage("challenge_milestone_game_bg");
      paramContainerWidget.addChild(localMilestoneBg);
      localMilestoneBg.setSize(localMilestoneBg.getWidth() / localMilestoneBg.getHeight() * localMiddle.getHeight() * 0.7D, localMiddle.getHeight() * 0.7D);
      localMilestoneBg.setX(localRight.getRight() - localMilestoneBg.getWidth() * 0.5D);
      localMilestoneBg.setY(localMiddle.getCenterY() - localMilestoneBg.getHeight() / 2.0D);
      TextTags localMilestone = paramWidgetFactory.createTextTag();
      paramContainerWidget.addChild(localMilestone);
      CellStyles.applyStyle(localMilestone, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
      localMilestone.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      localMilestone.setId(UserBar.LABEL_CHALLENGE_MILESTONE);
      localMilestone.setSize(localMilestoneBg.getWidth(), localMilestoneBg.getHeight());
      localMilestone.setY(localMilestoneBg.getY() - localMilestoneBg.getHeight() * 0.05D);
      localMilestone.setX(localMilestoneBg.getX());
      localMilestone.setVerticalAlignment(32);
      localMilestone.setAlignment(3);
      localMilestone.setSelected(false);
    }
    else
    {
      double d3 = baseSize * 0.3D;
      IImageViewWidget localIcon = paramWidgetFactory.createImage("challenges_game_icon");
      paramContainerWidget.addChild(localIcon);
      double d4 = localIcon.getWidth() / localIcon.getHeight();
      localIcon.setSize(d4 * buttonSize, buttonSize);
      localIcon.setX(paramContainerWidget.getWidth() / 2.0D - localIcon.getWidth() / 2.0D);
      IImageViewWidget localLeft = paramWidgetFactory.createImage("lobby_level_bg_left");
      paramContainerWidget.addChild(localLeft);
      // Only in the STANDARD layout does the left piece get an id, so only this layout has all
      // three pieces swapped.
      localLeft.setId(IMAGE_CHALLENGES_BACKGROUND_LEFT);
      localLeft.setSize(localLeft.getWidth() / localLeft.getHeight() * d3, d3);
      localLeft.setContentMode(2);
      localLeft.setY(localIcon.getBottom() - localLeft.getHeight());
      localLeft.setX(0.25D * paramDouble);
      IImageViewWidget localMiddle = paramWidgetFactory.createImage("lobby_level_bg_middle");
      paramContainerWidget.addChild(localMiddle);
      localMiddle.setId(IMAGE_CHALLENGES_BACKGROUND_MIDDLE);
      localMiddle.setSize(paramContainerWidget.getWidth() - localLeft.getWidth() * 2.0D - paramDouble, d3);
      localMiddle.setX(localLeft.getRight());
      localMiddle.setContentMode(2);
      localMiddle.setY(localIcon.getBottom() - localLeft.getHeight());
      // The icon is first centred in the container, then moved to 10% into the middle piece once
      // that piece has its position.
      localIcon.setX(localMiddle.getX() + localMiddle.getWidth() * 0.1D);
      IImageViewWidget localRight = paramWidgetFactory.createImage("lobby_level_bg_right");
      paramContainerWidget.addChild(localRight);
      localRight.setId(IMAGE_CHALLENGES_BACKGROUND_RIGHT);
      localRight.setSize(localRight.getWidth() / localRight.getHeight() * d3, d3);
      localRight.setContentMode(2);
      localRight.setY(localIcon.getBottom() - localLeft.getHeight());
      localRight.setX(localMiddle.getRight());
      TextTags localValue1 = paramWidgetFactory.createTextTag();
      paramContainerWidget.addChild(localValue1);
      CellStyles.applyStyle(localValue1, labelSize, labelStyle, CellStyles.TextColor.HIGHLIGHT);
      localValue1.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      localValue1.setId(UserBar.LABEL_CHALLENGE_VALUE_1);
      localValue1.setSize(localMiddle.getWidth() * 0.9D + localLeft.getWidth() * 2.0D, localMiddle.getHeight() * 1.2D);
      localValue1.setY(localMiddle.getCenterY() - localValue1.getHeight() / 2.0D);
      localValue1.setX(localLeft.getX() + localMiddle.getWidth() * 0.05D);
      localValue1.setVerticalAlignment(32);
      localValue1.setAlignment(3);
      localValue1.setSelected(false);
      TextTags localValue2 = paramWidgetFactory.createTextTag();
      paramContainerWidget.addChild(localValue2);
      CellStyles.applyStyle(localValue2, labelSize, labelStyle, CellStyles.TextColor.HIGHLIGHT);
      localValue2.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      localValue2.setId(UserBar.LABEL_CHALLENGE_VALUE_2);
      localValue2.setSize(localMiddle.getWidth() * 0.9D + localLeft.getWidth() * 2.0D, localMiddle.getHeight() * 1.2D);
      localValue2.setY(localMiddle.getCenterY() - localValue2.getHeight() / 2.0D);
      localValue2.setX(localLeft.getX() + localMiddle.getWidth() * 0.05D);
      localValue2.setVerticalAlignment(32);
      localValue2.setAlignment(3);
      localValue2.setSelected(false);
      IImageViewWidget localMilestoneBg = paramWidgetFactory.createImage("challenge_milestone_game_bg");
      paramContainerWidget.addChild(localMilestoneBg);
      localMilestoneBg.setSize(localMilestoneBg.getWidth() / localMilestoneBg.getHeight() * localMiddle.getHeight() * 1.0D, 1.0D * localMiddle.getHeight());
      localMilestoneBg.setX(localRight.getRight() - localMilestoneBg.getWidth() * 0.7D);
      localMilestoneBg.setY(localMiddle.getY() - localMilestoneBg.getHeight() / 2.0D);
      localMilestoneBg.setContentMode(2);
      TextTags localMilestone = paramWidgetFactory.createTextTag();
      paramContainerWidget.addChild(localMilestone);
      CellStyles.applyStyle(localMilestone, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
      localMilestone.setShadow(-300871407, 1.0F, 1.0F, 6.0F);
      localMilestone.setId(UserBar.LABEL_CHALLENGE_MILESTONE);
      localMilestone.setSize(localMilestoneBg.getWidth(), localMilestoneBg.getHeight());
      localMilestone.setY(localMilestoneBg.getY() - localMilestoneBg.getHeight() * 0.05D);
      localMilestone.setX(localMilestoneBg.getX());
      localMilestone.setVerticalAlignment(32);
      localMilestone.setAlignment(3);
      localMilestone.setSelected(false);
    }
    ButtonWidget2 localButtonWidget2 = paramWidgetFactory.createButton();
    paramContainerWidget.addChild(localButtonWidget2);
    localButtonWidget2.setId(UserBar.BUTTON_CHALLENGES);
    CellStyles.styleButton(localButtonWidget2, 3);
    localButtonWidget2.setHeight(paramContainerWidget.getHeight());
    localButtonWidget2.setWidth(paramContainerWidget.getWidth());
  }
  
  private void buildBalanceBadge(ContainerWidget paramContainerWidget, WidgetFactory paramWidgetFactory, double paramDouble)
  {
    double d2 = baseSize * 0.5D;
    IImageViewWidget localLeft = paramWidgetFactory.createImage("lobby_level_bg_left");
    paramContainerWidget.addChild(localLeft);
    localLeft.setSize(localLeft.getWidth() / localLeft.getHeight() * d2, d2);
    localLeft.setX(paramDouble);
    localLeft.setContentMode(2);
    localLeft.setY(spacing);
    IImageViewWidget localMiddle = paramWidgetFactory.createImage("lobby_level_bg_middle");
    paramContainerWidget.addChild(localMiddle);
    // The middle piece leaves room for two end caps and an inset of 2.2 times the padding
    // argument.
    localMiddle.setSize(paramContainerWidget.getWidth() - localLeft.getWidth() * 2.0D - 2.2D * paramDouble, d2);
    localMiddle.setX(localLeft.getRight());
    localMiddle.setContentMode(2);
    localMiddle.setY(spacing);
    IImageViewWidget localRight = paramWidgetFactory.createImage("lobby_level_bg_right");
    paramContainerWidget.addChild(localRight);
    localRight.setSize(localRight.getWidth() / localRight.getHeight() * d2, d2);
    localRight.setX(localMiddle.getRight());
    localRight.setContentMode(2);
    localRight.setY(spacing);
    double d3 = baseSize * 0.7D;
    IImageViewWidget localIcon = paramWidgetFactory.createImage("lobby_icon_balance_twist");
    paramContainerWidget.addChild(localIcon);
    localIcon.setSize(localIcon.getWidth() / localIcon.getHeight() * d3, d3);
    localIcon.setX(localLeft.getX() - localIcon.getWidth() * 0.2D);
    localIcon.setY(localMiddle.getCenterY() - localIcon.getHeight() / 2.0D);
    TextTags localTextTags = paramWidgetFactory.createTextTag();
    paramContainerWidget.addChild(localTextTags);
    localTextTags.setId(UserBar.LABEL_BALANCE);
    // The balance label is 94% of the middle piece's width and starts at the icon's right edge.
    localTextTags.setWidth(localMiddle.getWidth() * 0.94D);
    localTextTags.setSelected(false);
    styleLevelLabel(localTextTags);
    localTextTags.setMaxLines(1);
    localTextTags.setVerticalAlignment(32);
    localTextTags.setAlignment(3);
    localTextTags.setHeight(localMiddle.getHeight() * 1.2D);
    localTextTags.setX(localIcon.getRight());
    localTextTags.setY(localMiddle.getCenterY() - localTextTags.getHeight() / 2.0D);
    ButtonWidget2 localButtonWidget2 = paramWidgetFactory.createButton();
    paramContainerWidget.addChild(localButtonWidget2);
    localButtonWidget2.setId(UserBar.BUTTON_BALANCE);
    CellStyles.styleButton(localButtonWidget2, 3);
    localButtonWidget2.setX(paramDouble);
    localButtonWidget2.setHeight(baseSize);
    // The balance tap target starts at the inset and covers 85% of the badge's width.
    localButtonWidget2.setWidth(paramContainerWidget.getWidth() * 0.85D);
  }
  
  // Width left for the level bar: up to the given control inside the right area, or to the root's right edge when no control is given.
  private double computeLeftWidth(Widget paramWidget1, Widget paramWidget2, Widget paramWidget3, int paramInt)
  {
    double d1 = 0.0D;
    if ((paramWidget1 != null) && (paramWidget2 != null) && (paramWidget3 != null))
    {
      // This is the same start X that buildRightArea and layoutRightArea give the right area. The
      // fallback width therefore always equals that area's width.
      double d2 = paramWidget3.getRight() - sideInset;
      if (paramInt > 0)
      {
        Widget localWidget = paramWidget2.getChildById(paramInt);
        double d3 = localWidget != null ? localWidget.getX() : d1;
        // Because the expression reduces to d3, the result is the anchor control's X inside the
        // right area. It is 0 when that control is missing, which leaves the level bar with no
        // width. Example: settings button at X 640 gives 640.
        return paramWidget2.getWidth() - (paramWidget2.getWidth() - d3);
      }
      // A non-positive id, such as the -1 passed in portrait, skips the control lookup. The result
      // is the root width minus the right area's start. Example: root 1280, buy button right 300,
      // sideInset 24 gives 1280 - 276 = 1004.
      return paramWidget1.getWidth() - d2;
    }
    return 0.0D;
  }
  
  private void layoutRightArea(Widget paramWidget1, Widget paramWidget2, Widget paramWidget3, double paramDouble)
  {
    if ((paramWidget1 != null) && (paramWidget2 != null) && (paramWidget3 != null))
    {
      // The right area is moved back to the buy button's right edge minus sideInset on every call,
      // so an orientation change keeps it attached to the buy button.
      paramWidget1.setX(paramWidget3.getRight() - sideInset);
      paramWidget2.setWidth(paramDouble);
      Widget localWidget1 = paramWidget2.getChildById(UserBar.VALUESELECTOR_XP_PROGRESS_BOOSTED);
      if (localWidget1 != null) {
        // Both XP bars stay 1.2 level-bar widths shorter than the level container. Example:
        // container 640, levelBarWidth 57.6 gives 640 - 69.12 = 570.88.
        localWidget1.setWidth(paramDouble - levelBarWidth * 1.2D);
      }
      Widget localWidget2 = paramWidget2.getChildById(UserBar.VALUESELECTOR_XP_PROGRESS);
      if (localWidget2 != null) {
        localWidget2.setWidth(paramDouble - levelBarWidth * 1.2D);
      }
      Widget localWidget3 = paramWidget2.getChildById(UserBar.LABEL_CURRENT_LEVEL);
      if (localWidget3 != null) {
        // The level label is only half a level-bar width shorter, so it runs past the end of the
        // bars. Example: 640 - 28.8 = 611.2.
        localWidget3.setWidth(paramDouble - levelBarWidth * 0.5D);
      }
    }
  }
  
  private void buildRightArea(ContainerWidget paramContainerWidget, Widget paramWidget, ControllerFacade paramControllerFacade)
  {
    WidgetFactory localWidgetFactory = getFactory();
    double d1 = paramWidget.getRight() - sideInset;
    // The right area starts sideInset before the buy button's right edge and runs to the root's
    // right edge.
    ContainerWidget localContainerWidget = localWidgetFactory.createContainer(paramContainerWidget.getWidth() - d1, paramContainerWidget.getHeight());
    paramContainerWidget.addChild(localContainerWidget);
    localContainerWidget.setId(CONTAINER_RIGHT_AREA);
    localContainerWidget.setX(d1);
    DSize localDSize1 = localWidgetFactory.getImageSize("userbar_button_menu_normal");
    ButtonWidget2 localButtonWidget21 = localWidgetFactory.createButton();
    localContainerWidget.addChild(localButtonWidget21);
    localButtonWidget21.setId(UserBar.BUTTON_SETTINGS);
    localButtonWidget21.setImages("userbar_button_menu_normal", "userbar_button_menu_pressed", null);
    localButtonWidget21.setSize(localDSize1.width / localDSize1.height * buttonSize, buttonSize);
    // The settings button is right-aligned with a padding gap and is always present.
    localButtonWidget21.setX(localContainerWidget.getWidth() - localButtonWidget21.getWidth() - padding);
    localButtonWidget21.setY(smallMargin);
    // The level width is first bounded by the settings button. It is recomputed below against
    // whichever control is placed left of settings.
    double d2 = computeLeftWidth(paramContainerWidget, localContainerWidget, paramWidget, UserBar.BUTTON_SETTINGS);
    if ((getContext().getUserSettings().getAppType() != AppConfig.AppType.MARKENAPP) && (gameSession == null))
    {
      DSize localDSize2 = localWidgetFactory.getImageSize("userbar_button_inbox_nomal");
      ButtonWidget2 localButtonWidget22 = localWidgetFactory.createButton();
      localContainerWidget.addChild(localButtonWidget22);
      localButtonWidget22.setId(UserBar.BUTTON_INBOX);
      localButtonWidget22.setImages("userbar_button_inbox_nomal", "userbar_button_inbox_pressed", null);
      localButtonWidget22.setSize(localDSize2.width / localDSize2.height * buttonSize, buttonSize);
      // The inbox sits left of settings with a gap of 2% of the right area's width. It exists only
      // in the lobby of apps other than MARKENAPP.
      localButtonWidget22.setX(localButtonWidget21.getX() - localButtonWidget22.getWidth() - localContainerWidget.getWidth() * 0.02D);
      localButtonWidget22.setY(smallMargin);
      IImageViewWidget localIImageViewWidget = localWidgetFactory.createImage("bubble_red");
      localContainerWidget.addChild(localIImageViewWidget);
      localIImageViewWidget.setId(IMAGE_INBOX_ICON);
      localIImageViewWidget.setSelected(false);
      localIImageViewWidget.setHeight((int)(localButtonWidget22.getHeight() * 0.45D));
      localIImageViewWidget.setContentMode(2);
      TextWidget localTextWidget = localWidgetFactory.createTextWidget();
      localContainerWidget.addChild(localTextWidget);
      localTextWidget.setId(UserBar.LABEL_INBOX);
      localTextWidget.setSelected(false);
      localTextWidget.setHeight(localIImageViewWidget.getHeight());
      CellStyles.styleText(localTextWidget, CellStyles.FontSize.NORMAL);
      String str = CellStyles.getFontName(CellStyles.FontWeight.NORMAL);
      double d4 = CellStyles.getFontSize(CellStyles.FontSize.NORMAL);
      localTextWidget.setFont(str, (float)(d4 * 0.9D));
      localTextWidget.setMaxLines(1);
      localTextWidget.setAlignment(3);
      localTextWidget.setVerticalAlignment(32);
      d2 = computeLeftWidth(paramContainerWidget, localContainerWidget, paramWidget, UserBar.BUTTON_INBOX);
    }
    else if (gameSession != null)
    {
      DSize localDSize2 = localWidgetFactory.createImage("userbar_vip_bg").getSize();
      ContainerWidget localVipContainer = localWidgetFactory.createContainer(localDSize2.width / localDSize2.height * buttonSize, buttonSize);
      localContainerWidget.addChild(localVipContainer);
      // In a game the VIP badge takes the inbox's slot, left of settings.
      localVipContainer.setX(localButtonWidget21.getX() - localVipContainer.getWidth() - localContainerWidget.getWidth() * 0.02D);
      localVipContainer.setId(CONTAINER_VIP);
      localVipContainer.setY(smallMargin);
      buildVipBadge(localVipContainer, localWidgetFactory);
      d2 = computeLeftWidth(paramContainerWidget, localContainerWidget, paramWidget, CONTAINER_VIP);
    }
    ContainerWidget localLevelContainer = localWidgetFactory.createContainer(d2, paramContainerWidget.getHeight());
    localContainerWidget.addChild(localLevelContainer);
    // The level container ignores touch. Its tap target is the BUTTON_CURRENT_LEVEL button that
    // buildXpBar adds inside it.
    localLevelContainer.setClickable(false);
    localLevelContainer.setId(CONTAINER_LEVEL);
    // levelBarWidth is 8% of the right area's width. Example: 720 gives 57.6. It is both the left
    // offset of the XP bar and the base for its shortening.
    levelBarWidth = (localContainerWidget.getWidth() * 0.08D);
    buildXpBar(localLevelContainer, localWidgetFactory, levelBarWidth, paramControllerFacade);
    // Running the same layout here as on orientation change gives the initial view the same sizes.
    layoutRightArea(localContainerWidget, localLevelContainer, paramWidget, d2);
  }
  
  private void startBoosterAnimation()
  {
    if (getRootWidget() == null) {
      return;
    }
    // Root presence is checked before posting and again on the primary thread, because the view
    // may be gone by the time the task runs.
    ExecutorHelper.executeOnPrimary(new Runnable()
    {
      @Override
      public void run()
      {
        LabelWidget boosterAnimation = (LabelWidget)WidgetUtils.getChild(LobbyUserBar.this.getRootWidget(), LobbyUserBar.ANIM_BOOSTER);
        if ((LobbyUserBar.this.boosterAnim != null) && (boosterAnimation != null)) {
          // The intro plays once, then switches to the loop when it completes.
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
          // Stopping plays frames 90 to 113 once without looping, instead of freezing the current
          // frame.
          LobbyUserBar.this.boosterAnim.playRange(90, 113, false);
        }
      }
    });
  }
}
