package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.List;

public class UserProfileScreen
  extends ViewBuilderHelper
  implements ScrollListener
{
  private static final float UPDATE_MESSAGE_FADE_DURATION = 0.2F;
  private static final int CONTAINER_BACKGROUND_COLOR = 587202559;
  private static final int COLOR_NEUTRAL = -1;
  private static final int COLOR_GREEN = -15939733;
  private static final double CONTAINER_USER_OVERVIEW_HEIGHT = 0.31D;
  private static final double CONTAINER_USER_OVERVIEW_PADDING = 0.03D;
  private static final double CONTAINER_COMMON_PROFILE_INFO_WIDTH = 0.54D;
  private static final double CONTAINER_COMMON_PROFILE_INFO_PADDING = 0.04D;
  private static final double CONTAINER_LEVEL_INFO_WIDTH = 0.2D;
  private static final double CONTAINER_LEVEL_INFO_PADDING = 0.02D;
  private static final double CONTAINER_VIP_INFO_WIDTH = 0.2D;
  private static final double CONTAINER_VIP_INFO_PADDING = 0.02D;
  private static final double REGISTERED_USER_HEIGHT_PADDING = 0.1D;
  private static final double REGISTERED_USER_WIDTH_PADDING = 0.02D;
  private static final double REGISTERED_USER_LABEL_WIDTH = 0.8D;
  private static final double CONTINUOUS_TEXT_HEIGHT = 0.06D;
  private static final double USER_LEVEL_PROGRESS_BACKGROUND_HEIGHT = 0.7D;
  private static final double LOGOUT_BUTTON_WIDTH = 0.75D;
  private static final String IMAGE_NAME_LEVEL_STAR_REGULAR = "profile_star";
  private static final String IMAGE_NAME_LEVEL_STAR_XP_BOOSTED = "profile_boosted_xp_icon";
  protected static final boolean SHOW_BOUNDS = false;
  private static final int SCROLL_VIEW = IdGenerator.nextId();
  private static final int CONTAINER_REGISTERED_PROFILE = IdGenerator.nextId();
  private static final int CONTAINER_GUEST_PROFILE = IdGenerator.nextId();
  private static final int CONTAINER_WEB_USER_INFO = IdGenerator.nextId();
  private static final int CONTAINER_COMMON_PROFILE_INFO = IdGenerator.nextId();
  private static final int IMAGE_PROFILE = IdGenerator.nextId();
  private static final int SPLIT_LINE_1 = IdGenerator.nextId();
  private static final int SPLIT_LINE_2 = IdGenerator.nextId();
  private static final int CONTAINER_UPDATE_MAIL = IdGenerator.nextId();
  private static final int CONTAINER_UPDATE_SUCCESS = IdGenerator.nextId();
  private static final int CONTAINER_UPDATE_FAILED = IdGenerator.nextId();
  private static final int CONTAINER_LEVEL_INFO = IdGenerator.nextId();
  private static final int IMAGE_LEVEL_INFO = IdGenerator.nextId();
  private static final int CONTAINER_VIP_INFO = IdGenerator.nextId();
  private static final int IMAGE_VIP_INFO = IdGenerator.nextId();
  private static final int IMAGE_LEVEL_STAR = IdGenerator.nextId();
  /**
   * Set only in createView, and only when the guest section is built.
   */
  private double guestContainerHeight;
  /**
   * Set by populateWebUserInfo and used by onScrolled as the scroll distance for a full fade.
   */
  private double webUserInfoBottom;
  private WidgetRect titleBounds;
  private double padding;
  private double horizontalGap;
  private IImageViewWidget topBlendLayer;
  private IImageViewWidget bottomBlendLayer;
  
  @Override
  public Widget createView(Object paramObject, ControllerFacade paramControllerFacade, StateBase paramStateBase, AnimationSink paramAnimationSink, WidgetRect paramWidgetRect)
  {
    WidgetFactory localWidgetFactory = getFactory();
    
    ContainerWidget localContainerWidget1 = localWidgetFactory.createRootContainer(paramObject);
    
    double d4 = localContainerWidget1.getHeight();
    double d5 = localContainerWidget1.getWidth();
    
    double d6 = d4 * 0.31D;
    
    WidgetRect localWidgetRect1 = new WidgetRect(0.0D, 0.0D, d5, d4 * 0.125D);
    this.titleBounds = new WidgetRect(localWidgetRect1.x, 0.0D, localWidgetRect1.width, d4 * 0.08D);
    // Padding is 1% of the root height, and horizontalGap is 0.6% of its width.
    this.padding = (d4 * 0.01D);
    this.horizontalGap = (d5 * 0.006D);
    
    ScrollPanelWidget localScrollPanelWidget1 = localWidgetFactory.createScrollPanel(false);
    localContainerWidget1.addChild(localScrollPanelWidget1);
    localScrollPanelWidget1.setTag(SCROLL_VIEW);
    localScrollPanelWidget1.setBounds(new WidgetRect(0.0D, 0.0D, d5, d4));
    
    // The row widths are 54% + 3% + 20% + 3% + 20%, which fills exactly 100% of the root width.
    double d7 = d5 * 0.54D;
    
    ContainerWidget localContainerWidget2 = localWidgetFactory.createContainer(d7, d6);
    localScrollPanelWidget1.addChild(localContainerWidget2);
    localContainerWidget2.setTag(CONTAINER_COMMON_PROFILE_INFO);
    localContainerWidget2.setSize(d7, d6);
    
    double d8 = d5 * 0.2D;
    
    ContainerWidget localContainerWidget3 = localWidgetFactory.createContainer(d8, d6);
    localScrollPanelWidget1.addChild(localContainerWidget3);
    localContainerWidget3.setTag(CONTAINER_LEVEL_INFO);
    localContainerWidget3.setSize(d8, d6);
    double d9 = d5 * 0.03D;
    localContainerWidget3.setX(localContainerWidget2.getWidth() + d9);
    
    ContainerWidget localContainerWidget4 = localWidgetFactory.createContainer(d8, d6);
    localScrollPanelWidget1.addChild(localContainerWidget4);
    localContainerWidget4.setTag(CONTAINER_VIP_INFO);
    localContainerWidget4.setSize(d8, d6);
    localContainerWidget4.setX(localContainerWidget2.getWidth() + localContainerWidget3.getWidth() + 2.0D * d9);
    
    IImageViewWidget localIImageViewWidget1 = localWidgetFactory.createImage("profile_image_settings");
    localContainerWidget2.addChild(localIImageViewWidget1);
    localIImageViewWidget1.setTag(IMAGE_PROFILE);
    
    DSize localDSize1 = localIImageViewWidget1.getPlaceholderImage();
    double d10 = localContainerWidget2.getHeight();
    double d11 = d10 * 0.8D;
    // The profile image keeps its placeholder aspect ratio at 80% of the container height. A
    // 200x100 placeholder at height 248 becomes 496 wide.
    localIImageViewWidget1.setSize(localDSize1.width / (localDSize1.height * 1.0D) * d11, d11);
    localIImageViewWidget1.loadImage("profile_image_settings", localIImageViewWidget1.getSize());
    
    TextTags localTextTags = localWidgetFactory.createTextTags();
    localContainerWidget2.addChild(localTextTags);
    CellStyles.applyStyle(localTextTags, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
    localTextTags.setTag(UpdateProfileComponent.LABEL_NICKNAME);
    // The width excludes the image and two 4% insets, truncated to whole units. With container 540
    // and image 200 this gives 540 - 200 - 43 = 297, and the label's x is 221.
    localTextTags.setWidth(localContainerWidget2.getWidth() - localIImageViewWidget1.getWidth() - (int)(localContainerWidget2.getWidth() * 0.04D * 2.0D));
    localTextTags.setHeight(d4 * 0.06D);
    localTextTags.setX(localIImageViewWidget1.getWidth() + (int)(localContainerWidget2.getWidth() * 0.04D));
    localTextTags.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    ButtonWidget2 localButtonWidget2_1 = localWidgetFactory.createButton();
    localContainerWidget2.addChild(localButtonWidget2_1);
    CellStyles.applyStyle(localButtonWidget2_1, 12);
    localButtonWidget2_1.setLines(1);
    localButtonWidget2_1.setTag(UpdateProfileComponent.BUTTON_LOGOUT);
    localButtonWidget2_1.setX(localTextTags.getX());
    // This is only the initial position. onBooleanProperty for BUTTON_LOGOUT places the button and
    // the nickname again.
    localButtonWidget2_1.setY(localContainerWidget2.getHeight() * 0.5D);
    localButtonWidget2_1.setWidth(localTextTags.getWidth() * 0.75D);
    
    TextWidget localTextWidget1 = localWidgetFactory.createText();
    localContainerWidget3.addChild(localTextWidget1);
    CellStyles.applyStyle(localTextWidget1, CellStyles.FontSize.NORMAL);
    localTextWidget1.setTag(UpdateProfileComponent.LABEL_LEVEL_TITLE);
    localTextWidget1.setHeight(d4 * 0.06D);
    localTextWidget1.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    localTextWidget1.setLines(1);
    
    IImageViewWidget localIImageViewWidget2 = localWidgetFactory.createImage("profile_icon_info");
    localContainerWidget3.addChild(localIImageViewWidget2);
    localIImageViewWidget2.setTag(IMAGE_LEVEL_INFO);
    DSize localDSize2 = localIImageViewWidget2.getPlaceholderImage();
    d10 = localContainerWidget3.getHeight() * 0.12D;
    localIImageViewWidget2.setSize(localDSize2.width / (localDSize2.height * 1.0D) * d10, d10);
    // The icon's vertical reference is half the title label's height. Its x is set later by
    // alignTitleWithIcon once the title text is known.
    localIImageViewWidget2.alignTo(0.0D, d4 * 0.06D / 2.0D, 32);
    
    IImageViewWidget localIImageViewWidget3 = localWidgetFactory.createImage("profile_bg_user_level");
    
    localContainerWidget3.addChild(localIImageViewWidget3);
    DSize localDSize3 = localIImageViewWidget3.getPlaceholderImage();
    double d12 = localContainerWidget3.getHeight() * 0.7D;
    d11 = localDSize3.width / (localDSize3.height * 1.0D) * d12;
    localIImageViewWidget3.setSize(d11, d12);
    localIImageViewWidget3.setY(localTextWidget1.getBottom() + localContainerWidget3.getHeight() * 0.02D);
    localIImageViewWidget3.alignTo(localContainerWidget3.getWidth() / 2.0D, 0.0D, 3);
    
    d10 = 0.1D;
    // The progress ring is inset inside its background by 10% of the background height. A 150-high
    // background gives i = 15, so the ring is 135 high and shifted down by 7.5.
    int i = (int)(localIImageViewWidget3.getHeight() * d10);
    
    ProgressWidget localProgressWidget1 = localWidgetFactory.createProgress();
    localContainerWidget3.addChild(localProgressWidget1);
    localProgressWidget1.setRingSize(220, 140);
    localProgressWidget1.setProgress(0.2D);
    
    CellStyles.applyStyle(localProgressWidget1, CellStyles.BarColor.BLUE_GREEN);
    localProgressWidget1.setTag(UpdateProfileComponent.VALUESELECTOR_XP_PROGRESS);
    localProgressWidget1.setSize(localIImageViewWidget3.getWidth() - i, localIImageViewWidget3.getHeight() - i);
    // The extra offset uses the common info container's height. All three top containers share
    // height d6, so it matches this container's height.
    localProgressWidget1.setY(localTextWidget1.getBottom() + i / 2.0F + localContainerWidget2.getHeight() * 0.02D * 1.3D);
    localProgressWidget1.alignTo(localContainerWidget3.getWidth() / 2.0D, 0.0D, 3);
    localProgressWidget1.setAnimated(false);
    
    IImageViewWidget localIImageViewWidget4 = localWidgetFactory.createImage("profile_star");
    localContainerWidget3.addChild(localIImageViewWidget4);
    localIImageViewWidget4.setTag(IMAGE_LEVEL_STAR);
    
    // Must run after the title label has its height and the star has been added, because it reads
    // the title's bottom and the star's size.
    updateLevelBadge(localIImageViewWidget4, Boolean.valueOf(false), localContainerWidget3, localTextWidget1);
    
    IImageViewWidget localIImageViewWidget5 = localWidgetFactory.createImage("profile_level_bg");
    localContainerWidget3.addChild(localIImageViewWidget5);
    double d13 = d4 * 0.1D;
    localIImageViewWidget5.setSize(d11, d13);
    localIImageViewWidget5.setY(localIImageViewWidget3.getHeight());
    localIImageViewWidget5.alignTo(localContainerWidget3.getWidth() / 2.0D, 0.0D, 3);
    
    TextWidget localTextWidget2 = localWidgetFactory.createText();
    localContainerWidget3.addChild(localTextWidget2);
    CellStyles.applyStyle(localTextWidget2, CellStyles.FontWeight.BOLD);
    localTextWidget2.setTag(UpdateProfileComponent.LABEL_CURRENT_LEVEL);
    localTextWidget2.setWidth(localContainerWidget3.getWidth());
    localTextWidget2.setHeight(d4 * 0.06D);
    localTextWidget2.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.2F);
    localTextWidget2.setY(localIImageViewWidget3.getHeight() + localTextWidget1.getHeight() / 3.0D);
    localTextWidget2.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    localTextWidget2.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    ButtonWidget2 localButtonWidget2_2 = localWidgetFactory.createButton();
    localContainerWidget3.addChild(localButtonWidget2_2);
    localButtonWidget2_2.setTag(UpdateProfileComponent.BUTTON_CURRENT_LEVEL);
    localButtonWidget2_2.setHeight(localContainerWidget3.getHeight());
    localButtonWidget2_2.setWidth(localContainerWidget3.getWidth());
    
    TextWidget localTextWidget3 = localWidgetFactory.createText();
    localContainerWidget4.addChild(localTextWidget3);
    CellStyles.applyStyle(localTextWidget3, CellStyles.FontSize.NORMAL);
    localTextWidget3.setTag(UpdateProfileComponent.LABEL_VIP_TITLE);
    localTextWidget3.setHeight(d4 * 0.06D);
    localTextWidget3.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    localTextWidget3.setLines(1);
    
    IImageViewWidget localIImageViewWidget6 = localWidgetFactory.createImage("profile_icon_info");
    localContainerWidget4.addChild(localIImageViewWidget6);
    localIImageViewWidget6.setTag(IMAGE_VIP_INFO);
    DSize localDSize4 = localIImageViewWidget6.getPlaceholderImage();
    d10 = localContainerWidget4.getHeight() * 0.12D;
    localIImageViewWidget6.setSize(localDSize4.width / (localDSize4.height * 1.0D) * d10, d10);
    localIImageViewWidget6.alignTo(0.0D, d4 * 0.06D / 2.0D, 32);
    
    IImageViewWidget localIImageViewWidget7 = localWidgetFactory.createImage("profile_bg_user_vip");
    localContainerWidget4.addChild(localIImageViewWidget7);
    DSize localDSize5 = localIImageViewWidget7.getPlaceholderImage();
    double d14 = localContainerWidget4.getHeight() * 0.6D;
    d11 = localDSize5.width / (localDSize5.height * 1.0D) * d14;
    localIImageViewWidget7.setSize(d11, d14);
    localIImageViewWidget7.setY(localTextWidget3.getBottom() + localContainerWidget4.getHeight() * 0.02D);
    localIImageViewWidget7.alignTo(localContainerWidget4.getWidth() / 2.0D, 0.0D, 3);
    
    UserProfile localUserData = ((LobbyNavigator)getContext().getComponents().getComponent(LobbyNavigator.COMPONENT_KEY)).getUserProfile();
    String str1 = VipBadges.getBadgeName(localUserData.getVipStatus() != null ? localUserData.getVipStatus().getRank() : null, false);
    // Without VIP status the badge is null. When no badge name is found, no badge image is added.
    if (str1 != null)
    {
      IImageViewWidget localIImageViewWidget8 = localWidgetFactory.createImage(str1);
      localContainerWidget4.addChild(localIImageViewWidget8);
      DSize localDSize6 = localIImageViewWidget8.getPlaceholderImage();
      d13 = localContainerWidget4.getHeight();
      localIImageViewWidget8.setSize(localDSize6.width / (localDSize6.height * 1.0D) * d14, d13 * 0.45D);
      localIImageViewWidget8.setY(localTextWidget3.getHeight() + localContainerWidget4.getHeight() * 0.02D + localContainerWidget4.getHeight() * 0.075D);
      localIImageViewWidget8.alignTo(localContainerWidget4.getWidth() / 2.0D, 0.0D, 3);
    }
    d10 = 0.1D;
    int j = (int)(localIImageViewWidget7.getHeight() * d10);
    
    // Two entries are read from this array as the gradient start and end colours.
    int[] arrayOfInt = VipBadges.getVipColors(localUserData.getVipStatus() != null ? localUserData.getVipStatus().getRank() : null);
    
    ProgressWidget localProgressWidget2 = localWidgetFactory.createProgress();
    localContainerWidget4.addChild(localProgressWidget2);
    localProgressWidget2.setTag(UpdateProfileComponent.VALUESELECTOR_VIP_PROGRESS);
    localProgressWidget2.setSize(d11 - j, d14 - j);
    localProgressWidget2.setRingSize(180, 180);
    localProgressWidget2.setProgress(0.1D);
    localProgressWidget2.setGradientColors(arrayOfInt[0], arrayOfInt[1]);
    localProgressWidget2.setY(localTextWidget3.getBottom() + j / 2.0F + localContainerWidget4.getHeight() * 0.02D * 1.3D);
    localProgressWidget2.alignTo(localContainerWidget4.getWidth() / 2.0D, 0.0D, 3);
    localProgressWidget2.setAnimated(false);
    
    TextTags localTextTags1 = localWidgetFactory.createTextTags();
    localContainerWidget4.addChild(localTextTags1);
    CellStyles.applyStyle(localTextTags1, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
    localTextTags1.setTag(UpdateProfileComponent.LABEL_VIP_LEVEL);
    localTextTags1.setWidth(localContainerWidget4.getWidth());
    localTextTags1.setHeight(d4 * 0.06D);
    localTextTags1.setY(localIImageViewWidget7.getBottom());
    localTextTags1.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    
    ButtonWidget2 localButtonWidget2_3 = localWidgetFactory.createButton();
    localContainerWidget4.addChild(localButtonWidget2_3);
    localButtonWidget2_3.setTag(UpdateProfileComponent.BUTTON_VIP);
    localButtonWidget2_3.setHeight(localContainerWidget4.getHeight());
    localButtonWidget2_3.setWidth(localContainerWidget4.getWidth());
    
    // Both the registered and the guest containers start here, overlapping. applyAccountState
    // shows only one of them.
    double d15 = d6 + d4 * 0.02D;
    double d3;
    double d2;
    double d1;
    
    // Containers are created 1 high and given their real height only after their children are laid
    // out.
    ContainerWidget localContainerWidget5 = localWidgetFactory.createContainer((int)d5, 1.0D);
    localScrollPanelWidget1.addChild(localContainerWidget5);
    localContainerWidget5.setTag(CONTAINER_REGISTERED_PROFILE);
    localContainerWidget5.setY(d15);
    
    d1 = localWidgetRect1.width * 0.8D;
    
    d2 = localWidgetRect1.width * 0.02D;
    
    // Card label insets are 80% label width, a 2% left inset and a 10% top and bottom inset. At a
    // root height of 1000 each card is 60 + 60 + 25 = 145 high.
    d3 = localWidgetRect1.height * 0.1D;
    
    ContainerWidget localContainerWidget6 = localWidgetFactory.createContainer(localWidgetRect1.width, 1.0D);
    localContainerWidget5.addChild(localContainerWidget6);
    localContainerWidget6.setTag(IdGenerator.nextId());
    localContainerWidget6.setPosition(localWidgetRect1.x, this.padding);
    localContainerWidget6.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);
    
    TextWidget localTextWidget4 = localWidgetFactory.createText();
    localContainerWidget6.addChild(localTextWidget4);
    CellStyles.applyStyle(localTextWidget4, CellStyles.FontSize.NORMAL);
    localTextWidget4.setTag(UpdateProfileComponent.LABEL_EMAIL_TITLE);
    localTextWidget4.setSize(d1, d4 * 0.06D);
    localTextWidget4.setPosition(d2, d3);
    localTextWidget4.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    TextWidget localTextWidget5 = localWidgetFactory.createText();
    localContainerWidget6.addChild(localTextWidget5);
    CellStyles.applyStyle(localTextWidget5, CellStyles.FontWeight.BOLD);
    localTextWidget5.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.2F);
    
    localTextWidget5.setTag(UpdateProfileComponent.LABEL_CURRENT_EMAIL);
    localTextWidget5.setSize(d1, d4 * 0.06D);
    localTextWidget5.setPosition(localTextWidget4.getX(), localTextWidget4.getBottom());
    localTextWidget5.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    localTextWidget5.setY(localTextWidget4.getBottom());
    
    localContainerWidget6.setHeight(localTextWidget5.getHeight() + localTextWidget4.getHeight() + d3 * 2.0D);
    
    // This must follow the card's setHeight. The button is sized to 60% of the card height and
    // placed at 20%, which centres it vertically.
    addEditButton(localWidgetFactory, localContainerWidget6, UpdateProfileComponent.BUTTON_UPDATE_EMAIL, localWidgetRect1);
    
    ContainerWidget localContainerWidget7 = localWidgetFactory.createContainer(localWidgetRect1.width, 1.0D);
    localContainerWidget5.addChild(localContainerWidget7);
    localContainerWidget7.setTag(IdGenerator.nextId());
    // Each card starts one padding below the previous card's bottom.
    localContainerWidget7.setPosition(localWidgetRect1.x, localContainerWidget6.getBounds().getBottom() + this.padding);
    localContainerWidget7.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);
    
    TextWidget localTextWidget6 = localWidgetFactory.createText();
    localContainerWidget7.addChild(localTextWidget6);
    CellStyles.applyStyle(localTextWidget6, CellStyles.FontSize.NORMAL);
    localTextWidget6.setTag(UpdateProfileComponent.LABEL_SECURITY_QUESTION_TITLE);
    localTextWidget6.setSize(d1, d4 * 0.06D);
    localTextWidget6.setPosition(d2, d3);
    
    localTextWidget6.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    TextWidget localTextWidget7 = localWidgetFactory.createText();
    localContainerWidget7.addChild(localTextWidget7);
    CellStyles.applyStyle(localTextWidget7, CellStyles.FontWeight.BOLD);
    localTextWidget7.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.2F);
    
    localTextWidget7.setTag(UpdateProfileComponent.LABEL_CURRENT_SECURITY_QUESTION);
    localTextWidget7.setSize(d1, d4 * 0.06D);
    localTextWidget7.setPosition(localTextWidget6.getX(), localTextWidget6.getBottom());
    
    localTextWidget7.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    localContainerWidget7.setHeight(localTextWidget6.getHeight() + localTextWidget7.getHeight() + d3 * 2.0D);
    
    addEditButton(localWidgetFactory, localContainerWidget7, UpdateProfileComponent.BUTTON_UPDATE_SECURITY_QUESTION, localWidgetRect1);
    
    ContainerWidget localContainerWidget8 = localWidgetFactory.createContainer(localWidgetRect1.width, 1.0D);
    localContainerWidget5.addChild(localContainerWidget8);
    localContainerWidget8.setTag(IdGenerator.nextId());
    localContainerWidget8.setPosition(localWidgetRect1.x, localContainerWidget7.getBounds().getBottom() + this.padding);
    localContainerWidget8.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);
    
    TextWidget localTextWidget8 = localWidgetFactory.createText();
    localContainerWidget8.addChild(localTextWidget8);
    CellStyles.applyStyle(localTextWidget8, CellStyles.FontSize.NORMAL);
    localTextWidget8.setTag(UpdateProfileComponent.LABEL_PASSWORD_TITLE);
    localTextWidget8.setSize(d1, d4 * 0.06D);
    localTextWidget8.setPosition(d2, d3);
    
    localTextWidget8.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    TextWidget localTextWidget9 = localWidgetFactory.createText();
    localContainerWidget8.addChild(localTextWidget9);
    CellStyles.applyStyle(localTextWidget9, CellStyles.FontWeight.BOLD);
    localTextWidget9.setTag(UpdateProfileComponent.LABEL_CURRENT_PASSWORD);
    localTextWidget9.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.2F);
    
    localTextWidget9.setSize(d1, d4 * 0.06D);
    localTextWidget9.setPosition(localTextWidget8.getX(), localTextWidget8.getBottom());
    
    localTextWidget9.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    localContainerWidget8.setHeight(localTextWidget8.getHeight() + localTextWidget9.getHeight() + d3 * 2.0D);
    
    addEditButton(localWidgetFactory, localContainerWidget8, UpdateProfileComponent.BUTTON_UPDATE_PASSWORD, localWidgetRect1);
    // The registered container ends one padding below the last card. applyAccountState reads this
    // height.
    localContainerWidget5.setHeight((int)localContainerWidget8.getBounds().getBottom() + this.padding);
    
    // In the GAME state no guest section exists. The guest lookups then return null, and the link
    // handler is not applied.
    if (!getContext().getStateMachine2().containsStateId(LobbyNavigator.StateKeys.GAME))
    {
      ContainerWidget localContainerWidget9 = localWidgetFactory.createContainer(d5, 1.0D);
      localScrollPanelWidget1.addChild(localContainerWidget9);
      localContainerWidget9.setTag(CONTAINER_GUEST_PROFILE);
      localContainerWidget9.setY(d15);
      
      IImageViewWidget localIImageViewWidget9 = localWidgetFactory.createImage("profile_bg_image_loggedout");
      localContainerWidget9.addChild(localIImageViewWidget9);
      DSize localDSize7 = localIImageViewWidget9.getPlaceholderImage();
      localIImageViewWidget9.setSize(localWidgetRect1.width, localDSize7.height / (localDSize7.width * 1.0D) * localWidgetRect1.width);
      localIImageViewWidget9.setX(localWidgetRect1.x);
      localIImageViewWidget9.setAlpha(0.1F);
      
      // Built early so the widgets below can be placed from its bottom. It is added to the
      // container only after the free-spin widgets.
      TextTags localTextTags2 = localWidgetFactory.createTextTags();
      localTextTags2.setTag(UpdateProfileComponent.LABEL_UPGRADE_AREA_TITLE);
      localTextTags2.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.1F);
      
      double d16 = d5 * 0.96D;
      double d17 = 1.5D * (d4 * 0.06D);
      localTextTags2.setSize(d16, d17);
      
      double d18 = d5 * 0.02D;
      double d19 = d4 * 0.0125D;
      localTextTags2.setPosition(d18, d19);
      
      IImageViewWidget localIImageViewWidget10 = localWidgetFactory.createImage("generic_light_box_bg");
      localContainerWidget9.addChild(localIImageViewWidget10);
      // The light box spans 14% to 92.5% of the width.
      localIImageViewWidget10.setBounds(new WidgetRect(d5 * 0.14D, localTextTags2.getBottom() + 0.065D * d4, d5 * 0.785D, d4 * 0.21D));
      localIImageViewWidget10.setContentMode(2);
      
      IImageViewWidget localIImageViewWidget11 = localWidgetFactory.createImage(AdvantageHelper.getFreeSpinInfoImageName());
      localContainerWidget9.addChild(localIImageViewWidget11);
      localIImageViewWidget11.setContentMode(1);
      localIImageViewWidget11.setSize(localContainerWidget1.getWidth() * 0.45D, localContainerWidget1.getHeight() * 0.35D);
      localIImageViewWidget11.alignTo(localIImageViewWidget10.getX(), localIImageViewWidget10.getY() + localIImageViewWidget10.getHeight() / 2.0D, 35);
      
      // This reuses the variable that held the VIP level label. The VIP label has already been
      // added, so reassigning the variable does not affect it.
      localTextTags1 = localWidgetFactory.createTextTags();
      localContainerWidget9.addChild(localTextTags1);
      localTextTags1.setTag(UpdateProfileComponent.LABEL_UPGRADE_AREA_FREE_SPINS);
      localTextTags1.setBounds(new WidgetRect(d5 * 0.33D, localIImageViewWidget10.getY() + 0.03D * d4, d5 * 0.575D, d4 * 0.15D));
      
      CellStyles.applyStyle(localTextTags1, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
      localTextTags1.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      AdvantageHelper.applyDefaultColors(localTextTags1);
      
      localContainerWidget9.addChild(localTextTags2);
      CellStyles.applyStyle(localTextTags2, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
      
      ButtonWidget2 localButtonWidget2_4 = localWidgetFactory.createButton();
      localContainerWidget9.addChild(localButtonWidget2_4);
      CellStyles.applyStyle(localButtonWidget2_4, 11);
      localButtonWidget2_4.setTag(UpdateProfileComponent.BUTTON_UPGRADE_ACCOUNT);
      localButtonWidget2_4.setWidth(localWidgetRect1.width * 0.55D);
      // At 55% width with x at 22.5%, the button is centred horizontally.
      localButtonWidget2_4.setPosition(localWidgetRect1.width * 0.225D, localIImageViewWidget10.getBottom() + 4.0D * this.padding);
      
      TextTags localTextTags3 = localWidgetFactory.createTextTags();
      localContainerWidget9.addChild(localTextTags3);
      CellStyles.applyStyle(localTextTags3, CellStyles.FontSize.LARGE);
      localTextTags3.setTag(UpdateProfileComponent.LABEL_UPGRADE_AREA_LOGIN);
      localTextTags3.setWidth(d16);
      // one label row high, as the other labels here: the container below ends at its bottom, so the link is inside it
      localTextTags3.setHeight(d4 * 0.06D);
      localTextTags3.setPosition(d18, localButtonWidget2_4.getBottom() + 2.0D * this.padding);
      localTextTags3.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      localTextTags3.setLinkColor(CellStyles.getRoleColor(CellStyles.TextRole.LINK), true);
      
      // The container and its background image both end at the login label's bottom. That height
      // is kept for applyAccountState to restore.
      localContainerWidget9.setHeight(localTextTags3.getBottom());
      localIImageViewWidget9.setHeight(localTextTags3.getBottom());
      
      this.guestContainerHeight = localContainerWidget9.getHeight();
    }
    ContainerWidget localContainerWidget10 = localWidgetFactory.createContainer(localWidgetRect1.width, localWidgetRect1.height * 0.02D);
    localScrollPanelWidget1.addChild(localContainerWidget10);
    localContainerWidget10.setBackgroundColor(CellStyles.getDividerColor());
    localContainerWidget10.setTag(SPLIT_LINE_1);
    localContainerWidget10.setX(localWidgetRect1.x);
    
    ContainerWidget localContainerWidget11 = localWidgetFactory.createContainer((int)d5, 1.0D);
    localScrollPanelWidget1.addChild(localContainerWidget11);
    localContainerWidget11.setTag(ConsentSectionsWidget.CONTAINER_PARENT);
    
    localContainerWidget11.setX((int)localWidgetRect1.x);
    localContainerWidget11.setY(localContainerWidget10.getBottom() + this.padding);
    localContainerWidget11.setWidth((int)localWidgetRect1.width);
    
    ContainerWidget localContainerWidget12 = localWidgetFactory.createContainer(localWidgetRect1.width, localWidgetRect1.height * 0.02D);
    localScrollPanelWidget1.addChild(localContainerWidget12);
    localContainerWidget12.setBackgroundColor(CellStyles.getDividerColor());
    localContainerWidget12.setTag(SPLIT_LINE_2);
    localContainerWidget12.setX(localWidgetRect1.x);
    
    ContainerWidget localContainerWidget13 = localWidgetFactory.createContainer((int)d5, 1.0D);
    localScrollPanelWidget1.addChild(localContainerWidget13);
    localContainerWidget13.setTag(CONTAINER_WEB_USER_INFO);
    localContainerWidget13.setY(localContainerWidget12.getBottom() + this.padding);
    
    TextWidget localTextWidget10 = createLabel(localWidgetFactory, localContainerWidget13, UpdateProfileComponent.LABEL_WEB_USER_INFO_TITLE, new WidgetRect(this.titleBounds.x, this.padding, this.titleBounds.width, this.titleBounds.height));
    
    localTextWidget10.setHorizontalAlignment(Alignment.ALIGN_LEFT);
    localTextWidget10.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.2F);
    
    TextWidget localTextWidget11 = createLabel(localWidgetFactory, localContainerWidget13, UpdateProfileComponent.LABEL_WEB_USER_INFO_INFO, new WidgetRect(this.titleBounds.x, this.padding, this.titleBounds.width, 2.5D * this.titleBounds.height));
    
    localTextWidget11.setHorizontalAlignment(Alignment.ALIGN_LEFT);
    localTextWidget11.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    // At x 3% and width 94%, the boxes are centred horizontally. All three update boxes share this
    // rectangle.
    WidgetRect localWidgetRect3 = new WidgetRect(d9, d4 * 0.45D, d5 * 0.94D, d4 * 0.1D);
    int i1 = COLOR_GREEN;
    
    ContainerWidget localContainerWidget14 = createInfoBox(localWidgetFactory, UpdateProfileComponent.LABEL_UPDATE_MAIL, localWidgetRect3, i1);
    // Added to the root, not the scroll panel, so the info boxes do not scroll with the content.
    localContainerWidget1.addChild(localContainerWidget14);
    localContainerWidget14.setTag(CONTAINER_UPDATE_MAIL);
    
    ContainerWidget localContainerWidget15 = createInfoBox(localWidgetFactory, UpdateProfileComponent.LABEL_UPDATE_SUCCESS, localWidgetRect3, -1);
    localContainerWidget1.addChild(localContainerWidget15);
    localContainerWidget15.setTag(CONTAINER_UPDATE_SUCCESS);
    
    ContainerWidget localContainerWidget16 = createInfoBox(localWidgetFactory, UpdateProfileComponent.LABEL_UPDATE_FAILURE, localWidgetRect3, -1);
    localContainerWidget1.addChild(localContainerWidget16);
    localContainerWidget16.setTag(CONTAINER_UPDATE_FAILED);
    
    // Added last, so the blend layers follow the scroll panel and the info boxes in the root's
    // child order.
    addBlendLayers(localContainerWidget1, localScrollPanelWidget1);
    return localContainerWidget1;
  }
  
  /**
   * Registers this screen as a scroll listener, and onDetach removes it. The top layer starts
   * transparent. The bottom layer's alpha is set only once scrolling happens.
   */
  private void addBlendLayers(ContainerWidget paramContainerWidget, ScrollPanelWidget paramScrollPanelWidget)
  {
    paramScrollPanelWidget.addScrollListener(this);
    this.topBlendLayer = getFactory().createImage("filter_blending_layer_top");
    paramContainerWidget.addChild(this.topBlendLayer);
    this.topBlendLayer.setContentMode(2);
    this.topBlendLayer.setWidth(paramContainerWidget.getWidth());
    this.topBlendLayer.setY(paramScrollPanelWidget.getY());
    this.topBlendLayer.setAlpha(0.0F);
    this.bottomBlendLayer = getFactory().createImage("filter_blending_layer_bottom");
    paramContainerWidget.addChild(this.bottomBlendLayer);
    this.bottomBlendLayer.setY(paramContainerWidget.getHeight() - this.bottomBlendLayer.getHeight());
    this.bottomBlendLayer.setContentMode(2);
    this.bottomBlendLayer.setWidth(paramContainerWidget.getWidth());
    // This is the final y, flush with the scroll panel's bottom edge. It replaces the earlier
    // placement against the root's height.
    this.bottomBlendLayer.setY(paramScrollPanelWidget.getY() + paramScrollPanelWidget.getHeight() - this.bottomBlendLayer.getHeight());
  }
  
  /**
   * Called after a title's text changes. The label's width is set to its measured width so it ends
   * where the gap before the icon begins.
   */
  private void alignTitleWithIcon(ContainerWidget paramContainerWidget, TextWidget paramTextWidget, IImageViewWidget paramIImageViewWidget)
  {
    double d3 = paramContainerWidget.getWidth();
    double d1 = paramTextWidget.measureSize(getFactory()).width;
    double d4 = d3 / 2.0D;
    double d2 = d1 + paramIImageViewWidget.getWidth() + this.horizontalGap;
    
    // centre title and icon together inside the container
    double d5 = d4 - d2 / 2.0D;
    // The icon's x mirrors the text's start from the right edge, which leaves exactly
    // horizontalGap between them. With container 200, text 100, icon 20 and gap 1.2, the group is
    // 121.2 wide. The text starts at 39.4 and ends at 139.4, and the icon starts at 140.6.
    d2 = d3 - d5 - paramIImageViewWidget.getWidth();
    
    paramTextWidget.setX(d5);
    paramTextWidget.setWidth(d1);
    paramIImageViewWidget.setX(d2);
  }
  
  /**
   * A tag of -1 or lower leaves the label untagged. The web user rows use -1.
   */
  private TextWidget createLabel(WidgetFactory paramWidgetFactory, ContainerWidget paramContainerWidget, int paramInt, WidgetRect paramWidgetRect)
  {
    TextWidget localTextWidget = paramWidgetFactory.createText();
    CellStyles.applyStyle(localTextWidget, CellStyles.FontWeight.BOLD);
    paramContainerWidget.addChild(localTextWidget);
    if (paramInt > -1) {
      localTextWidget.setTag(paramInt);
    }
    localTextWidget.setBounds(paramWidgetRect);
    localTextWidget.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    return localTextWidget;
  }
  
  /**
   * The card must already have its final height, because the button is sized and placed from it.
   */
  private void addEditButton(WidgetFactory paramWidgetFactory, ContainerWidget paramContainerWidget, int paramInt, WidgetRect paramWidgetRect)
  {
    ButtonWidget2 localButtonWidget2 = paramWidgetFactory.createButton();
    paramContainerWidget.addChild(localButtonWidget2);
    localButtonWidget2.loadIcon("icon_profile_edit", null, null);
    localButtonWidget2.setTag(paramInt);
    
    DSize localDSize = paramWidgetFactory.getImageSize("icon_profile_edit");
    double d1 = paramContainerWidget.getHeight();
    double d2 = 0.6D * d1;
    localButtonWidget2.setSize(localDSize.width / (localDSize.height * 1.0D) * d2, d2);
    localButtonWidget2.setX(paramWidgetRect.width * 0.9D);
    localButtonWidget2.setY(paramContainerWidget.getHeight() * 0.2D);
  }
  
  /**
   * Size and position are truncated to whole units. The box starts at alpha 0 and becomes visible
   * only through the fades in onBooleanProperty.
   */
  private ContainerWidget createInfoBox(WidgetFactory paramWidgetFactory, int paramInt1, WidgetRect paramWidgetRect, int paramInt2)
  {
    ContainerWidget localContainerWidget = paramWidgetFactory.createContainer((int)paramWidgetRect.width, (int)paramWidgetRect.height);
    localContainerWidget.setPosition((int)paramWidgetRect.x, (int)paramWidgetRect.y);
    
    IImageViewWidget localIImageViewWidget = paramWidgetFactory.createImage("text_background_box_transparent_dark");
    localContainerWidget.addChild(localIImageViewWidget);
    localIImageViewWidget.setContentMode(2);
    localIImageViewWidget.setSize(localContainerWidget.getWidth(), localContainerWidget.getHeight());
    
    TextWidget localTextWidget = paramWidgetFactory.createText();
    localContainerWidget.addChild(localTextWidget);
    CellStyles.applyStyle(localTextWidget, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
    localTextWidget.setTag(paramInt1);
    localTextWidget.setSize(localContainerWidget.getWidth(), localContainerWidget.getHeight());
    localTextWidget.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    localTextWidget.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    localTextWidget.setTextColor(paramInt2);
    
    localContainerWidget.setAlpha(0.0F);
    return localContainerWidget;
  }
  
  /**
   * The registered container, both split lines, the consent container and the web user info
   * container are always built by createView, so they are looked up without null checks. Only the
   * guest container may be missing.
   */
  private void applyAccountState(boolean paramBoolean)
  {
    Widget localWidget = getRootWidget();
    double d3;
    ContainerWidget localContainerWidget;
    ScrollPanelWidget localScrollPanelWidget;
    if (localWidget != null)
    {
      Widget localWidget1 = localWidget.findChild(CONTAINER_GUEST_PROFILE);
      // Hidden or missing guest content keeps a height of 1, not 0, matching the collapsed height
      // used for the other containers. The full height comes from guestContainerHeight, which
      // createView records.
      d3 = 1.0D;
      if ((paramBoolean) && (localWidget1 != null)) {
        d3 = this.guestContainerHeight;
      }
      if (localWidget1 != null)
      {
        localWidget1.setVisible(paramBoolean);
        localWidget1.setHeight(d3);
      }
      Widget localWidget2 = localWidget.findChild(CONTAINER_REGISTERED_PROFILE);
      localWidget2.setVisible(!paramBoolean);
      // The guest and registered containers both start at d15, so this is the bottom of whichever
      // one is visible. A collapsed or missing guest container adds only 1.
      double d4 = localWidget2.getY() + (paramBoolean ? d3 : localWidget2.getHeight());
      
      Widget localWidget3 = localWidget.findChild(SPLIT_LINE_1);
      localWidget3.setY(d4 + this.padding * 2.0D);
      
      localContainerWidget = (ContainerWidget)localWidget.findChild(ConsentSectionsWidget.CONTAINER_PARENT);
      double d2 = localContainerWidget.getContentSize().height;
      localContainerWidget.setHeight(d2);
      localContainerWidget.setY(localWidget3.getBottom() + this.padding);
      
      Widget localWidget5 = localWidget.findChild(SPLIT_LINE_2);
      
      Widget localWidget4 = localWidget.findChild(CONTAINER_WEB_USER_INFO);
      // Containers here start at height 1, so a height of 1 or less means the consent section is
      // empty. In that case SPLIT_LINE_2 is left where it is, and the web user info moves up under
      // the first split line.
      if (localContainerWidget.getHeight() <= 1.0D)
      {
        localWidget4.setPosition(0.0D, localWidget3.getBottom() + this.padding * 2.0D);
      }
      else
      {
        localWidget5.setY(localContainerWidget.getBounds().getBottom() + this.padding * 2.0D);
        localWidget4.setPosition(0.0D, localWidget5.getBottom() + this.padding * 2.0D);
        localWidget4.onLayoutDone();
      }
      localScrollPanelWidget = (ScrollPanelWidget)localWidget.findChild(SCROLL_VIEW);
      localScrollPanelWidget.relayout();
      
      // The scroll view may have been hidden through property_scrollview_visibility. Applying an
      // account state always makes it and the common profile info visible again.
      if (!getRootWidget().findChild(SCROLL_VIEW).isVisible())
      {
        getRootWidget().findChild(CONTAINER_COMMON_PROFILE_INFO).setVisible(true);
        getRootWidget().findChild(SCROLL_VIEW).setVisible(true);
      }
    }
    else
    {
      Log2.info("root is null");
    }
  }
  
  private void populateWebUserInfo(List<Pair2<String, String>> paramList)
  {
    WidgetFactory localWidgetFactory = getFactory();
    Widget localWidget = getRootWidget();
    if (localWidget != null)
    {
      ContainerWidget localContainerWidget = (ContainerWidget)localWidget.findChild(CONTAINER_WEB_USER_INFO);
      TextWidget localTextWidget1 = (TextWidget)localWidget.findChild(UpdateProfileComponent.LABEL_WEB_USER_INFO_TITLE);
      TextWidget localTextWidget2 = (TextWidget)localWidget.findChild(UpdateProfileComponent.LABEL_WEB_USER_INFO_INFO);
      // All children are removed, including the title and info labels. They are added back only
      // when the list has entries, so an empty list leaves the container empty with height 1.
      localContainerWidget.removeAllChildren();
      
      // Each row is placed one padding below the previous one, and positions are truncated to
      // whole units. With padding 10 and a title 80 high, the first row is at y 100 and the next
      // at 190.
      int i = 0;
      int j;
      if (paramList.size() > 0)
      {
        localContainerWidget.addChild(localTextWidget1);
        
        double d = 0.0D + (this.padding + localTextWidget1.getHeight());
        j = (int)d;
        for (Pair2<String, String> localPair2 : paramList)
        {
          double d1 = j + this.padding;
          int k = (int)d1;
          
          TextWidget localTextWidget3 = createLabel(localWidgetFactory, localContainerWidget, -1, new WidgetRect(this.titleBounds.x, k, 0.3D * this.titleBounds.width, this.titleBounds.height));
          
          localTextWidget3.setHorizontalAlignment(Alignment.ALIGN_LEFT);
          localTextWidget3.setText(localPair2.first);
          TextWidget localTextWidget4 = createLabel(localWidgetFactory, localContainerWidget, -1, new WidgetRect(this.titleBounds.x + this.titleBounds.width * 0.34D, k, this.titleBounds.width * 0.48D, this.titleBounds.height));
          
          localTextWidget4.setText(localPair2.second);
          
          d1 = k + localTextWidget3.getHeight();
          j = (int)d1;
        }
        localContainerWidget.addChild(localTextWidget2);
        localTextWidget2.setPosition(localTextWidget2.getX(), j + this.padding);
        int i1 = (int)(j + (this.padding + localTextWidget2.getHeight()));
        i = i1;
      }
      // An empty list collapses the container to 1, the same collapsed height the other containers
      // use.
      localContainerWidget.setHeight(i > 0 ? i : 1.0D);
      
      ScrollPanelWidget localScrollPanelWidget = (ScrollPanelWidget)localWidget.findChild(SCROLL_VIEW);
      localScrollPanelWidget.relayout();
      // Updated after relayout so that onScrolled scales the fade against the current end of the
      // content.
      this.webUserInfoBottom = localContainerWidget.getBottom();
    }
    else
    {
      Log2.info("root is null");
    }
  }
  
  @Override
  public void onPropertyUpdated(String paramString, final Object paramObject)
  {
    super.onPropertyUpdated(paramString, paramObject);
    final Widget localWidget = getRootWidget();
    if (("property_is_guest_account".equals(paramString)) && ((paramObject instanceof Boolean)))
    {
      // Each run of local1 only posts to the handler, so applyAccountState always runs from the
      // handler queue. It runs twice: once posted right away and once posted after the 50 ms
      // delay.
      final Runnable local1 = new Runnable()
      {
        public void run()
        {
          UserProfileScreen.this.getContext().getHandler().post(new Runnable()
          {
            public void run()
            {
              Boolean localBoolean = (Boolean)paramObject;
              
              UserProfileScreen.this.applyAccountState(localBoolean.booleanValue());
            }
          });
        }
      };
      // apply now and once more shortly after, once the layout has settled
      local1.run();
      getContext().getHandler().postDelayed(this, local1, 50L);
    }
    else
    {
      if (("property_web_user_info".equals(paramString)) && ((paramObject instanceof List)))
      {
        getContext().getHandler().post(new Runnable()
        {
          public void run()
          {
            // Only the List type is checked. The elements are assumed to be Pair2 entries of two
            // strings.
            List<Pair2<String, String>> localList = (List)paramObject;
            UserProfileScreen.this.populateWebUserInfo(localList);
          }
        });
      }
      else if (("property_scrollview_visibility".equals(paramString)) && ((paramObject instanceof Boolean)) && (localWidget != null))
      {
        final Widget localWidget1 = localWidget.findChild(SCROLL_VIEW);
        if (localWidget1 != null) {
          getContext().getHandler().post(new Runnable()
          {
            public void run()
            {
              localWidget1.setVisible(((Boolean)paramObject).booleanValue());
            }
          });
        }
      }
      else if (("property_booster_active".equals(paramString)) && ((paramObject instanceof Boolean)) && (localWidget != null))
      {
        final IImageViewWidget localIImageViewWidget = (IImageViewWidget)localWidget.findChild(IMAGE_LEVEL_STAR);
        final ProgressWidget localProgressWidget = (ProgressWidget)localWidget.findChild(UpdateProfileComponent.VALUESELECTOR_XP_PROGRESS);
        final Widget localWidget1 = localWidget.findChild(CONTAINER_LEVEL_INFO);
        final Widget localWidget2 = localWidget.findChild(UpdateProfileComponent.LABEL_LEVEL_TITLE);
        final Boolean localBoolean = (Boolean)paramObject;
        // All four widgets must be present, otherwise a booster change is ignored. A boost swaps
        // the star image, shrinks and lowers the badge, and turns the XP bar orange.
        if ((localIImageViewWidget != null) && (localProgressWidget != null) && (localWidget1 != null) && (localWidget2 != null)) {
          getContext().getHandler().post(new Runnable()
          {
            public void run()
            {
              localIImageViewWidget.loadImage(localBoolean.booleanValue() ? "profile_boosted_xp_icon" : "profile_star", localIImageViewWidget.getSize());
              
              UserProfileScreen.this.updateLevelBadge(localIImageViewWidget, localBoolean, localWidget1, localWidget2);
              
              CellStyles.applyStyle(localProgressWidget, localBoolean.booleanValue() ? CellStyles.BarColor.ORANGE : CellStyles.BarColor.BLUE_GREEN);
            }
          });
        }
      }
      else
      {
        // Applied directly, not through the handler. The login label exists only when the guest
        // section was built, that is, outside the GAME state.
        if (("property_link_handler".equals(paramString)) && ((paramObject instanceof ValueConsumer)) && (localWidget != null))
        {
          TextTags localTextTags = (TextTags)localWidget.findChild(UpdateProfileComponent.LABEL_UPGRADE_AREA_LOGIN);
          if (localTextTags != null) {
            localTextTags.setLinkHandler((ValueConsumer)paramObject);
          }
        }
      }
    }
  }
  
  /**
   * The size comes from the container height, not the star's previous size, so repeated calls do
   * not compound. Only the aspect ratio is taken from the current size. A boosted badge is scaled
   * to 0.8.
   */
  private void updateLevelBadge(IImageViewWidget paramIImageViewWidget, Boolean paramBoolean, Widget paramWidget1, Widget paramWidget2)
  {
    double d3;
    if (paramBoolean.booleanValue()) {
      d3 = 0.8D;
    } else {
      d3 = 1.0D;
    }
    double d2 = paramIImageViewWidget.getWidth() / paramIImageViewWidget.getHeight();
    double d1 = paramWidget1.getHeight();
    double d4 = d1 * 0.5D;
    paramIImageViewWidget.setSize(d2 * d4 * d3, d4 * d3);
    d1 = paramWidget1.getHeight() * 0.7D;
    // The star's top sits below the title by 2% of the container height plus an eighth of the ring
    // background height (70% of the container). For a 310-high container that is 6.2 + 27.125.
    // With a boost it moves down a further 15% of its own height: 18.6 at a height of 124.
    d2 = paramWidget2.getBottom() + paramWidget1.getHeight() * 0.02D + d1 / 8.0D;
    paramIImageViewWidget.setY(paramBoolean.booleanValue() ? d2 + paramIImageViewWidget.getHeight() * 0.15D : d2);
    paramIImageViewWidget.alignTo(paramWidget1.getWidth() / 2.0D, 0.0D, 3);
  }
  
  @Override
  public void onBooleanProperty(ControllerFacade paramControllerFacade, int paramInt, boolean paramBoolean)
  {
    Widget localWidget = getRootWidget();
    if (localWidget == null) {
      return;
    }
    if ((paramInt == UpdateProfileComponent.LABEL_UPDATE_MAIL) && (localWidget.findChild(CONTAINER_UPDATE_MAIL) != null))
    {
      if (paramBoolean) {
        // Info boxes start at alpha 0 and are only ever faded in and out here, over 0.2.
        localWidget.findChild(CONTAINER_UPDATE_MAIL).fadeIn(0.2F, null);
      } else {
        localWidget.findChild(CONTAINER_UPDATE_MAIL).fadeOut(0.2F, null);
      }
    }
    else if ((paramInt == UpdateProfileComponent.LABEL_UPDATE_SUCCESS) && (localWidget.findChild(CONTAINER_UPDATE_SUCCESS) != null))
    {
      if (paramBoolean) {
        localWidget.findChild(CONTAINER_UPDATE_SUCCESS).fadeIn(0.2F, null);
      } else {
        localWidget.findChild(CONTAINER_UPDATE_SUCCESS).fadeOut(0.2F, null);
      }
    }
    else if ((paramInt == UpdateProfileComponent.LABEL_UPDATE_FAILURE) && (localWidget.findChild(CONTAINER_UPDATE_FAILED) != null))
    {
      if (paramBoolean) {
        localWidget.findChild(CONTAINER_UPDATE_FAILED).fadeIn(0.2F, null);
      } else {
        localWidget.findChild(CONTAINER_UPDATE_FAILED).fadeOut(0.2F, null);
      }
    }
    else if (paramInt == UpdateProfileComponent.BUTTON_LOGOUT)
    {
      Widget localWidget1 = localWidget.findChild(UpdateProfileComponent.LABEL_NICKNAME);
      Widget localWidget2 = localWidget.findChild(UpdateProfileComponent.BUTTON_LOGOUT);
      Widget localWidget3 = localWidget.findChild(IMAGE_PROFILE);
      
      if ((localWidget1 != null) && (localWidget2 != null) && (localWidget3 != null))
      {
        double d2 = localWidget3.getY() + localWidget3.getHeight() / 2.0D;
        double d1;
        if (!paramBoolean)
        {
          d1 = d2 - localWidget1.getHeight() * 0.5D;
          localWidget1.setY(d1);
        }
        else
        {
          // When the logout button is shown, the nickname, one padding and the button are centred
          // as a block. Otherwise the nickname alone is centred on the same reference. With a
          // nickname 60 high, padding 10 and a button 50 high, the nickname starts 60 above the
          // reference.
          d1 = d2 - (localWidget1.getHeight() + this.padding + localWidget2.getHeight()) * 0.5D;
          localWidget1.setY(d1);
          localWidget2.setY(localWidget1.getBottom() + this.padding);
        }
      }
    }
  }
  
  @Override
  public void onStringProperty(ControllerFacade paramControllerFacade, int paramInt, String paramString)
  {
    // The super call comes first, and the alignment below measures the label only after it.
    super.onStringProperty(paramControllerFacade, paramInt, paramString);
    Widget localWidget = getRootWidget();
    if (localWidget == null) {
      return;
    }
    if (paramInt == UpdateProfileComponent.LABEL_LEVEL_TITLE)
    {
      ContainerWidget localContainerWidget = (ContainerWidget)localWidget.findChild(CONTAINER_LEVEL_INFO);
      TextWidget localTextWidget = (TextWidget)localWidget.findChild(UpdateProfileComponent.LABEL_LEVEL_TITLE);
      
      IImageViewWidget localIImageViewWidget = (IImageViewWidget)localWidget.findChild(IMAGE_LEVEL_INFO);
      alignTitleWithIcon(localContainerWidget, localTextWidget, localIImageViewWidget);
    }
    else if (paramInt == UpdateProfileComponent.LABEL_VIP_TITLE)
    {
      ContainerWidget localContainerWidget = (ContainerWidget)localWidget.findChild(CONTAINER_VIP_INFO);
      TextWidget localTextWidget = (TextWidget)localWidget.findChild(UpdateProfileComponent.LABEL_VIP_TITLE);
      
      IImageViewWidget localIImageViewWidget = (IImageViewWidget)localWidget.findChild(IMAGE_VIP_INFO);
      
      alignTitleWithIcon(localContainerWidget, localTextWidget, localIImageViewWidget);
    }
  }
  
  @Override
  public void onScrolled(ScrollPanelWidget paramScrollPanelWidget, double paramDouble1, double paramDouble2)
  {
    if ((this.topBlendLayer != null) && (this.bottomBlendLayer != null))
    {
      // fade the top/bottom blend layers depending on the scroll position
      float f = (float)(paramDouble2 / this.webUserInfoBottom);
      this.topBlendLayer.setAlpha(MathUtils.clampFloat(f * 2.0F, 0.0F, 1.0F));
      this.bottomBlendLayer.setAlpha(MathUtils.clampFloat((1.0F - f) * 2.0F, 0.0F, 1.0F));
    }
  }
  
  @Override
  public void onScrollStateChanged(ScrollPanelWidget paramScrollPanelWidget, ScrollListener.ScrollState paramScrollState) {}
  
  @Override
  public void onDetach()
  {
    Widget localWidget = getRootWidget();
    if (localWidget != null)
    {
      Widget localWidget1 = localWidget.findChild(SCROLL_VIEW);
      if ((localWidget1 instanceof ScrollPanelWidget)) {
        ((ScrollPanelWidget)localWidget1).removeScrollListener(this);
      }
    }
    // Clearing these makes any later onScrolled call do nothing.
    this.topBlendLayer = null;
    this.bottomBlendLayer = null;
    super.onDetach();
  }
}
