/*
 * Builds a scrollable user profile screen and keeps its layout in step with later property
 * updates. createView builds the whole widget tree once. It puts a row of three equal-height boxes
 * (profile, level, VIP) at the top. Below that come the registered-account cards, a guest upgrade
 * area when no GAME state exists, two divider lines, a consent container and a web-user-info list.
 * Every widget that is updated later gets an id tag, so later callbacks can find it again with
 * findChild. Fields set during layout (padding, horizontalGap, titleBounds, guestContainerHeight,
 * webUserInfoBottom) are read again by applyAccountState, populateWebUserInfo and onScrolled. The
 * guest, web-info, scroll-visibility and booster updates are posted to the context handler rather
 * than applied in place.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.List;

/**
 * Registers itself with the scroll panel in addBlendLayers and unregisters in onDetach, so
 * scrolling reaches onScrolled only while the screen is attached.
 */
public class UserProfileScreen
  extends ViewBuilderHelper
  implements ScrollListener
{
  private static final float UPDATE_MESSAGE_FADE_DURATION = 0.2F;
  /**
   * Background colour shared by the email, security-question and password cards.
   */
  private static final int CONTAINER_BACKGROUND_COLOR = 587202559;
  private static final int COLOR_NEUTRAL = -1;
  /**
   * Text colour of the update-mail box. The success and failure boxes pass -1, which equals
   * COLOR_NEUTRAL.
   */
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
  /**
   * Each id is drawn from IdGenerator.nextId() in declaration order when the class loads. The ids
   * are set as tags in createView, and every later method finds its widgets through them with
   * findChild.
   */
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
   * Full height of the guest area, saved at the end of the guest branch in createView.
   * applyAccountState restores it for guests and otherwise collapses the area to 1. It keeps its
   * default when the guest area was never built.
   */
  private double guestContainerHeight;
  /**
   * Bottom edge of the web-user-info container, recorded by populateWebUserInfo after relayout.
   * onScrolled divides the scroll offset by it.
   */
  private double webUserInfoBottom;
  /**
   * Full-width row, 8% of root height. Used as the template for the title, info, key and value
   * labels of the web-user-info section.
   */
  private WidgetRect titleBounds;
  /**
   * Set to 1% of root height in createView. Serves as the vertical gap in every layout pass, e.g.
   * 19.2 for a 1920-high root.
   */
  private double padding;
  /**
   * Set to 0.6% of root width. alignTitleWithIcon inserts it between a title and its info icon.
   */
  private double horizontalGap;
  /**
   * Created in addBlendLayers, faded by onScrolled and set back to null in onDetach, which turns
   * onScrolled into a no-op.
   */
  private IImageViewWidget topBlendLayer;
  private IImageViewWidget bottomBlendLayer;
  
  /**
   * Sizes every widget as a fraction of the root container, so the screen scales with the root.
   * Content goes into the scroll panel, while the three info boxes and the blend layers go into
   * root and stay fixed. Vertical positions below the top row are only provisional here, and
   * applyAccountState recomputes them.
   */
  @Override
  public Widget createView(Object params, ControllerFacade parentController, StateBase notifier, AnimationSink animationController, WidgetRect bounds)
  {
    WidgetFactory factory = getFactory();
    
    ContainerWidget root = factory.createRootContainer(params);
    
    double rootHeight = root.getHeight();
    double rootWidth = root.getWidth();
    
    // All three top boxes share this height. For a 1920-high root it is 595.2.
    double overviewHeight = rootHeight * 0.31D;
    
    // rowBounds is full width and 12.5% of root height. Its width drives card and button widths.
    // Its height is used only for card insets and divider thickness.
    WidgetRect rowBounds = new WidgetRect(0.0D, 0.0D, rootWidth, rootHeight * 0.125D);
    this.titleBounds = new WidgetRect(rowBounds.x, 0.0D, rowBounds.width, rootHeight * 0.08D);
    this.padding = (rootHeight * 0.01D);
    this.horizontalGap = (rootWidth * 0.006D);
    
    // The panel fills the root, so content that outgrows the root height is reached by scrolling.
    ScrollPanelWidget scrollPanel = factory.createScrollPanel(false);
    root.addChild(scrollPanel);
    scrollPanel.setTag(SCROLL_VIEW);
    scrollPanel.setBounds(new WidgetRect(0.0D, 0.0D, rootWidth, rootHeight));
    
    double commonInfoWidth = rootWidth * 0.54D;
    
    ContainerWidget commonInfoContainer = factory.createContainer(commonInfoWidth, overviewHeight);
    scrollPanel.addChild(commonInfoContainer);
    commonInfoContainer.setTag(CONTAINER_COMMON_PROFILE_INFO);
    commonInfoContainer.setSize(commonInfoWidth, overviewHeight);
    
    double infoWidth = rootWidth * 0.2D;
    
    ContainerWidget levelInfoContainer = factory.createContainer(infoWidth, overviewHeight);
    scrollPanel.addChild(levelInfoContainer);
    levelInfoContainer.setTag(CONTAINER_LEVEL_INFO);
    levelInfoContainer.setSize(infoWidth, overviewHeight);
    // The widths add up to the full root: 0.54 + 0.2 + 0.2 + two gaps of 0.03 = 1.0. For a
    // 1080-wide root the common box is 583.2, the level box starts at 615.6 and the VIP box at
    // 864, ending exactly at 1080.
    double overviewPadding = rootWidth * 0.03D;
    levelInfoContainer.setX(commonInfoContainer.getWidth() + overviewPadding);
    
    ContainerWidget vipInfoContainer = factory.createContainer(infoWidth, overviewHeight);
    scrollPanel.addChild(vipInfoContainer);
    vipInfoContainer.setTag(CONTAINER_VIP_INFO);
    vipInfoContainer.setSize(infoWidth, overviewHeight);
    vipInfoContainer.setX(commonInfoContainer.getWidth() + levelInfoContainer.getWidth() + 2.0D * overviewPadding);
    
    IImageViewWidget profileImage = factory.createImage("profile_image_settings");
    commonInfoContainer.addChild(profileImage);
    profileImage.setTag(IMAGE_PROFILE);
    
    // The image keeps its placeholder aspect ratio at 80% of the box height. A 200x100 placeholder
    // in a 500-high box becomes 800x400.
    DSize profileImageSize = profileImage.getPlaceholderImage();
    double value = commonInfoContainer.getHeight();
    double size = value * 0.8D;
    profileImage.setSize(profileImageSize.width / (profileImageSize.height * 1.0D) * size, size);
    // The image is loaded only after setSize, so it is requested at its final size.
    profileImage.loadImage("profile_image_settings", profileImage.getSize());
    
    TextTags nicknameLabel = factory.createTextTags();
    commonInfoContainer.addChild(nicknameLabel);
    CellStyles.applyStyle(nicknameLabel, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
    nicknameLabel.setTag(UpdateProfileComponent.LABEL_NICKNAME);
    // The width leaves the image plus two insets of 4% of the box width, each truncated to int.
    // With a 583.2 box and a 476 image, the width is 583.2 - 476 - 46 = 61.2 and the x set below
    // is 476 + 23 = 499.
    nicknameLabel.setWidth(commonInfoContainer.getWidth() - profileImage.getWidth() - (int)(commonInfoContainer.getWidth() * 0.04D * 2.0D));
    nicknameLabel.setHeight(rootHeight * 0.06D);
    nicknameLabel.setX(profileImage.getWidth() + (int)(commonInfoContainer.getWidth() * 0.04D));
    nicknameLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    ButtonApi logoutButton = factory.createButton();
    commonInfoContainer.addChild(logoutButton);
    CellStyles.applyStyle(logoutButton, 12);
    logoutButton.setLines(1);
    logoutButton.setTag(UpdateProfileComponent.BUTTON_LOGOUT);
    logoutButton.setX(nicknameLabel.getX());
    // Provisional position only. onBooleanProperty with BUTTON_LOGOUT moves the nickname and the
    // button.
    logoutButton.setY(commonInfoContainer.getHeight() * 0.5D);
    logoutButton.setWidth(nicknameLabel.getWidth() * 0.75D);
    
    // No x or width is set here. alignTitleWithIcon sets both once the title text arrives through
    // onStringProperty.
    TextWidget levelTitleLabel = factory.createText();
    levelInfoContainer.addChild(levelTitleLabel);
    CellStyles.applyStyle(levelTitleLabel, CellStyles.FontSize.NORMAL);
    levelTitleLabel.setTag(UpdateProfileComponent.LABEL_LEVEL_TITLE);
    levelTitleLabel.setHeight(rootHeight * 0.06D);
    levelTitleLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    levelTitleLabel.setLines(1);
    
    IImageViewWidget levelInfoIcon = factory.createImage("profile_icon_info");
    levelInfoContainer.addChild(levelInfoIcon);
    levelInfoIcon.setTag(IMAGE_LEVEL_INFO);
    DSize levelInfoIconSize = levelInfoIcon.getPlaceholderImage();
    value = levelInfoContainer.getHeight() * 0.12D;
    levelInfoIcon.setSize(levelInfoIconSize.width / (levelInfoIconSize.height * 1.0D) * value, value);
    levelInfoIcon.alignTo(0.0D, rootHeight * 0.06D / 2.0D, 32);
    
    IImageViewWidget levelBackground = factory.createImage("profile_bg_user_level");
    
    levelInfoContainer.addChild(levelBackground);
    DSize levelBackgroundSize = levelBackground.getPlaceholderImage();
    // The background is 70% of the box height, and its width follows the placeholder aspect. size
    // holds that width until the VIP section overwrites it, and levelLabelBackground below reuses
    // it.
    double levelBackgroundHeight = levelInfoContainer.getHeight() * 0.7D;
    size = levelBackgroundSize.width / (levelBackgroundSize.height * 1.0D) * levelBackgroundHeight;
    levelBackground.setSize(size, levelBackgroundHeight);
    levelBackground.setY(levelTitleLabel.getBottom() + levelInfoContainer.getHeight() * 0.02D);
    levelBackground.alignTo(levelInfoContainer.getWidth() / 2.0D, 0.0D, 3);
    
    // value is reused here as the ring inset ratio.
    value = 0.1D;
    // The progress ring is inset inside its background by 10% of the background height. A 150-high
    // background gives levelRingInset = 15, so the ring is 135 high and shifted down by 7.5.
    int levelRingInset = (int)(levelBackground.getHeight() * value);
    
    ProgressWidget xpProgress = factory.createProgress();
    levelInfoContainer.addChild(xpProgress);
    xpProgress.setRingSize(220, 140);
    xpProgress.setProgress(0.2D);
    
    CellStyles.applyStyle(xpProgress, CellStyles.BarColor.BLUE_GREEN);
    xpProgress.setTag(UpdateProfileComponent.VALUESELECTOR_XP_PROGRESS);
    // The ring is narrower and shorter than its background by one inset.
    xpProgress.setSize(levelBackground.getWidth() - levelRingInset, levelBackground.getHeight() - levelRingInset);
    // The extra offset uses the common info container's height. All three top containers share
    // height overviewHeight, so it matches this container's height.
    xpProgress.setY(levelTitleLabel.getBottom() + levelRingInset / 2.0F + commonInfoContainer.getHeight() * 0.02D * 1.3D);
    xpProgress.alignTo(levelInfoContainer.getWidth() / 2.0D, 0.0D, 3);
    xpProgress.setAnimated(false);
    
    IImageViewWidget levelStar = factory.createImage("profile_star");
    levelInfoContainer.addChild(levelStar);
    levelStar.setTag(IMAGE_LEVEL_STAR);
    
    // Placed with the non-boosted layout. The property_booster_active update calls the same method
    // again with the current flag.
    updateLevelBadge(levelStar, Boolean.valueOf(false), levelInfoContainer, levelTitleLabel);
    
    IImageViewWidget levelLabelBackground = factory.createImage("profile_level_bg");
    levelInfoContainer.addChild(levelLabelBackground);
    double height = rootHeight * 0.1D;
    levelLabelBackground.setSize(size, height);
    // Placed directly under the ring background. Its width is the background width still held in
    // size.
    levelLabelBackground.setY(levelBackground.getHeight());
    levelLabelBackground.alignTo(levelInfoContainer.getWidth() / 2.0D, 0.0D, 3);
    
    TextWidget currentLevelLabel = factory.createText();
    levelInfoContainer.addChild(currentLevelLabel);
    CellStyles.applyStyle(currentLevelLabel, CellStyles.FontWeight.BOLD);
    currentLevelLabel.setTag(UpdateProfileComponent.LABEL_CURRENT_LEVEL);
    currentLevelLabel.setWidth(levelInfoContainer.getWidth());
    currentLevelLabel.setHeight(rootHeight * 0.06D);
    currentLevelLabel.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.2F);
    // Placed below the ring background, offset by a third of the title row height.
    currentLevelLabel.setY(levelBackground.getHeight() + levelTitleLabel.getHeight() / 3.0D);
    currentLevelLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    currentLevelLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    // Sized to cover the whole level box, so its hit area spans the box.
    ButtonApi currentLevelButton = factory.createButton();
    levelInfoContainer.addChild(currentLevelButton);
    currentLevelButton.setTag(UpdateProfileComponent.BUTTON_CURRENT_LEVEL);
    currentLevelButton.setHeight(levelInfoContainer.getHeight());
    currentLevelButton.setWidth(levelInfoContainer.getWidth());
    
    TextWidget vipTitleLabel = factory.createText();
    vipInfoContainer.addChild(vipTitleLabel);
    CellStyles.applyStyle(vipTitleLabel, CellStyles.FontSize.NORMAL);
    vipTitleLabel.setTag(UpdateProfileComponent.LABEL_VIP_TITLE);
    vipTitleLabel.setHeight(rootHeight * 0.06D);
    vipTitleLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    vipTitleLabel.setLines(1);
    
    IImageViewWidget vipInfoIcon = factory.createImage("profile_icon_info");
    vipInfoContainer.addChild(vipInfoIcon);
    vipInfoIcon.setTag(IMAGE_VIP_INFO);
    DSize vipInfoIconSize = vipInfoIcon.getPlaceholderImage();
    value = vipInfoContainer.getHeight() * 0.12D;
    vipInfoIcon.setSize(vipInfoIconSize.width / (vipInfoIconSize.height * 1.0D) * value, value);
    vipInfoIcon.alignTo(0.0D, rootHeight * 0.06D / 2.0D, 32);
    
    IImageViewWidget vipBackground = factory.createImage("profile_bg_user_vip");
    vipInfoContainer.addChild(vipBackground);
    DSize vipBackgroundSize = vipBackground.getPlaceholderImage();
    // The VIP ring background uses 60% of the box height, against 70% for the level ring.
    double vipBackgroundHeight = vipInfoContainer.getHeight() * 0.6D;
    // size now holds the VIP background width and feeds vipProgress below.
    size = vipBackgroundSize.width / (vipBackgroundSize.height * 1.0D) * vipBackgroundHeight;
    vipBackground.setSize(size, vipBackgroundHeight);
    vipBackground.setY(vipTitleLabel.getBottom() + vipInfoContainer.getHeight() * 0.02D);
    vipBackground.alignTo(vipInfoContainer.getWidth() / 2.0D, 0.0D, 3);
    
    // The rank passed on is null when the profile has no VIP status.
    UserProfile userProfile = ((LobbyNavigator)getContext().getComponents().getComponent(LobbyNavigator.COMPONENT_KEY)).getUserProfile();
    String badgeName = VipBadges.getBadgeName(userProfile.getVipStatus() != null ? userProfile.getVipStatus().getRank() : null, false);
    // A badge image is added only when VipBadges gives a name for the rank.
    if (badgeName != null)
    {
      IImageViewWidget vipBadge = factory.createImage(badgeName);
      vipInfoContainer.addChild(vipBadge);
      DSize vipBadgeSize = vipBadge.getPlaceholderImage();
      height = vipInfoContainer.getHeight();
      vipBadge.setSize(vipBadgeSize.width / (vipBadgeSize.height * 1.0D) * vipBackgroundHeight, height * 0.45D);
      vipBadge.setY(vipTitleLabel.getHeight() + vipInfoContainer.getHeight() * 0.02D + vipInfoContainer.getHeight() * 0.075D);
      vipBadge.alignTo(vipInfoContainer.getWidth() / 2.0D, 0.0D, 3);
    }
    value = 0.1D;
    int vipRingInset = (int)(vipBackground.getHeight() * value);
    
    // Only the first two colours are used, as the ring's gradient ends.
    int[] vipColors = VipBadges.getVipColors(userProfile.getVipStatus() != null ? userProfile.getVipStatus().getRank() : null);
    
    ProgressWidget vipProgress = factory.createProgress();
    vipInfoContainer.addChild(vipProgress);
    vipProgress.setTag(UpdateProfileComponent.VALUESELECTOR_VIP_PROGRESS);
    // Inset the same way as the XP ring, using the VIP background dimensions.
    vipProgress.setSize(size - vipRingInset, vipBackgroundHeight - vipRingInset);
    vipProgress.setRingSize(180, 180);
    vipProgress.setProgress(0.1D);
    vipProgress.setGradientColors(vipColors[0], vipColors[1]);
    vipProgress.setY(vipTitleLabel.getBottom() + vipRingInset / 2.0F + vipInfoContainer.getHeight() * 0.02D * 1.3D);
    vipProgress.alignTo(vipInfoContainer.getWidth() / 2.0D, 0.0D, 3);
    vipProgress.setAnimated(false);
    
    // This variable is reused for the free-spins label in the guest area.
    TextTags label = factory.createTextTags();
    vipInfoContainer.addChild(label);
    CellStyles.applyStyle(label, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
    label.setTag(UpdateProfileComponent.LABEL_VIP_LEVEL);
    label.setWidth(vipInfoContainer.getWidth());
    label.setHeight(rootHeight * 0.06D);
    label.setY(vipBackground.getBottom());
    label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    
    ButtonApi vipButton = factory.createButton();
    vipInfoContainer.addChild(vipButton);
    vipButton.setTag(UpdateProfileComponent.BUTTON_VIP);
    vipButton.setHeight(vipInfoContainer.getHeight());
    vipButton.setWidth(vipInfoContainer.getWidth());
    
    // The registered and guest containers both start here. For a 1920-high root this is 595.2 +
    // 38.4 = 633.6.
    double profileSectionY = overviewHeight + rootHeight * 0.02D;
    double cardVerticalInset;
    double cardLeftInset;
    double cardLabelWidth;
    
    // Height starts at 1 and is set from the last card's bottom once the cards are stacked.
    ContainerWidget registeredContainer = factory.createContainer((int)rootWidth, 1.0D);
    scrollPanel.addChild(registeredContainer);
    registeredContainer.setTag(CONTAINER_REGISTERED_PROFILE);
    registeredContainer.setY(profileSectionY);
    
    cardLabelWidth = rowBounds.width * 0.8D;
    
    cardLeftInset = rowBounds.width * 0.02D;
    
    // For a 1080 x 240 row, labels are 864 wide, inset 21.6 from the left and 24 from the top.
    cardVerticalInset = rowBounds.height * 0.1D;
    
    ContainerWidget emailCard = factory.createContainer(rowBounds.width, 1.0D);
    registeredContainer.addChild(emailCard);
    emailCard.setTag(IdGenerator.nextId());
    emailCard.setPosition(rowBounds.x, this.padding);
    emailCard.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);
    
    TextWidget emailTitleLabel = factory.createText();
    emailCard.addChild(emailTitleLabel);
    CellStyles.applyStyle(emailTitleLabel, CellStyles.FontSize.NORMAL);
    emailTitleLabel.setTag(UpdateProfileComponent.LABEL_EMAIL_TITLE);
    emailTitleLabel.setSize(cardLabelWidth, rootHeight * 0.06D);
    emailTitleLabel.setPosition(cardLeftInset, cardVerticalInset);
    emailTitleLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    TextWidget currentEmailLabel = factory.createText();
    emailCard.addChild(currentEmailLabel);
    CellStyles.applyStyle(currentEmailLabel, CellStyles.FontWeight.BOLD);
    currentEmailLabel.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.2F);
    
    currentEmailLabel.setTag(UpdateProfileComponent.LABEL_CURRENT_EMAIL);
    currentEmailLabel.setSize(cardLabelWidth, rootHeight * 0.06D);
    currentEmailLabel.setPosition(emailTitleLabel.getX(), emailTitleLabel.getBottom());
    currentEmailLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    currentEmailLabel.setY(emailTitleLabel.getBottom());
    
    // The card height is the title row, the value row and an inset above and below. Two 115.2 rows
    // with 24 insets give 278.4.
    emailCard.setHeight(currentEmailLabel.getHeight() + emailTitleLabel.getHeight() + cardVerticalInset * 2.0D);
    
    // Must follow setHeight, because addEditButton sizes the button from the card's current
    // height.
    addEditButton(factory, emailCard, UpdateProfileComponent.BUTTON_UPDATE_EMAIL, rowBounds);
    
    ContainerWidget securityQuestionCard = factory.createContainer(rowBounds.width, 1.0D);
    registeredContainer.addChild(securityQuestionCard);
    securityQuestionCard.setTag(IdGenerator.nextId());
    // Each card is stacked one padding below the previous card's bottom.
    securityQuestionCard.setPosition(rowBounds.x, emailCard.getBounds().getBottom() + this.padding);
    securityQuestionCard.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);
    
    TextWidget securityQuestionTitleLabel = factory.createText();
    securityQuestionCard.addChild(securityQuestionTitleLabel);
    CellStyles.applyStyle(securityQuestionTitleLabel, CellStyles.FontSize.NORMAL);
    securityQuestionTitleLabel.setTag(UpdateProfileComponent.LABEL_SECURITY_QUESTION_TITLE);
    securityQuestionTitleLabel.setSize(cardLabelWidth, rootHeight * 0.06D);
    securityQuestionTitleLabel.setPosition(cardLeftInset, cardVerticalInset);
    
    securityQuestionTitleLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    TextWidget currentSecurityQuestionLabel = factory.createText();
    securityQuestionCard.addChild(currentSecurityQuestionLabel);
    CellStyles.applyStyle(currentSecurityQuestionLabel, CellStyles.FontWeight.BOLD);
    currentSecurityQuestionLabel.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.2F);
    
    currentSecurityQuestionLabel.setTag(UpdateProfileComponent.LABEL_CURRENT_SECURITY_QUESTION);
    currentSecurityQuestionLabel.setSize(cardLabelWidth, rootHeight * 0.06D);
    currentSecurityQuestionLabel.setPosition(securityQuestionTitleLabel.getX(), securityQuestionTitleLabel.getBottom());
    
    currentSecurityQuestionLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    securityQuestionCard.setHeight(securityQuestionTitleLabel.getHeight() + currentSecurityQuestionLabel.getHeight() + cardVerticalInset * 2.0D);
    
    addEditButton(factory, securityQuestionCard, UpdateProfileComponent.BUTTON_UPDATE_SECURITY_QUESTION, rowBounds);
    
    ContainerWidget passwordCard = factory.createContainer(rowBounds.width, 1.0D);
    registeredContainer.addChild(passwordCard);
    passwordCard.setTag(IdGenerator.nextId());
    passwordCard.setPosition(rowBounds.x, securityQuestionCard.getBounds().getBottom() + this.padding);
    passwordCard.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);
    
    TextWidget passwordTitleLabel = factory.createText();
    passwordCard.addChild(passwordTitleLabel);
    CellStyles.applyStyle(passwordTitleLabel, CellStyles.FontSize.NORMAL);
    passwordTitleLabel.setTag(UpdateProfileComponent.LABEL_PASSWORD_TITLE);
    passwordTitleLabel.setSize(cardLabelWidth, rootHeight * 0.06D);
    passwordTitleLabel.setPosition(cardLeftInset, cardVerticalInset);
    
    passwordTitleLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    TextWidget currentPasswordLabel = factory.createText();
    passwordCard.addChild(currentPasswordLabel);
    CellStyles.applyStyle(currentPasswordLabel, CellStyles.FontWeight.BOLD);
    currentPasswordLabel.setTag(UpdateProfileComponent.LABEL_CURRENT_PASSWORD);
    currentPasswordLabel.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.2F);
    
    currentPasswordLabel.setSize(cardLabelWidth, rootHeight * 0.06D);
    currentPasswordLabel.setPosition(passwordTitleLabel.getX(), passwordTitleLabel.getBottom());
    
    currentPasswordLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    passwordCard.setHeight(passwordTitleLabel.getHeight() + currentPasswordLabel.getHeight() + cardVerticalInset * 2.0D);
    
    addEditButton(factory, passwordCard, UpdateProfileComponent.BUTTON_UPDATE_PASSWORD, rowBounds);
    // The bottom is truncated to int before the padding is added.
    registeredContainer.setHeight((int)passwordCard.getBounds().getBottom() + this.padding);
    
    // The guest upgrade area is built only when the state machine has no GAME state. Otherwise
    // CONTAINER_GUEST_PROFILE is absent, and applyAccountState treats it as missing.
    if (!getContext().getStateMachine2().containsStateId(LobbyNavigator.StateKeys.GAME))
    {
      ContainerWidget guestContainer = factory.createContainer(rootWidth, 1.0D);
      scrollPanel.addChild(guestContainer);
      guestContainer.setTag(CONTAINER_GUEST_PROFILE);
      guestContainer.setY(profileSectionY);
      
      IImageViewWidget guestBackground = factory.createImage("profile_bg_image_loggedout");
      guestContainer.addChild(guestBackground);
      DSize guestBackgroundSize = guestBackground.getPlaceholderImage();
      // Full row width with height from the placeholder aspect. The height is replaced with the
      // login label's bottom at the end of this branch.
      guestBackground.setSize(rowBounds.width, guestBackgroundSize.height / (guestBackgroundSize.width * 1.0D) * rowBounds.width);
      guestBackground.setX(rowBounds.x);
      guestBackground.setAlpha(0.1F);
      
      // Sized and positioned before it is added to the container, because the light box below is
      // placed from its bottom edge.
      TextTags upgradeTitleLabel = factory.createTextTags();
      upgradeTitleLabel.setTag(UpdateProfileComponent.LABEL_UPGRADE_AREA_TITLE);
      upgradeTitleLabel.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.1F);
      
      double upgradeLabelWidth = rootWidth * 0.96D;
      // The title is one and a half label rows tall, to fit larger text.
      double upgradeTitleHeight = 1.5D * (rootHeight * 0.06D);
      upgradeTitleLabel.setSize(upgradeLabelWidth, upgradeTitleHeight);
      
      double upgradeLabelX = rootWidth * 0.02D;
      double upgradeTitleY = rootHeight * 0.0125D;
      upgradeTitleLabel.setPosition(upgradeLabelX, upgradeTitleY);
      
      IImageViewWidget lightBox = factory.createImage("generic_light_box_bg");
      guestContainer.addChild(lightBox);
      lightBox.setBounds(new WidgetRect(rootWidth * 0.14D, upgradeTitleLabel.getBottom() + 0.065D * rootHeight, rootWidth * 0.785D, rootHeight * 0.21D));
      lightBox.setContentMode(2);
      
      IImageViewWidget freeSpinInfoImage = factory.createImage(AdvantageHelper.getFreeSpinInfoImageName());
      guestContainer.addChild(freeSpinInfoImage);
      freeSpinInfoImage.setContentMode(1);
      freeSpinInfoImage.setSize(root.getWidth() * 0.45D, root.getHeight() * 0.35D);
      freeSpinInfoImage.alignTo(lightBox.getX(), lightBox.getY() + lightBox.getHeight() / 2.0D, 35);
      
      label = factory.createTextTags();
      guestContainer.addChild(label);
      label.setTag(UpdateProfileComponent.LABEL_UPGRADE_AREA_FREE_SPINS);
      label.setBounds(new WidgetRect(rootWidth * 0.33D, lightBox.getY() + 0.03D * rootHeight, rootWidth * 0.575D, rootHeight * 0.15D));
      
      CellStyles.applyStyle(label, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
      label.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
      AdvantageHelper.applyDefaultColors(label);
      
      guestContainer.addChild(upgradeTitleLabel);
      CellStyles.applyStyle(upgradeTitleLabel, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
      
      ButtonApi upgradeButton = factory.createButton();
      guestContainer.addChild(upgradeButton);
      CellStyles.applyStyle(upgradeButton, 11);
      upgradeButton.setTag(UpdateProfileComponent.BUTTON_UPGRADE_ACCOUNT);
      upgradeButton.setWidth(rowBounds.width * 0.55D);
      // Width 55% and x 22.5% of the row leave equal 22.5% margins on both sides.
      upgradeButton.setPosition(rowBounds.width * 0.225D, lightBox.getBottom() + 4.0D * this.padding);
      
      TextTags loginLabel = factory.createTextTags();
      guestContainer.addChild(loginLabel);
      CellStyles.applyStyle(loginLabel, CellStyles.FontSize.LARGE);
      loginLabel.setTag(UpdateProfileComponent.LABEL_UPGRADE_AREA_LOGIN);
      loginLabel.setWidth(upgradeLabelWidth);
      // one label row high, as the other labels here: the container below ends at its bottom, so the link is inside it
      loginLabel.setHeight(rootHeight * 0.06D);
      loginLabel.setPosition(upgradeLabelX, upgradeButton.getBottom() + 2.0D * this.padding);
      loginLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      loginLabel.setLinkColor(CellStyles.getRoleColor(CellStyles.TextRole.LINK), true);
      
      // The container and its faded background both end at the login label's bottom. This height
      // is saved for applyAccountState.
      guestContainer.setHeight(loginLabel.getBottom());
      guestBackground.setHeight(loginLabel.getBottom());
      
      this.guestContainerHeight = guestContainer.getHeight();
    }
    // Divider 2% of the row height thick. Its y is set only in applyAccountState.
    ContainerWidget splitLine1 = factory.createContainer(rowBounds.width, rowBounds.height * 0.02D);
    scrollPanel.addChild(splitLine1);
    splitLine1.setBackgroundColor(CellStyles.getDividerColor());
    splitLine1.setTag(SPLIT_LINE_1);
    splitLine1.setX(rowBounds.x);
    
    // Its height is taken from its content size in applyAccountState.
    ContainerWidget consentContainer = factory.createContainer((int)rootWidth, 1.0D);
    scrollPanel.addChild(consentContainer);
    consentContainer.setTag(ConsentSectionsWidget.CONTAINER_PARENT);
    
    consentContainer.setX((int)rowBounds.x);
    consentContainer.setY(splitLine1.getBottom() + this.padding);
    consentContainer.setWidth((int)rowBounds.width);
    
    ContainerWidget splitLine2 = factory.createContainer(rowBounds.width, rowBounds.height * 0.02D);
    scrollPanel.addChild(splitLine2);
    splitLine2.setBackgroundColor(CellStyles.getDividerColor());
    splitLine2.setTag(SPLIT_LINE_2);
    splitLine2.setX(rowBounds.x);
    
    // Height 1 until populateWebUserInfo lays out the rows.
    ContainerWidget webUserInfoContainer = factory.createContainer((int)rootWidth, 1.0D);
    scrollPanel.addChild(webUserInfoContainer);
    webUserInfoContainer.setTag(CONTAINER_WEB_USER_INFO);
    webUserInfoContainer.setY(splitLine2.getBottom() + this.padding);
    
    // Both labels are placed at y = padding here. populateWebUserInfo detaches them, then re-adds
    // and repositions them around the rows.
    TextWidget webUserInfoTitleLabel = createLabel(factory, webUserInfoContainer, UpdateProfileComponent.LABEL_WEB_USER_INFO_TITLE, new WidgetRect(this.titleBounds.x, this.padding, this.titleBounds.width, this.titleBounds.height));
    
    webUserInfoTitleLabel.setHorizontalAlignment(Alignment.ALIGN_LEFT);
    webUserInfoTitleLabel.setTextStyle(CellStyles.getFontWeightValue(CellStyles.FontWeight.BOLD), CellStyles.getFontSizeValue(CellStyles.FontSize.NORMAL) * 1.2F);
    
    TextWidget webUserInfoLabel = createLabel(factory, webUserInfoContainer, UpdateProfileComponent.LABEL_WEB_USER_INFO_INFO, new WidgetRect(this.titleBounds.x, this.padding, this.titleBounds.width, 2.5D * this.titleBounds.height));
    
    webUserInfoLabel.setHorizontalAlignment(Alignment.ALIGN_LEFT);
    webUserInfoLabel.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    
    // All three boxes share these bounds and overlap: 3% from the left, 45% down, 94% wide and 10%
    // high. They sit on root, so they stay fixed while the content scrolls.
    WidgetRect infoBoxBounds = new WidgetRect(overviewPadding, rootHeight * 0.45D, rootWidth * 0.94D, rootHeight * 0.1D);
    int mailTextColor = COLOR_GREEN;
    
    ContainerWidget updateMailBox = createInfoBox(factory, UpdateProfileComponent.LABEL_UPDATE_MAIL, infoBoxBounds, mailTextColor);
    root.addChild(updateMailBox);
    updateMailBox.setTag(CONTAINER_UPDATE_MAIL);
    
    ContainerWidget updateSuccessBox = createInfoBox(factory, UpdateProfileComponent.LABEL_UPDATE_SUCCESS, infoBoxBounds, -1);
    root.addChild(updateSuccessBox);
    updateSuccessBox.setTag(CONTAINER_UPDATE_SUCCESS);
    
    ContainerWidget updateFailedBox = createInfoBox(factory, UpdateProfileComponent.LABEL_UPDATE_FAILURE, infoBoxBounds, -1);
    root.addChild(updateFailedBox);
    updateFailedBox.setTag(CONTAINER_UPDATE_FAILED);
    
    // Added after the info boxes as the last children of root.
    addBlendLayers(root, scrollPanel);
    return root;
  }
  
  private void addBlendLayers(ContainerWidget root, ScrollPanelWidget scrollPanel)
  {
    // After this call onScrolled receives the panel's offsets.
    scrollPanel.addScrollListener(this);
    this.topBlendLayer = getFactory().createImage("filter_blending_layer_top");
    root.addChild(this.topBlendLayer);
    this.topBlendLayer.setContentMode(2);
    this.topBlendLayer.setWidth(root.getWidth());
    this.topBlendLayer.setY(scrollPanel.getY());
    // Starts invisible, matching a scroll offset of 0.
    this.topBlendLayer.setAlpha(0.0F);
    this.bottomBlendLayer = getFactory().createImage("filter_blending_layer_bottom");
    root.addChild(this.bottomBlendLayer);
    this.bottomBlendLayer.setY(root.getHeight() - this.bottomBlendLayer.getHeight());
    this.bottomBlendLayer.setContentMode(2);
    this.bottomBlendLayer.setWidth(root.getWidth());
    // The final y puts the bottom layer's lower edge on the scroll panel's lower edge. Its alpha
    // is left unchanged until the first scroll.
    this.bottomBlendLayer.setY(scrollPanel.getY() + scrollPanel.getHeight() - this.bottomBlendLayer.getHeight());
  }
  
  /**
   * Centres the measured title plus gap plus icon as one group, and mirrors the title's left
   * margin for the icon. With a 216 box, a 120 title, a 20 icon and a 6.48 gap, the group is
   * 146.48, the title x is 34.76 and the icon x is 161.24, which leaves exactly 6.48 after the
   * title.
   */
  private void alignTitleWithIcon(ContainerWidget container, TextWidget titleLabel, IImageViewWidget icon)
  {
    double containerWidth = container.getWidth();
    // The text is measured through the factory, so the result depends on the title's current text.
    double titleWidth = titleLabel.measureSize(getFactory()).width;
    double centerX = containerWidth / 2.0D;
    double value = titleWidth + icon.getWidth() + this.horizontalGap;
    
    // centre title and icon together inside the container
    double titleX = centerX - value / 2.0D;
    value = containerWidth - titleX - icon.getWidth();
    
    titleLabel.setX(titleX);
    titleLabel.setWidth(titleWidth);
    icon.setX(value);
  }
  
  /**
   * Creates a bold, vertically centred label in the container. A tag of -1 or less leaves the
   * label untagged, which populateWebUserInfo uses for its key and value rows.
   */
  private TextWidget createLabel(WidgetFactory factory, ContainerWidget container, int tag, WidgetRect bounds)
  {
    TextWidget label = factory.createText();
    CellStyles.applyStyle(label, CellStyles.FontWeight.BOLD);
    container.addChild(label);
    if (tag > -1) {
      label.setTag(tag);
    }
    label.setBounds(bounds);
    label.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    return label;
  }
  
  /**
   * The button height is 60% of the card height, and the width follows the icon's aspect. With y
   * at 20% of the card height, the gaps above and below are equal. It sits at 90% of the row
   * width.
   */
  private void addEditButton(WidgetFactory factory, ContainerWidget card, int tag, WidgetRect rowBounds)
  {
    ButtonApi button = factory.createButton();
    card.addChild(button);
    button.loadIcon("icon_profile_edit", null, null);
    button.setTag(tag);
    
    DSize iconSize = factory.getImageSize("icon_profile_edit");
    // Reads the card height now, so the caller must set the card height first.
    double cardHeight = card.getHeight();
    double buttonHeight = 0.6D * cardHeight;
    button.setSize(iconSize.width / (iconSize.height * 1.0D) * buttonHeight, buttonHeight);
    button.setX(rowBounds.width * 0.9D);
    button.setY(card.getHeight() * 0.2D);
  }
  
  /**
   * Builds a box whose bounds are truncated to int, with a dark background and a centred bold
   * label that both fill it. The box starts at alpha 0 and stays hidden until onBooleanProperty
   * fades it in.
   */
  private ContainerWidget createInfoBox(WidgetFactory factory, int textTag, WidgetRect bounds, int textColor)
  {
    ContainerWidget box = factory.createContainer((int)bounds.width, (int)bounds.height);
    box.setPosition((int)bounds.x, (int)bounds.y);
    
    IImageViewWidget background = factory.createImage("text_background_box_transparent_dark");
    box.addChild(background);
    background.setContentMode(2);
    background.setSize(box.getWidth(), box.getHeight());
    
    TextWidget label = factory.createText();
    box.addChild(label);
    CellStyles.applyStyle(label, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
    label.setTag(textTag);
    label.setSize(box.getWidth(), box.getHeight());
    label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    label.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    label.setTextColor(textColor);
    
    box.setAlpha(0.0F);
    return box;
  }
  
  /**
   * Shows the guest or registered section, then re-stacks everything below it. The order is:
   * section bottom, divider 1, consent, divider 2, web-user info. Afterwards the scroll panel is
   * re-laid out. If the root is not built yet, it only logs.
   */
  private void applyAccountState(boolean isGuest)
  {
    Widget root = getRootWidget();
    double guestHeight;
    ContainerWidget consentContainer;
    ScrollPanelWidget scrollPanel;
    if (root != null)
    {
      Widget guestContainer = root.findChild(CONTAINER_GUEST_PROFILE);
      // Collapses the guest area to 1 unless the user is a guest and the area exists.
      guestHeight = 1.0D;
      if ((isGuest) && (guestContainer != null)) {
        guestHeight = this.guestContainerHeight;
      }
      if (guestContainer != null)
      {
        guestContainer.setVisible(isGuest);
        guestContainer.setHeight(guestHeight);
      }
      Widget registeredContainer = root.findChild(CONTAINER_REGISTERED_PROFILE);
      registeredContainer.setVisible(!isGuest);
      // The guest and registered containers both start at profileSectionY, so this is the bottom of whichever
      // one is visible. A collapsed or missing guest container adds only 1.
      double profileSectionBottom = registeredContainer.getY() + (isGuest ? guestHeight : registeredContainer.getHeight());
      
      Widget splitLine1 = root.findChild(SPLIT_LINE_1);
      // With a 633.6 section start, a 900 registered height and 19.2 padding, divider 1 goes to
      // 1572.
      splitLine1.setY(profileSectionBottom + this.padding * 2.0D);
      
      consentContainer = (ContainerWidget)root.findChild(ConsentSectionsWidget.CONTAINER_PARENT);
      // The container is resized to its measured content, so an empty consent section stays at 1
      // or less.
      double consentHeight = consentContainer.getContentSize().height;
      consentContainer.setHeight(consentHeight);
      consentContainer.setY(splitLine1.getBottom() + this.padding);
      
      Widget splitLine2 = root.findChild(SPLIT_LINE_2);
      
      Widget webUserInfoContainer = root.findChild(CONTAINER_WEB_USER_INFO);
      // With no consent content, web-user info moves up under divider 1 and divider 2 keeps its
      // current position.
      if (consentContainer.getHeight() <= 1.0D)
      {
        webUserInfoContainer.setPosition(0.0D, splitLine1.getBottom() + this.padding * 2.0D);
      }
      else
      {
        splitLine2.setY(consentContainer.getBounds().getBottom() + this.padding * 2.0D);
        webUserInfoContainer.setPosition(0.0D, splitLine2.getBottom() + this.padding * 2.0D);
        webUserInfoContainer.onLayoutDone();
      }
      scrollPanel = (ScrollPanelWidget)root.findChild(SCROLL_VIEW);
      // Re-laid out after all positions change, so the scrollable extent matches the new content.
      scrollPanel.relayout();
      
      // Every account-state pass leaves the scroll view visible, even after
      // property_scrollview_visibility set it hidden.
      if (!getRootWidget().findChild(SCROLL_VIEW).isVisible())
      {
        getRootWidget().findChild(CONTAINER_COMMON_PROFILE_INFO).setVisible(true);
        getRootWidget().findChild(SCROLL_VIEW).setVisible(true);
      }
    }
    else
    {
      LogFacade.info("root is null");
    }
  }
  
  /**
   * Rebuilds the web-user-info section as one key/value row per entry, between the title and info
   * labels. Row positions are truncated to int. With padding 19.2 and 153.6-high rows, y starts at
   * 172, the rows sit at 191 and 363, and the info label at 535.2. The container becomes 919 high
   * when the info label is 384 high. An empty list leaves the container with no children and a
   * height of 1.
   */
  private void populateWebUserInfo(List<ValuePair<String, String>> entries)
  {
    WidgetFactory factory = getFactory();
    Widget root = getRootWidget();
    if (root != null)
    {
      ContainerWidget webUserInfoContainer = (ContainerWidget)root.findChild(CONTAINER_WEB_USER_INFO);
      TextWidget titleLabel = (TextWidget)root.findChild(UpdateProfileComponent.LABEL_WEB_USER_INFO_TITLE);
      TextWidget infoLabel = (TextWidget)root.findChild(UpdateProfileComponent.LABEL_WEB_USER_INFO_INFO);
      // The title and info labels are found before this call, so they can be re-added after the
      // old rows are removed.
      webUserInfoContainer.removeAllChildren();
      
      int height = 0;
      int y;
      if (entries.size() > 0)
      {
        webUserInfoContainer.addChild(titleLabel);
        
        double position = 0.0D + (this.padding + titleLabel.getHeight());
        y = (int)position;
        for (ValuePair<String, String> entry : entries)
        {
          double rowPosition = y + this.padding;
          int rowY = (int)rowPosition;
          
          // Key in the left 30% of the row, value from 34% with 48% width, both a title row high.
          TextWidget keyLabel = createLabel(factory, webUserInfoContainer, -1, new WidgetRect(this.titleBounds.x, rowY, 0.3D * this.titleBounds.width, this.titleBounds.height));
          
          keyLabel.setHorizontalAlignment(Alignment.ALIGN_LEFT);
          keyLabel.setText(entry.first);
          TextWidget valueLabel = createLabel(factory, webUserInfoContainer, -1, new WidgetRect(this.titleBounds.x + this.titleBounds.width * 0.34D, rowY, this.titleBounds.width * 0.48D, this.titleBounds.height));
          
          valueLabel.setText(entry.second);
          
          rowPosition = rowY + keyLabel.getHeight();
          y = (int)rowPosition;
        }
        webUserInfoContainer.addChild(infoLabel);
        infoLabel.setPosition(infoLabel.getX(), y + this.padding);
        int contentHeight = (int)(y + (this.padding + infoLabel.getHeight()));
        height = contentHeight;
      }
      webUserInfoContainer.setHeight(height > 0 ? height : 1.0D);
      
      ScrollPanelWidget scrollPanel = (ScrollPanelWidget)root.findChild(SCROLL_VIEW);
      scrollPanel.relayout();
      // Read after relayout, for use by onScrolled.
      this.webUserInfoBottom = webUserInfoContainer.getBottom();
    }
    else
    {
      LogFacade.info("root is null");
    }
  }
  
  @Override
  public void onPropertyUpdated(String name, final Object value)
  {
    super.onPropertyUpdated(name, value);
    final Widget root = getRootWidget();
    if (("property_is_guest_account".equals(name)) && ((value instanceof Boolean)))
    {
      // Each run of applyState only posts to the handler, so applyAccountState always runs from the
      // handler queue. It runs twice: once posted right away and once posted after the 50 ms
      // delay.
      final Runnable applyState = new Runnable()
      {
        public void run()
        {
          UserProfileScreen.this.getContext().getHandler().post(new Runnable()
          {
            public void run()
            {
              Boolean isGuest = (Boolean)value;
              
              UserProfileScreen.this.applyAccountState(isGuest.booleanValue());
            }
          });
        }
      };
      // apply now and once more shortly after, once the layout has settled
      applyState.run();
      getContext().getHandler().postDelayed(this, applyState, 50L);
    }
    else
    {
      if (("property_web_user_info".equals(name)) && ((value instanceof List)))
      {
        getContext().getHandler().post(new Runnable()
        {
          public void run()
          {
            // Only the List type is checked. The elements are assumed to be ValuePair entries of two
            // strings.
            List<ValuePair<String, String>> entries = (List)value;
            UserProfileScreen.this.populateWebUserInfo(entries);
          }
        });
      }
      else if (("property_scrollview_visibility".equals(name)) && ((value instanceof Boolean)) && (root != null))
      {
        // The scroll view is looked up now, and the posted task only changes its visibility.
        final Widget scrollView = root.findChild(SCROLL_VIEW);
        if (scrollView != null) {
          getContext().getHandler().post(new Runnable()
          {
            public void run()
            {
              scrollView.setVisible(((Boolean)value).booleanValue());
            }
          });
        }
      }
      else if (("property_booster_active".equals(name)) && ((value instanceof Boolean)) && (root != null))
      {
        final IImageViewWidget levelStar = (IImageViewWidget)root.findChild(IMAGE_LEVEL_STAR);
        final ProgressWidget xpProgress = (ProgressWidget)root.findChild(UpdateProfileComponent.VALUESELECTOR_XP_PROGRESS);
        final Widget levelInfoContainer = root.findChild(CONTAINER_LEVEL_INFO);
        final Widget levelTitleLabel = root.findChild(UpdateProfileComponent.LABEL_LEVEL_TITLE);
        final Boolean boosterActive = (Boolean)value;
        // The booster update is skipped unless all four widgets exist.
        if ((levelStar != null) && (xpProgress != null) && (levelInfoContainer != null) && (levelTitleLabel != null)) {
          getContext().getHandler().post(new Runnable()
          {
            public void run()
            {
              // The new image is loaded at the star's current size, and updateLevelBadge then
              // rescales it.
              levelStar.loadImage(boosterActive.booleanValue() ? "profile_boosted_xp_icon" : "profile_star", levelStar.getSize());
              
              UserProfileScreen.this.updateLevelBadge(levelStar, boosterActive, levelInfoContainer, levelTitleLabel);
              
              // The XP ring turns orange while the booster is active and back to blue-green
              // otherwise.
              CellStyles.applyStyle(xpProgress, boosterActive.booleanValue() ? CellStyles.BarColor.ORANGE : CellStyles.BarColor.BLUE_GREEN);
            }
          });
        }
      }
      else
      {
        if (("property_link_handler".equals(name)) && ((value instanceof ValueConsumer)) && (root != null))
        {
          // Only a guest area built in createView has this label, so the handler is set only then.
          TextTags loginLabel = (TextTags)root.findChild(UpdateProfileComponent.LABEL_UPGRADE_AREA_LOGIN);
          if (loginLabel != null) {
            loginLabel.setLinkHandler((ValueConsumer)value);
          }
        }
      }
    }
  }
  
  /**
   * Sizes the star to half the container height, or 80% of that when boosted. It keeps its current
   * aspect ratio from width over height. The star is placed one eighth of the 70% ring-background
   * height below the title. For a 595.2 box, the star is 297.6 high, or 238.08 boosted, and the
   * boosted star moves down a further 35.712.
   */
  private void updateLevelBadge(IImageViewWidget star, Boolean boosted, Widget container, Widget titleLabel)
  {
    double scale;
    if (boosted.booleanValue()) {
      scale = 0.8D;
    } else {
      scale = 1.0D;
    }
    // The ratio comes from the star's current size, so repeated calls keep the same shape.
    double value = star.getWidth() / star.getHeight();
    double height = container.getHeight();
    double starHeight = height * 0.5D;
    star.setSize(value * starHeight * scale, starHeight * scale);
    height = container.getHeight() * 0.7D;
    value = titleLabel.getBottom() + container.getHeight() * 0.02D + height / 8.0D;
    star.setY(boosted.booleanValue() ? value + star.getHeight() * 0.15D : value);
    star.alignTo(container.getWidth() / 2.0D, 0.0D, 3);
  }
  
  /**
   * The three update properties fade their info box in or out over 0.2 seconds when the box
   * exists. BUTTON_LOGOUT re-centres the nickname, alone or together with the logout button, on
   * the profile image's vertical centre. Nothing runs before the root exists.
   */
  @Override
  public void onBooleanProperty(ControllerFacade controller, int propertyId, boolean value)
  {
    Widget root = getRootWidget();
    if (root == null) {
      return;
    }
    if ((propertyId == UpdateProfileComponent.LABEL_UPDATE_MAIL) && (root.findChild(CONTAINER_UPDATE_MAIL) != null))
    {
      if (value) {
        root.findChild(CONTAINER_UPDATE_MAIL).fadeIn(0.2F, null);
      } else {
        root.findChild(CONTAINER_UPDATE_MAIL).fadeOut(0.2F, null);
      }
    }
    else if ((propertyId == UpdateProfileComponent.LABEL_UPDATE_SUCCESS) && (root.findChild(CONTAINER_UPDATE_SUCCESS) != null))
    {
      if (value) {
        root.findChild(CONTAINER_UPDATE_SUCCESS).fadeIn(0.2F, null);
      } else {
        root.findChild(CONTAINER_UPDATE_SUCCESS).fadeOut(0.2F, null);
      }
    }
    else if ((propertyId == UpdateProfileComponent.LABEL_UPDATE_FAILURE) && (root.findChild(CONTAINER_UPDATE_FAILED) != null))
    {
      if (value) {
        root.findChild(CONTAINER_UPDATE_FAILED).fadeIn(0.2F, null);
      } else {
        root.findChild(CONTAINER_UPDATE_FAILED).fadeOut(0.2F, null);
      }
    }
    else if (propertyId == UpdateProfileComponent.BUTTON_LOGOUT)
    {
      Widget nicknameLabel = root.findChild(UpdateProfileComponent.LABEL_NICKNAME);
      Widget logoutButton = root.findChild(UpdateProfileComponent.BUTTON_LOGOUT);
      Widget profileImage = root.findChild(IMAGE_PROFILE);
      
      if ((nicknameLabel != null) && (logoutButton != null) && (profileImage != null))
      {
        double centerY = profileImage.getY() + profileImage.getHeight() / 2.0D;
        double nicknameY;
        // Without the logout button, only the nickname is centred, and the button stays where it
        // was.
        if (!value)
        {
          nicknameY = centerY - nicknameLabel.getHeight() * 0.5D;
          nicknameLabel.setY(nicknameY);
        }
        else
        {
          // The nickname, padding and button are centred as one block. With centre 297.6, a 115.2
          // label, 19.2 padding and a 100 button, the nickname goes to 180.4 and the button to
          // 314.8.
          nicknameY = centerY - (nicknameLabel.getHeight() + this.padding + logoutButton.getHeight()) * 0.5D;
          nicknameLabel.setY(nicknameY);
          logoutButton.setY(nicknameLabel.getBottom() + this.padding);
        }
      }
    }
  }
  
  @Override
  public void onStringProperty(ControllerFacade controller, int propertyId, String value)
  {
    // After the superclass handling, the level and VIP title ids re-centre their title with its
    // info icon. Other ids change nothing more here.
    super.onStringProperty(controller, propertyId, value);
    Widget root = getRootWidget();
    if (root == null) {
      return;
    }
    if (propertyId == UpdateProfileComponent.LABEL_LEVEL_TITLE)
    {
      ContainerWidget container = (ContainerWidget)root.findChild(CONTAINER_LEVEL_INFO);
      TextWidget titleLabel = (TextWidget)root.findChild(UpdateProfileComponent.LABEL_LEVEL_TITLE);
      
      IImageViewWidget icon = (IImageViewWidget)root.findChild(IMAGE_LEVEL_INFO);
      alignTitleWithIcon(container, titleLabel, icon);
    }
    else if (propertyId == UpdateProfileComponent.LABEL_VIP_TITLE)
    {
      ContainerWidget container = (ContainerWidget)root.findChild(CONTAINER_VIP_INFO);
      TextWidget titleLabel = (TextWidget)root.findChild(UpdateProfileComponent.LABEL_VIP_TITLE);
      
      IImageViewWidget icon = (IImageViewWidget)root.findChild(IMAGE_VIP_INFO);
      
      alignTitleWithIcon(container, titleLabel, icon);
    }
  }
  
  /**
   * Worked example: offset 100 with webUserInfoBottom 400 gives a fraction of 0.25. The top alpha
   * becomes 0.5, and the bottom alpha becomes 1.5, clamped to 1.
   */
  @Override
  public void onScrolled(ScrollPanelWidget panel, double offsetX, double offsetY)
  {
    if ((this.topBlendLayer != null) && (this.bottomBlendLayer != null))
    {
      // fade the top/bottom blend layers depending on the scroll position
      float scrollFraction = (float)(offsetY / this.webUserInfoBottom);
      this.topBlendLayer.setAlpha(MathUtils.clampFloat(scrollFraction * 2.0F, 0.0F, 1.0F));
      this.bottomBlendLayer.setAlpha(MathUtils.clampFloat((1.0F - scrollFraction) * 2.0F, 0.0F, 1.0F));
    }
  }
  
  @Override
  public void onScrollStateChanged(ScrollPanelWidget panel, ScrollListener.ScrollState state) {}
  
  /**
   * Unregisters the scroll listener and drops both blend layers before the superclass detaches. A
   * later onScrolled call then finds null layers and does nothing.
   */
  @Override
  public void onDetach()
  {
    Widget root = getRootWidget();
    if (root != null)
    {
      Widget scrollView = root.findChild(SCROLL_VIEW);
      if ((scrollView instanceof ScrollPanelWidget)) {
        ((ScrollPanelWidget)scrollView).removeScrollListener(this);
      }
    }
    this.topBlendLayer = null;
    this.bottomBlendLayer = null;
    super.onDetach();
  }
}
