/*
 * Builds the consent step of registration and then keeps it in step with controller properties.
 * createView lays out a newsletter box, a marketing box and a reward box inside an inset content
 * container, with the marketing and reward boxes stacked at the same y. It also adds a register
 * button with a consent label under it, and gives key widgets the static ids. onPropertyUpdated
 * and onStringProperty later look those widgets up by id from getRootView() and post their changes
 * to the UI executor. Radio choices are drawn by toggling fill images, and the marketing radio
 * group's highlight is created in createView, so the validation callbacks assume createView ran
 * first.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import resources.R;

/**
 * Registration view that collects the GTC/DPP, newsletter and marketing consents.
 */
public class MarketingConsentView extends ViewBuilderHelper implements ValidationListener {
  /**
   * Fractions of mainHeight where the bottom divider is drawn; the upgrade value is used for guest
   * users. With mainHeight 600 the divider sits at 507.6 for an upgrade and 409.8 otherwise.
   */
  private static final float REGISTER_GRADIENT_Y_PERCENTAGE = 0.683F;
  private static final float UPGRADE_GRADIENT_Y_PERCENTAGE = 0.846F;

  /**
   * Ids shared by every instance, assigned once when the class is initialised; the layer and fill
   * ids are how onPropertyUpdated finds the boxes and radio fills again after layout.
   */
  private static int newsletterLayerId = IdGenerator.nextId();
  private static int marketingLayerId = IdGenerator.nextId();
  private static int rewardLayerId = IdGenerator.nextId();
  private static int marketingAcceptFillId = IdGenerator.nextId();
  private static int marketingDeclineFillId = IdGenerator.nextId();
  private static int newsletterAcceptFillId = IdGenerator.nextId();
  private static int newsletterDeclineFillId = IdGenerator.nextId();

  /** The container width. */
  private double containerWidth;

  /** The container height. */
  private double containerHeight;

  /**
   * Size of the content sub-container, kept as fields because onPropertyUpdated repositions the
   * register button and consent label with them after createView has returned.
   */
  private double contentWidth;
  private double contentHeight;

  /** The root widget. */
  private ContainerWidget rootContainer;

  /** Listener for links in label. */
  private ValueConsumer<String> linkListener;

  /** Highlighting for the marketing profiling radio group. */
  private FormWidgets.HighlightRegistry radioGroupController;

  /** Upgrade flow indicator, changes the color of the benefit label. */
  private boolean upgradeFlow = false;

  @Override
  public Widget createView(Object parent, ControllerFacade controller, StateBase state, AnimationSink sink,
      WidgetRect personalDataRect) {
    WidgetFactory f = getWidgetFactory();

    // create root container
    rootContainer = f.createRootContainer(parent);
    containerWidth = rootContainer.getWidth();
    containerHeight = rootContainer.getHeight();

    // content bounds of the registration screen
    LayoutMetrics contentBounds = RegisterFormScreen.getContentBounds();

    // create a second content container
    double mainHeight = containerHeight - contentBounds.bottom;
    // A guest user with register data is treated as an upgrade and gets the lower divider
    // position; with no register data, or a non-guest, the registration position is used.
    if (((UserFunController) getApplication().getComponents().get(UserFunController.COMPONENT_KEY))
        .getRegisterData() != null
        && ((UserFunController) getApplication().getComponents().get(UserFunController.COMPONENT_KEY))
            .getRegisterData().isGuestUser()) {
      // Upgrade
      RegisterFormScreen
          .addBottomDivider(getWidgetFactory(), containerWidth, containerHeight,
              rootContainer, (float) (mainHeight * UPGRADE_GRADIENT_Y_PERCENTAGE));
    } else {
      RegisterFormScreen
          .addBottomDivider(getWidgetFactory(), containerWidth, containerHeight,
              rootContainer, (float) (mainHeight * REGISTER_GRADIENT_Y_PERCENTAGE));
    }

    // Content container spans the root width minus the left and right insets and the height above
    // the bottom inset, and is placed at the left inset with y 0.
    ContainerWidget subContainer =
        f.createContainer(containerWidth - (contentBounds.left
            + contentBounds.right), mainHeight);
    rootContainer.addChild(subContainer);
    subContainer.setPosition(contentBounds.left, 0);

    // define local member variables for convenience.
    contentWidth = subContainer.getWidth();
    contentHeight = subContainer.getHeight();

    // Vertical gap of 2% of the content height, e.g. 10 for a content height of 500, used under
    // the register button and after the newsletter box.
    double padding = contentHeight * 0.02;

    // register button
    ButtonApi registerButton = f.createButton();
    subContainer.addChild(registerButton);
    registerButton.setId(ProfilingConsentComponent.BUTTON_REGISTER);
    CellStyles.applyButtonStyle(registerButton, 11);
    registerButton.setWidth(containerWidth * 0.3);
    // Anchored at the horizontal centre, 94% down the content height; onPropertyUpdated moves it
    // to 77% when isUpgrade is false.
    registerButton.setAnchoredPosition(contentWidth / 2, contentHeight
        * 0.94, 35);

    // GTC / DPP consent label
    TextTags consentLabel = f.createTaggedLabel();
    subContainer.addChild(consentLabel);
    consentLabel.setSize(contentWidth, contentHeight * 0.216);
    // The consent label goes one padding under the register button, so the button must be
    // positioned first.
    consentLabel.setY(registerButton.getBottom() + padding);
    consentLabel.refreshLayout();
    consentLabel.setId(ProfilingConsentComponent.LABEL_GTC_DPP_CONSENT);
    consentLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    consentLabel.refreshLayout();
    consentLabel.setLinkColor(CellStyles.getTextColor(CellStyles.TextRole.LINK), true);
    consentLabel.setMaxLines(3);
    CellStyles.applyFont(consentLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
    // Link taps are forwarded through the linkListener field at tap time, so a handler delivered
    // later via linkHandler still works and a null handler just drops the tap.
    consentLabel.setLinkListener(new ValueConsumer<String>() {
      @Override
      public void accept(String value) {
        if (linkListener != null) {
          linkListener.accept(value);
        }
      }
    });

    // Newsletter box first; its bottom plus padding is where the next boxes start, e.g. bottom 160
    // and padding 10 give 170.
    double currentBottom =
        layoutNewsletterSection(subContainer, f) + padding;

    // Marketing and reward boxes are both placed at currentBottom and overlap;
    // isMarketingProgilingSet shows one and hides the other.
    layoutMarketingSection(subContainer, f, currentBottom);
    layoutRewardSection(subContainer, f, currentBottom);

    // Highlight for the marketing radio group, as wide as the content and 15% of the root height
    // tall, at 85% of the content height; the validation callbacks use this field, so it is null
    // until createView has run.
    radioGroupController = new FormWidgets.HighlightRegistry();
    radioGroupController.addHighlight(ProfilingConsentComponent.RADIO_GROUP_MARKETING_PROFILING,
        f, marketingLayerId, rootContainer, subContainer,
        WidgetRect.newBuilder().inflate(contentWidth, containerHeight * 0.15).yAt(
            contentHeight * 0.85).build());

    return rootContainer;
  }

  /**
   * Lays out the newsletter box with a background, a picture at the right, a description label and
   * an accept/decline radio pair, and returns the box's bottom edge for placing what follows.
   * Sizes are fractions of the box height, which is 32% of the content height.
   */
  private double layoutNewsletterSection(ContainerWidget parent, WidgetFactory factory) {
    ContainerWidget newsletterBox = factory.createContainer(contentWidth, contentHeight * 0.32);
    parent.addChild(newsletterBox);
    newsletterBox.setId(newsletterLayerId);
    double calcWidth = newsletterBox.getWidth();
    double calcHeight = newsletterBox.getHeight();

    IImageViewWidget bgImageView = factory.createImageView("generic_light_box_bg");
    newsletterBox.addChild(bgImageView);
    bgImageView.setFrame(new WidgetRect(0, 0, calcWidth, calcHeight));
    bgImageView.setContentMode(2);

    IImageViewWidget imageView = factory.createImageView("newsletter_treasure");
    newsletterBox.addChild(imageView);
    // The picture is 1.3 box heights square and starts 1.2 heights left of the right edge, so it
    // overhangs the box by 0.1 of a height, e.g. 52 wide from right minus 48 for a height of 40.
    imageView.setSize(calcHeight * 1.3, calcHeight * 1.3);
    imageView.setX(bgImageView.getRight() - calcHeight * 1.2);
    imageView.centerVertically();

    // label
    TextTags newsletterLabel = factory.createTaggedLabel();
    newsletterBox.addChild(newsletterLabel);
    newsletterLabel.setId(ProfilingConsentComponent.LABEL_NEWSLETTER_CONSENT_DESC);
    double labelX = calcWidth * 0.03;
    // The description's width leaves out the 1.2 box heights taken by the picture; its top is at
    // 8% and its height is 35% of the box height.
    newsletterLabel.setFrame(new WidgetRect(labelX, calcHeight * 0.08, calcWidth -
        calcHeight * 1.2, calcHeight * 0.35));
    newsletterLabel.setLinkColor(CellStyles.getTextColor(CellStyles.TextRole.LINK), true);
    CellStyles.applyFont(newsletterLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
    newsletterLabel.setLinkListener(new ValueConsumer<String>() {
      public void accept(String value) {
        if (linkListener != null) {
          linkListener.accept(value);
        }
      }
    });

    // add radio buttons
    IImageViewWidget radio = factory.createImageView("radiobtn_empty");
    newsletterBox.addChild(radio);
    radio.setSize(calcHeight * 0.26, calcHeight * 0.26);
    radio.setX(labelX);
    // Radios sit 2% of the box height below the description label.
    radio.setY(newsletterLabel.getBottom() + calcHeight * 0.02);

    IImageViewWidget fill = factory.createImageView("radiobtn_fill");
    newsletterBox.addChild(fill);
    // This accept fill is left visible, so the newsletter starts with accept selected; the decline
    // fill below starts hidden.
    fill.setId(newsletterAcceptFillId);
    fill.setSize(calcHeight * 0.18, calcHeight * 0.18);
    // The fill is 0.18 of the box height, centred on the 0.26 radio, leaving a ring of 0.04 on
    // each side.
    fill.setX(radio.getCenterX() - fill.getWidth() / 2);
    fill.setY(radio.getCenterY() - fill.getHeight() / 2);

    TextWidget label = factory.createLabel();
    newsletterBox.addChild(label);
    label.setId(ProfilingConsentComponent.LABEL_RADIO_NEWSLETTER_ACCEPT);
    label.setSize(calcWidth * 0.3, radio.getHeight());
    label.setX(radio.getRight() + calcWidth * 0.02);
    label.setY(radio.getCenterY() - label.getHeight() / 2);
    label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    CellStyles.applyFont(label, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);

    ButtonApi button = factory.createButton();
    newsletterBox.addChild(button);
    button.setId(ProfilingConsentComponent.BUTTON_NEWSLETTER_ACCEPT);
    // The button covers the radio and its label, from the radio's left to the label's right, so a
    // tap on either reaches it.
    button.setSize(label.getRight() - radio.getX(), radio.getHeight());
    button.setX(radio.getX());
    button.setY(radio.getY());
    CellStyles.applyButtonStyle(button, 3);

    IImageViewWidget radio2 = factory.createImageView("radiobtn_empty");
    newsletterBox.addChild(radio2);
    radio2.setSize(calcHeight * 0.26, calcHeight * 0.26);
    // The decline radio starts one labelX gap after the accept label's right edge.
    radio2.setX(label.getRight() + labelX);
    radio2.setY(newsletterLabel.getBottom() + calcHeight * 0.02);

    IImageViewWidget fill2 = factory.createImageView("radiobtn_fill");
    newsletterBox.addChild(fill2);
    fill2.setId(newsletterDeclineFillId);
    fill2.setSize(calcHeight * 0.18, calcHeight * 0.18);
    fill2.setX(radio2.getCenterX() - fill2.getWidth() / 2);
    fill2.setY(radio2.getCenterY() - fill2.getHeight() / 2);
    fill2.setVisible(false);

    TextWidget label2 = factory.createLabel();
    newsletterBox.addChild(label2);
    label2.setId(ProfilingConsentComponent.LABEL_RADIO_NEWSLETTER_DECLINE);
    label2.setSize(calcWidth * 0.3, radio2.getHeight());
    label2.setX(radio2.getRight() + calcWidth * 0.02);
    label2.setY(radio2.getCenterY() - label2.getHeight() / 2);
    label2.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    CellStyles.applyFont(label2, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);

    ButtonApi button2 = factory.createButton();
    newsletterBox.addChild(button2);
    button2.setId(ProfilingConsentComponent.BUTTON_NEWSLETTER_DECLINE);
    button2.setSize(label2.getRight() - radio2.getX(), radio2.getHeight());
    button2.setX(radio2.getX());
    button2.setY(radio2.getY());
    CellStyles.applyButtonStyle(button2, 3);

    // This bottom becomes currentBottom in createView once padding is added.
    return newsletterBox.getBottom();
  }

  /**
   * Same layout as the newsletter box but moved down to currentBottom, with a coin picture, both
   * fills hidden so neither choice starts selected, and a reward label under the radios.
   */
  private void layoutMarketingSection(ContainerWidget parent, WidgetFactory factory,
      double currentBottom) {
    ContainerWidget marketingBox = factory.createContainer(contentWidth, contentHeight * 0.32);
    parent.addChild(marketingBox);
    marketingBox.setId(marketingLayerId);
    marketingBox.setY(currentBottom);
    double calcWidth = marketingBox.getWidth();
    double calcHeight = marketingBox.getHeight();

    IImageViewWidget bgImageView = factory.createImageView("generic_light_box_bg");
    marketingBox.addChild(bgImageView);
    bgImageView.setFrame(new WidgetRect(0, 0, calcWidth, calcHeight));
    bgImageView.setContentMode(2);

    IImageViewWidget imageView = factory.createImageView("mark_prof_coinstack");
    marketingBox.addChild(imageView);
    imageView.setSize(calcHeight * 1.3, calcHeight * 1.3);
    imageView.setX(bgImageView.getRight() - calcHeight * 1.2);
    imageView.centerVertically();

    // label
    TextTags newsletterLabel = factory.createTaggedLabel();
    marketingBox.addChild(newsletterLabel);
    newsletterLabel.setId(ProfilingConsentComponent.LABEL_MARKETING_CONSENT_DESC);
    double labelX = calcWidth * 0.03;
    newsletterLabel.setFrame(new WidgetRect(labelX, calcHeight * 0.08, calcWidth -
        calcHeight * 1.2, calcHeight * 0.35));
    newsletterLabel.setLinkColor(CellStyles.getTextColor(CellStyles.TextRole.LINK), true);
    CellStyles.applyFont(newsletterLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
    newsletterLabel.setLinkListener(new ValueConsumer<String>() {
      public void accept(String value) {
        if (linkListener != null) {
          linkListener.accept(value);
        }
      }
    });

    // add radio buttons
    IImageViewWidget radio = factory.createImageView("radiobtn_empty");
    marketingBox.addChild(radio);
    radio.setSize(calcHeight * 0.26, calcHeight * 0.26);
    radio.setX(labelX);
    radio.setY(newsletterLabel.getBottom() + calcHeight * 0.02);

    IImageViewWidget fill = factory.createImageView("radiobtn_fill");
    marketingBox.addChild(fill);
    fill.setId(marketingAcceptFillId);
    fill.setSize(calcHeight * 0.18, calcHeight * 0.18);
    fill.setX(radio.getCenterX() - fill.getWidth() / 2);
    fill.setY(radio.getCenterY() - fill.getHeight() / 2);
    // Unlike the newsletter accept fill this starts hidden; marketingAcceptClicked and
    // marketingDeclineClicked treat both-hidden as a state to select from.
    fill.setVisible(false);

    TextWidget label = factory.createLabel();
    marketingBox.addChild(label);
    label.setId(ProfilingConsentComponent.LABEL_RADIO_MARKETING_ACCEPT);
    label.setSize(calcWidth * 0.3, radio.getHeight());
    label.setX(radio.getRight() + calcWidth * 0.02);
    label.setY(radio.getCenterY() - label.getHeight() / 2);
    label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    CellStyles.applyFont(label, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);

    ButtonApi button = factory.createButton();
    marketingBox.addChild(button);
    button.setId(ProfilingConsentComponent.BUTTON_MARKETING_ACCEPT);
    button.setSize(label.getRight() - radio.getX(), radio.getHeight());
    button.setX(radio.getX());
    button.setY(radio.getY());
    CellStyles.applyButtonStyle(button, 3);

    IImageViewWidget radio2 = factory.createImageView("radiobtn_empty");
    marketingBox.addChild(radio2);
    radio2.setSize(calcHeight * 0.26, calcHeight * 0.26);
    radio2.setX(label.getRight() + labelX);
    radio2.setY(newsletterLabel.getBottom() + calcHeight * 0.02);

    IImageViewWidget fill2 = factory.createImageView("radiobtn_fill");
    marketingBox.addChild(fill2);
    fill2.setId(marketingDeclineFillId);
    fill2.setSize(calcHeight * 0.18, calcHeight * 0.18);
    fill2.setX(radio2.getCenterX() - fill2.getWidth() / 2);
    fill2.setY(radio2.getCenterY() - fill2.getHeight() / 2);
    fill2.setVisible(false);

    TextWidget label2 = factory.createLabel();
    marketingBox.addChild(label2);
    label2.setId(ProfilingConsentComponent.LABEL_RADIO_MARKETING_DECLINE);
    label2.setSize(calcWidth * 0.3, radio2.getHeight());
    label2.setX(radio2.getRight() + calcWidth * 0.02);
    label2.setY(radio2.getCenterY() - label2.getHeight() / 2);
    label2.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    CellStyles.applyFont(label2, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);

    ButtonApi button2 = factory.createButton();
    marketingBox.addChild(button2);
    button2.setId(ProfilingConsentComponent.BUTTON_MARKETING_DECLINE);
    button2.setSize(label2.getRight() - radio2.getX(), radio2.getHeight());
    button2.setX(radio2.getX());
    button2.setY(radio2.getY());
    CellStyles.applyButtonStyle(button2, 3);

    // reward label
    TextTags rewardLabel = getWidgetFactory().createTaggedLabel();
    marketingBox.addChild(rewardLabel);
    rewardLabel.setId(ProfilingConsentComponent.LABEL_REWARD);
    rewardLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    CellStyles.applyFont(rewardLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
    rewardLabel.setHeight(radio.getHeight());
    rewardLabel.setX(labelX);
    rewardLabel.setY(radio.getBottom() + calcHeight * 0.02);
    rewardLabel.setWidth(marketingBox.getWidth());
  }

  /**
   * Builds the reward box at the same y as the marketing box, with an inset background, a picture
   * anchored near the left and a large benefit label. Its visibility is switched against the
   * marketing box by isMarketingProgilingSet.
   */
  private void layoutRewardSection(ContainerWidget parent, WidgetFactory factory,
      double currentBottom) {
    ContainerWidget rewardBox = factory.createContainer(contentWidth, contentHeight * 0.32);
    parent.addChild(rewardBox);
    rewardBox.setId(rewardLayerId);
    rewardBox.setY(currentBottom);
    double calcWidth = rewardBox.getWidth();
    double calcHeight = rewardBox.getHeight();

    IImageViewWidget bgImageView = factory.createImageView("generic_light_box_bg");
    rewardBox.addChild(bgImageView);
    // Background inset to 15%–98% of the width and 21%–79% of the height.
    bgImageView.setFrame(new WidgetRect(calcWidth * 0.15, calcHeight * 0.21, calcWidth * 0.83, calcHeight * 0.58));
    bgImageView.setContentMode(2);

    IImageViewWidget imageView = factory.createImageView("account_advantage_freespins");
    rewardBox.addChild(imageView);
    imageView.setSize(calcWidth * 0.32, calcHeight);
    imageView.setAnchoredPosition(calcWidth * 0.13, calcHeight / 2, 35);

    // reward label
    TextTags rewardLabel = factory.createTaggedLabel();
    rewardBox.addChild(rewardLabel);
    rewardLabel.setId(ProfilingConsentComponent.LABEL_BENEFIT_FREESPINS);
    // Label spans 25%–95.5% of the width and 27%–73% of the height, inside the background.
    rewardLabel.setFrame(new WidgetRect(calcWidth * 0.25, calcHeight * 0.27, calcWidth * 0.705, calcHeight
        * 0.46));
    CellStyles.applyFont(rewardLabel, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
    rewardLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    AdvantageHelper.applyDefaultColors(rewardLabel);
    if (upgradeFlow) {
      rewardLabel.setTextColor(-R.anim.abc_fade_in);
    }
  }


  /**
   * Nothing happens until a root view exists, and each key acts only when its value has the
   * expected type. Widgets are looked up on the calling thread and changed in a Runnable on the UI
   * executor.
   */
  @Override
  public void onPropertyUpdated(String key, final Object value) {
    super.onPropertyUpdated(key, value);
    final Widget root = getRootView();
    if (root == null) {
      return;
    }
    // On upgrade the GTC/DPP label is hidden. Otherwise it is shown, the register button moves up
    // to 77% of the content height, and the label goes 3% of that height under it. For a content
    // height of 500 the button is anchored at 385 and the label sits 15 below its bottom.
    if (key.equals("isUpgrade") && value instanceof Boolean) {
      final boolean upgrade = (Boolean) value;
      final TextTags label =
          (TextTags) getRootView()
              .findById(
                  ProfilingConsentComponent.LABEL_GTC_DPP_CONSENT);
      final ButtonApi button =
          (ButtonApi) getRootView().findById(ProfilingConsentComponent.BUTTON_REGISTER);
      getApplication().getUiExecutor().execute(new Runnable() {
        public void run() {
          if (label != null && button != null) {
            label.setVisible(!upgrade);
            if (!upgrade) {
              // move the register button up and keep the label below it
              button.setAnchoredPosition(contentWidth / 2, contentHeight * 0.77, 35);
              label.setY(button.getBottom() + contentHeight * 0.03);
            }
          }
        }
      });
    } else if (key.equals("isMarketingProgilingSet")
        && value instanceof Boolean) {
      final boolean checked = (Boolean) value;
      // True shows the reward box and hides the marketing box, false the reverse; both must be
      // found or nothing changes.
      final ContainerWidget rewardLayer = (ContainerWidget) root.findById(rewardLayerId);
      final ContainerWidget marketingLayer = (ContainerWidget) root.findById(marketingLayerId);
      if (rewardLayer != null && marketingLayer != null) {
        getApplication().getUiExecutor().execute(new Runnable() {
          public void run() {
            marketingLayer.setVisible(!checked);
            rewardLayer.setVisible(checked);
          }
        });
      }
    } else if ("linkHandler".equals(key)
        && value instanceof ValueConsumer) {
      // Stored for the label link listeners, which read it at tap time; onDetach clears it.
      linkListener = (ValueConsumer<String>) value;
    } else if ("newsletterAcceptClicked".equals(key)
        && value instanceof Boolean) {
      final IImageViewWidget accept =
          (IImageViewWidget) root.findById(newsletterAcceptFillId);
      final IImageViewWidget decline =
          (IImageViewWidget) root.findById(newsletterDeclineFillId);
      if (accept != null && decline != null) {
        getApplication().getUiExecutor().execute(new Runnable() {
          public void run() {
            // Flips only while decline is showing, so a repeated accept tap changes nothing; the
            // Boolean value itself is not used.
            if (decline.isVisible()) {
              decline.setVisible(false);
              accept.setVisible(true);
            }
          }
        });
      }
    } else if ("newsletterDeclineClicked".equals(key)
        && value instanceof Boolean) {
      final IImageViewWidget accept =
          (IImageViewWidget) root.findById(newsletterAcceptFillId);
      final IImageViewWidget decline =
          (IImageViewWidget) root.findById(newsletterDeclineFillId);
      if (accept != null && decline != null) {
        getApplication().getUiExecutor().execute(new Runnable() {
          public void run() {
            // Flips only while accept is showing, which is the newsletter's initial state.
            if (accept.isVisible()) {
              accept.setVisible(false);
              decline.setVisible(true);
            }
          }
        });
      }
    } else if ("marketingAcceptClicked".equals(key)
        && value instanceof Boolean) {
      final IImageViewWidget accept =
          (IImageViewWidget) root.findById(marketingAcceptFillId);
      final IImageViewWidget decline =
          (IImageViewWidget) root.findById(marketingDeclineFillId);
      final ButtonApi registerButton =
          (ButtonApi) root.findById(ProfilingConsentComponent.BUTTON_REGISTER);
      if (accept != null && decline != null && registerButton != null) {
        getApplication().getUiExecutor().execute(new Runnable() {
          public void run() {
            // Also selects accept when neither fill is visible, the initial marketing state.
            if (decline.isVisible() || (!accept.isVisible() && !decline.isVisible())) {
              decline.setVisible(false);
              accept.setVisible(true);
            }
          }
        });
      }
    } else if ("marketingDeclineClicked".equals(key)
        && value instanceof Boolean) {
      final IImageViewWidget accept =
          (IImageViewWidget) root.findById(marketingAcceptFillId);
      final IImageViewWidget decline =
          (IImageViewWidget) root.findById(marketingDeclineFillId);
      final ButtonApi registerButton =
          (ButtonApi) root.findById(ProfilingConsentComponent.BUTTON_REGISTER);
      if (accept != null && decline != null && registerButton != null) {
        getApplication().getUiExecutor().execute(new Runnable() {
          public void run() {
            // The second half of the condition covers the initial state where no marketing choice
            // has been made.
            if (accept.isVisible() || (!accept.isVisible() && !decline.isVisible())) {
              accept.setVisible(false);
              decline.setVisible(true);
            }
          }
        });
      }
    }
  }

  /**
   * Only these four ids are handled here. Each sets tagged text on the UI executor, and ids whose
   * widget is not found are ignored.
   */
  @Override
  public void onStringProperty(ControllerFacade controller, final int id, final String text) {
    super.onStringProperty(controller, id, text);
    // Property text that arrives before the view exists is dropped.
    final Widget root = getRootView();
    if (root == null) {
      return;
    }
    if (ProfilingConsentComponent.LABEL_GTC_DPP_CONSENT == id) {
      final TextTags label = (TextTags) root.findById(id);
      if (label != null) {
        getApplication().getUiExecutor().execute(new Runnable() {
          public void run() {
            label.setTaggedText(text);
          }
        });
      }
    } else if (ProfilingConsentComponent.LABEL_MARKETING_CONSENT_DESC == id
        || ProfilingConsentComponent.LABEL_NEWSLETTER_CONSENT_DESC == id) {
      final TextTags label = (TextTags) root.findById(id);
      if (label != null) {
        getApplication().getUiExecutor().execute(new Runnable() {
          public void run() {
            label.setTaggedText(text);
          }
        });
      }
    } else if (ProfilingConsentComponent.LABEL_REWARD == id) {
      final TextTags label = (TextTags) root.findById(id);
      if (label != null) {
        getApplication().getUiExecutor().execute(new Runnable() {
          public void run() {
            label.setTaggedText(text);
          }
        });
      }
    }
  }

  @Override
  public void onDetach() {
    // Clearing the handler first stops later link taps from reaching it, since the label listeners
    // read the field on each tap.
    linkListener = null;
    super.onDetach();
  }

  @Override
  public boolean onValidityChanged(boolean menuViaBack) {
    return false;
  }

  @Override
  public boolean onFieldInvalid(int layerId) {
    // Only the marketing profiling radio group is handled and true returned; any other layer id
    // gives false.
    if (layerId == ProfilingConsentComponent.RADIO_GROUP_MARKETING_PROFILING) {
      Widget root = getRootView();
      radioGroupController.removeHighlight(layerId, root);
      return true;
    }
    return false;
  }

  @Override
  public boolean onFieldValid(int layerId, String text) {
    // Passes the reported text to the highlight for the marketing profiling group; other ids give
    // false.
    if (layerId == ProfilingConsentComponent.RADIO_GROUP_MARKETING_PROFILING) {
      Widget root = getRootView();
      radioGroupController.updateHighlight(layerId, root, text);
      return true;
    }
    return false;
  }
}
