/*
 * Builds a level-up bonus popup: a full-screen particle animation, a popup animation fitted into
 * the container, and labels, a maxbet block, a glyph-font twists label and two buttons, each
 * placed as a fraction of the popup rectangle. createView also feeds frameSink a sequence that
 * reveals the texts and finally scales up and fades out the twists label. queueAction plays the
 * intro and loop, the outro or the particle launch for the keys it knows. The property callbacks
 * update the maxbet value and re-lay out its row. createView must run first, because the other
 * methods use the fields it sets.
 */
package unnamed;

import com.ixledor.gta.app.states.StateLevelUpBonus;
import com.rennonex.app.widgets.IImageViewWidget;

public class LevelUpBonusView extends ViewBuilderHelper {
  private static final boolean SHOW_BOUNDS = false;
  private EditableLabelWidget twistsLabel;
  /**
   * Popup animation, loaded in createView and driven by queueAction through its intro, loop and
   * outro.
   */
  private RangeAnimation animState;
  private CoinGlowParticles.CoinGlowView twistsController;
  /**
   * The value label and the row are kept as fields because property updates resize them after
   * creation.
   */
  private TextWidget maxbetValueLabel;
  private AnchoredWidget maxbetRow;

  @Override
  public Widget createView(Object parentObj, ControllerFacade c, StateBase state, AnimationSink frameSink, WidgetRect backgroundBounds) {
    // load resources
    animState = AnimationLoader.loadLevelUpAnimation(getStrings());
    // Particle animation shown by the full-screen widget and started by queueAction for
    // ANIM_TWISTS.
    twistsController = new CoinGlowParticles.CoinGlowView();

    // setup layout
    WidgetFactory f = getWidgetFactory();
    ContainerWidget container = f.createContainer(parentObj);
    // Popup rectangle computed from the container bounds and the animation's own width and height;
    // every text and button below is placed relative to it. Example used below: x 100, y 50, width
    // 800, height 461.
    WidgetRect popupBounds = WidgetRect.fitInside(container.getBounds(), animState.getWidth(), animState.getHeight());
    LabelWidget twistsAnim = f.createAnimation();
    container.add(twistsAnim);

    double screenWidth = f.getScreenWidth();
    double screenHeight = f.getScreenHeight();

    // twists animation covering the whole screen
    twistsAnim.setBounds(new WidgetRect(0, 0, screenWidth, screenHeight));
    twistsAnim.setKey(StateLevelUpBonus.ANIM_TWISTS);
    twistsAnim.setAnimation(twistsController);

    // popup animation
    LabelWidget popupAnim = f.createAnimation();
    container.add(popupAnim);
    popupAnim.setBounds(popupBounds);
    popupAnim.setKey(StateLevelUpBonus.ANIM_POPUP);
    popupAnim.setAnimation(animState);

    // texts
    TextWidget levelHeaderLbl = createHeaderLabel(f, CellStyles.TextColor.MESSAGEBOX_YELLOW.color, 0.048f);
    container.add(levelHeaderLbl);
    levelHeaderLbl.setKey(StateLevelUpBonus.LABEL_LEVEL_HEADER);
    // With the example popup this gives x 412, y about 119, width 176 and height about 23.
    levelHeaderLbl.setBounds(new WidgetRect(
            popupBounds.x + (popupBounds.width * 0.39),
            popupBounds.y + (popupBounds.height * 0.15),
            popupBounds.width * .22,
            0.05 * popupBounds.height));

    TextWidget levelValueLbl = createHeaderLabel(f, CellStyles.TextColor.MESSAGEBOX_YELLOW.color, 0.048f);
    container.add(levelValueLbl);
    levelValueLbl.setKey(StateLevelUpBonus.LABEL_LEVEL_VALUE);
    // The value sits directly under the header and reuses its x, width and height.
    levelValueLbl.setBounds(new WidgetRect(
            levelHeaderLbl.getX(),
            popupBounds.y + (popupBounds.height * 0.205),
            levelHeaderLbl.getWidth(),
            levelHeaderLbl.getHeight()));

    TextWidget bonusHeaderLbl = f.createTextWidget();
    container.add(bonusHeaderLbl);
    bonusHeaderLbl.setBounds(new WidgetRect(
            popupBounds.x + (popupBounds.width * 0.165),
            popupBounds.y + (popupBounds.height * 0.325),
            popupBounds.width * 0.668,
            popupBounds.height * .067));
    // The font size is 60 % of the label height, so it follows the popup's scale.
    bonusHeaderLbl.setFont(CellStyles.fontName(CellStyles.FontWeight.NORMAL), (float) (bonusHeaderLbl.getHeight() * 0.6f));
    bonusHeaderLbl.setKey(StateLevelUpBonus.LABEL_BONUS_HEADER);
    bonusHeaderLbl.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    bonusHeaderLbl.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    bonusHeaderLbl.setColor(0xFFFFFFFF);

    TextWidget wellDoneLbl = f.createTextWidget();
    container.add(wellDoneLbl);
    wellDoneLbl.setBounds(new WidgetRect(
            popupBounds.x + (popupBounds.width * 0.077),
            popupBounds.y + (popupBounds.height * 0.56),
            popupBounds.width * 0.841,
            popupBounds.height * 0.092));
    wellDoneLbl.setKey(StateLevelUpBonus.LABEL_WELL_DONE);
    wellDoneLbl.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    wellDoneLbl.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    wellDoneLbl.setColor(0xFFFFFFFF);
    wellDoneLbl.setFont(CellStyles.fontName(CellStyles.FontWeight.BOLD), (float) (popupBounds.height * 0.06f));

    // maxbet value area
    int padding = (int) (popupBounds.width * 0.10);
    // Whole pixels: the example popup gives a padding of 80 and a height of 55, making a 640 by 55
    // container at (180, 298).
    int height = (int) (popupBounds.height * 0.12);
    ContainerWidget maxbetContainer = f.createContainer(
            (int) (popupBounds.width - padding * 2),
            height);
    container.add(maxbetContainer);
    maxbetContainer.setPosition((int) (padding + popupBounds.x), (int) (popupBounds.y + popupBounds.height * 0.54));

    // 70 % of the container height, 38 in the example; the value row uses this band and the
    // description goes below it.
    int rowHeight = (int) (maxbetContainer.getHeight() * 0.7);

    // row holding the maxbet value and the icon
    maxbetRow = f.createRow(Orientation.HORIZONTAL);
    maxbetContainer.add(maxbetRow);
    maxbetRow.setClipping(false);
    maxbetRow.setBounds(new WidgetRect(0, 0, maxbetContainer.getWidth(), rowHeight));
    maxbetRow.setSpacing(0.2 * rowHeight);
    maxbetRow.setAnchor(AnchoredWidget.AnchorPoint.CENTER);

    // add label for value in bold font
    maxbetValueLabel = f.createTextWidget();
    // The value label starts as wide as the container; refreshMaxbetValue later narrows it to the
    // measured text width so the row can centre the value and the icon together.
    maxbetRow.add(maxbetValueLabel);
    final float maxbetValueSize = (float) (popupBounds.height * 0.07f);
    final float maxbetSize = (float) (popupBounds.height * 0.02f);

    maxbetValueLabel.setBounds(new WidgetRect(0, 0, maxbetContainer.getWidth(), rowHeight));
    maxbetValueLabel.setKey(StateLevelUpBonus.LABEL_MAXBET_VALUE);
    maxbetValueLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    maxbetValueLabel.setColor(0xFFFFFFFF);
    maxbetValueLabel.setFont(CellStyles.fontName(CellStyles.FontWeight.BOLD), maxbetValueSize);
    maxbetValueLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

    // add icon
    IImageViewWidget twistsIcon = f.createImageView("level_up_anim_twist_02");
    maxbetRow.add(twistsIcon);
    twistsIcon.setSize(rowHeight * 0.7, rowHeight * 0.7);
    twistsIcon.setContentMode(2);
    // Auto-size and relayout make the row fit its children around the centre anchor.
    maxbetRow.setAutoSize(true);
    maxbetRow.relayout();

    // add label to describe the value
    TextWidget maxbetLabel = f.createTextWidget();
    maxbetContainer.add(maxbetLabel);
    // The description starts 15 % of a row height below the row's top edge, e.g. y 43 and height
    // 12 in the example.
    final int yPos = (int) (rowHeight * 1.15);
    maxbetLabel.setBounds(new WidgetRect(
            0,
            yPos,
            maxbetContainer.getWidth(),
            maxbetContainer.getHeight() - yPos));
    maxbetLabel.setKey(StateLevelUpBonus.LABEL_MAXBET);
    maxbetLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    maxbetLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    maxbetLabel.setColor(0xFFFFFFFF);
    maxbetLabel.setFont(CellStyles.fontName(CellStyles.FontWeight.BOLD), maxbetSize);

    // twists value drawn with a glyph font
    StringLookup lookup = getStrings();
    // The twists value is drawn with glyphs from this spec instead of a regular font.
    GlyphMap glyphMap = new GlyphMap(lookup, "fontspec_orange.json");
    twistsLabel = f.createEditableLabel(glyphMap);
    container.add(twistsLabel);
    twistsLabel.setKey(StateLevelUpBonus.LABEL_TWISTS);
    twistsLabel.setBounds(new WidgetRect(
            popupBounds.x + (popupBounds.width * .181),
            popupBounds.y + (popupBounds.height * 0.41),
            popupBounds.width * 0.634,
            popupBounds.height * 0.068));
    twistsLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    twistsLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    twistsLabel.setFontSize((float) (popupBounds.height * 0.05f));
    twistsLabel.refresh();

    TextWidget newMaxbetLabel = f.createTextWidget();
    maxbetContainer.add(newMaxbetLabel);
    // Covers the whole maxbet container and overlaps the value row and its description.
    newMaxbetLabel.setBounds(new WidgetRect(0, 0, maxbetContainer.getWidth(), maxbetContainer.getHeight()));
    newMaxbetLabel.setFont(CellStyles.fontName(CellStyles.FontWeight.BOLD), (float) (newMaxbetLabel.getHeight() * 0.3f));
    newMaxbetLabel.setKey(StateLevelUpBonus.LABEL_NEW_MAXBET_DESCRIPTION);
    newMaxbetLabel.setColor(0xFFFFFFFF);
    newMaxbetLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    newMaxbetLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

    // new maxbet area
    TextWidget newMaxbetHeaderLbl = f.createTextWidget();
    container.add(newMaxbetHeaderLbl);
    // Almost the same rectangle as the bonus header, slightly higher and taller.
    newMaxbetHeaderLbl.setBounds(new WidgetRect(
            popupBounds.x + (popupBounds.width * 0.165),
            popupBounds.y + (popupBounds.height * 0.305),
            popupBounds.width * 0.668,
            popupBounds.height * 0.077));
    newMaxbetHeaderLbl.setFont(CellStyles.fontName(CellStyles.FontWeight.NORMAL), (float) newMaxbetHeaderLbl.getHeight() * 0.4f);
    newMaxbetHeaderLbl.setKey(StateLevelUpBonus.LABEL_NEW_MAXBET_HEADER);
    newMaxbetHeaderLbl.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    newMaxbetHeaderLbl.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    newMaxbetHeaderLbl.setColor(0xFFFFFFFF);

    // buttons
    ButtonApi claimBtn = f.createButton();
    container.add(claimBtn);
    CellStyles.applyButtonStyle(claimBtn, 12);
    double claimWidth = popupBounds.width * 0.4;
    // Centred horizontally at 75 % of the popup height; in the example, 320 wide at x 340.
    claimBtn.setPosition(popupBounds.x + (popupBounds.width - claimWidth) / 2, popupBounds.y + popupBounds.height * 0.75);
    claimBtn.setWidth(claimWidth);
    claimBtn.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    claimBtn.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    claimBtn.setKey(StateLevelUpBonus.BUTTON_CLAIM);

    ButtonApi maxbetBtn = f.createButton();
    container.add(maxbetBtn);
    CellStyles.applyButtonStyle(maxbetBtn, 12);
    // Copies the claim button's bounds, so both buttons occupy the same rectangle.
    maxbetBtn.setBounds(claimBtn.getBounds());
    maxbetBtn.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    maxbetBtn.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    maxbetBtn.setKey(StateLevelUpBonus.BUTTON_SET_NEW_MAXBET);

    // show the texts, in the end scale up and fade out the twists label
    FrameBuilder.addInitFramesDefault(frameSink, new int[]{}, 20);
    // After the init frames, the twists label appears by scaling from two to one, then every other
    // text and both buttons scale up from zero, and a final enqueued step scales the twists label
    // to two, fades it out and leaves it invisible.
    FrameBuilder.addVisibleFrames(frameSink, new int[]{StateLevelUpBonus.LABEL_TWISTS}, 0, AnimationType.SCALE_TWO_TO_ONE);
    FrameBuilder.addVisibleFrames(frameSink, new int[]{
            StateLevelUpBonus.LABEL_LEVEL_HEADER,
            StateLevelUpBonus.LABEL_LEVEL_VALUE,
            StateLevelUpBonus.LABEL_BONUS_HEADER,
            StateLevelUpBonus.LABEL_MAXBET_VALUE,
            StateLevelUpBonus.LABEL_MAXBET,
            StateLevelUpBonus.LABEL_WELL_DONE,
            StateLevelUpBonus.LABEL_NEW_MAXBET_DESCRIPTION,
            StateLevelUpBonus.LABEL_NEW_MAXBET_HEADER,
            StateLevelUpBonus.BUTTON_SET_NEW_MAXBET,
            StateLevelUpBonus.BUTTON_CLAIM
    }, 0, AnimationType.SCALE_ZERO_TO_ONE);
    FrameBuilder.enqueueAll(frameSink, new AnimationStep[]{

            new AnimationStep(
                    StateLevelUpBonus.LABEL_TWISTS,
                    0,
                    AnimationType.SCALE_TO_TWO_AND_FADE_OUT,
                    VisibilityState.INVISIBLE)});

    return container;
  }

  private TextWidget createHeaderLabel(WidgetFactory f, int color, float fontSize) {
    TextWidget label = f.createTextWidget();
    label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    label.setColor(color);
    // The requested size is multiplied by the global style scale, e.g. 0.048 times the current
    // scale.
    label.setFont(CellStyles.fontName(CellStyles.FontWeight.BOLD), (float) (fontSize * CellStyles.getScale()));
    return label;
  }

  @Override
  public boolean queueAction(int key, final Runnable action) {
    // Popup key: the intro plays first, then the loop starts and the action runs.
    if (key == StateLevelUpBonus.ANIM_POPUP) {
      animState.playIntro(new Runnable() {
        @Override
        public void run() {
          animState.playLoop();
          action.run();
        }
      });
      return true;
    } else if (key == StateLevelUpBonus.ANIM_TWISTS) {
      // Twists key: the particles launch and the action, if any, runs straight away without
      // waiting for them.
      twistsController.launch();
      if (action != null) {
        action.run();
      }
      return true;
    } else if (key == StateLevelUpBonus.ANIM_SWITCH_TO_MAXBET_VIEW) {
      // Switching to the maxbet view plays the outro and hands it the action.
      animState.playOutro(action);
      return true;
    }
    // Any other key returns false and is not handled here.
    return false;
  }

  @Override
  public void onBooleanProperty(ControllerFacade c, int id, boolean value) {
    super.onBooleanProperty(c, id, value);
    // The boolean for the maxbet value id shows or hides the whole row, then the value is measured
    // again.
    if (id == StateLevelUpBonus.LABEL_MAXBET_VALUE) {
      maxbetRow.setVisible(value);
      refreshMaxbetValue();
    }
  }

  @Override
  public void onStringProperty(ControllerFacade c, int id, String value) {
    super.onStringProperty(c, id, value);
    if (id == StateLevelUpBonus.LABEL_MAXBET_VALUE) {
      // New text changes the label's measured width, so the row is re-laid out straight after.
      maxbetValueLabel.setText(value);
      refreshMaxbetValue();
    }
  }

  /**
   * Measures the current text, shrinks the label to that width and lets the row auto-size around
   * the value and the icon; both fields must have been set by createView.
   */
  public void refreshMaxbetValue() {
    WidgetFactory f = getWidgetFactory();
    double maxbetWidth = maxbetValueLabel.measure(f).width;
    maxbetValueLabel.setWidth(maxbetWidth);
    maxbetRow.setAutoSize(true);
    maxbetRow.relayout();
  }
}
