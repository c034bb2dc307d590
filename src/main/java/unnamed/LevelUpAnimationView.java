/*
 * Shows a level-up overlay. createView builds a hidden container holding two animation widgets, a
 * level label, a bonus group (a header plus a row with a value label and an image) and a maxbet
 * group (a sub-header, a value row and a button). Setting "level_up_visible" to a QueuedLevelUp
 * picks the normal or the large animation and loads it on the scheduler. It then moves the
 * container next to the user bar's level label and schedules label fades and a level counter. A
 * Runnable set as "anim_finished_callback" runs when the animation ends or cannot play, and
 * onDetach clears the fields that the scheduled tasks check.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class LevelUpAnimationView extends ViewBuilderHelper {
	static final double LEVEL_UP_ANIM_HEIGHT = 461;
	static final double LEVEL_UP_ANIM_WIDTH = 800;
	private static final boolean SHOW_BOUNDS = false;
	/**
	 * Id for the bonus value label, taken from IdGenerator once when the class loads;
	 * startValueCounter sends the formatted value under this id, and onStringProperty matches it
	 * to fill bonusRow.
	 */
	private static final int LABEL_LEVEL_UP_BONUS_VALUE = IdGenerator.nextId();

	private LabelWidget animLevelUp;
	private LabelWidget animLevelUpLarge;
	private ContainerWidget container;
	private ContainerWidget bonusGroup;
	private ContainerWidget maxbetGroup;
	private AnchoredWidget bonusRow;
	private AnchoredWidget maxbetRow;
	private TextTags levelLabel;
	/**
	 * Handle of the repeating counter task, kept so onDetach can cancel it.
	 */
	private Cancelable counterTask;
	/**
	 * Read and written only while holding this object's monitor, because it is set by property
	 * updates and read by scheduled tasks and animation listeners.
	 */
	private Runnable finishedCallback;

	@Override
	public Widget createView(Object parentObj, ControllerFacade c, StateBase state, AnimationSink frameSink, WidgetRect backgroundBounds) {
		WidgetFactory f = getWidgetFactory();
		container = f.createContainer(parentObj);
		double width = container.getWidth();
		double height = container.getHeight();

		animLevelUp = f.createAnimation();
		container.add(animLevelUp);
		animLevelUp.setSize(width, height);

		animLevelUpLarge = f.createAnimation();
		container.add(animLevelUpLarge);
		animLevelUpLarge.setSize(width, height);

		// The bonus and maxbet blocks share this horizontal frame; for an 800-wide container it
		// starts at x 228 and is about 529 wide.
		final double bonusFrameX = width * 0.285;
		final double bonusFrameWidth = width * 0.661;

		// Must run before setupMaxbetGroup, whose sub-header attaches to bonusGroup and would
		// otherwise get a null target.
		setupBonusGroup(f, 
            height, bonusFrameX,
            bonusFrameWidth);

		setupMaxbetGroup(f, 
            height, bonusFrameX,
            bonusFrameWidth);

		setupLevelLabel(f, 
            width, height);

		// Hide the level up group
		container.setVisible(false);
		// Both groups stay hidden until showLevelUpLabels fades them in; the container is also
		// made visible there.
		maxbetGroup.setVisible(false);
		bonusGroup.setVisible(false);
		return container;
	}

	/**
	 * The label starts at the origin; updateLevelLabelOffset moves it once the level-up type is
	 * known, and startValueCounter writes its text.
	 */
	private void setupLevelLabel(WidgetFactory f, double width, double height) {
		levelLabel = f.createLabel();
		container.add(levelLabel);
		levelLabel.setKey(LevelUpBonusController.LABEL_LEVEL);
		// Outline width scales with the container height, e.g. 4.61 for a height of 461.
		levelLabel.setOutline(0xffffffff, (float)(height * 0.01));
		levelLabel.setColor(CellStyles.textColor(CellStyles.TextRole.INPUTFIELD));
		levelLabel.setSize(width * 0.15, 1.5 * CellStyles.fontSize(CellStyles.FontSize.NORMAL));
		levelLabel.setPosition(0, 0);
		levelLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		levelLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		levelLabel.setFont(CellStyles.fontName(CellStyles.FontWeight.BOLD), CellStyles.fontSize(CellStyles.FontSize.NORMAL));
	}

	private void setupMaxbetGroup(WidgetFactory f, double height, final double bonusFrameX, final double bonusFrameWidth) {
		TextWidget subHeaderLabel = f.createTextWidget();
		container.add(subHeaderLabel);
		subHeaderLabel.setSize(bonusFrameWidth, height * 0.12);
		// Stacked below bonusGroup, and the value row is stacked below this header in turn, so the
		// maxbet block follows the bonus block vertically.
		subHeaderLabel.attachTo(bonusGroup, 0, true);
		subHeaderLabel.setX(bonusFrameX);
		subHeaderLabel.setKey(LevelUpBonusController.LABEL_NEW_MAXBET_HEADER);
		subHeaderLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		subHeaderLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		subHeaderLabel.setFont(CellStyles.fontName(CellStyles.FontWeight.NORMAL), CellStyles.fontSize(CellStyles.FontSize.SMALL));
		subHeaderLabel.setColor(CellStyles.textColor(CellStyles.TextRole.TEXT));

		maxbetRow = f.createRow(Orientation.HORIZONTAL);
		container.add(maxbetRow);
		maxbetRow.setSize(bonusFrameWidth, height * 0.16);
		maxbetRow.setSpacing(bonusFrameX * 0.05);
		maxbetRow.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
		maxbetRow.attachTo(subHeaderLabel, 0, true);
		maxbetRow.setX(bonusFrameX);

		// Adds the value label as the row's first child; onStringProperty relies on that position
		// when LABEL_NEW_MAXBET_VALUE arrives.
		addValueLabel(f,
            maxbetRow,
            LevelUpBonusController.LABEL_NEW_MAXBET_VALUE);
		
		ButtonApi maxbetButton = f.createButton();
		container.add(maxbetButton);
		maxbetButton.setKey(LevelUpBonusController.BUTTON_SET_NEW_MAXBET);
		maxbetButton.setFont(CellStyles.fontName(CellStyles.FontWeight.BOLD), CellStyles.fontSize(CellStyles.FontSize.NORMAL));
		CellStyles.applyButtonStyle(maxbetButton, 8);
		maxbetButton.setWidth(bonusFrameWidth * 0.83);
		// Centred in the bonus frame horizontally and placed at 88 % of the container height.
		maxbetButton.setPositionAligned(bonusFrameX + bonusFrameWidth * 0.5, container.getHeight() * 0.88, 35);

		// The group wraps widgets already added to the container, so hiding or fading it affects
		// the header, the row and the button together.
		maxbetGroup = f.createGroup(subHeaderLabel, maxbetRow, maxbetButton);
		container.add(maxbetGroup);
	}

	private void setupBonusGroup(WidgetFactory f, double height, final double bonusFrameX, final double bonusFrameWidth) {
		TextWidget bonusFrameHeaderLabel = f.createTextWidget();
		container.add(bonusFrameHeaderLabel);
		// The header fills the band from 25 % to 35 % of the height and is bottom-aligned, so its
		// text sits just above the value row attached under it.
		bonusFrameHeaderLabel.setBounds(new WidgetRect(bonusFrameX, height * 0.25, bonusFrameWidth, height * 0.1));
		bonusFrameHeaderLabel.setKey(LevelUpBonusController.LABEL_LEVEL_UP_BONUS_HEADER);
		bonusFrameHeaderLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		bonusFrameHeaderLabel.setVerticalAlignment(Alignment.ALIGN_BOTTOM);
		bonusFrameHeaderLabel.setFont(CellStyles.fontName(CellStyles.FontWeight.NORMAL), CellStyles.fontSize(CellStyles.FontSize.SMALL));
		bonusFrameHeaderLabel.setColor(CellStyles.textColor(CellStyles.TextRole.TEXT));

		bonusRow = f.createRow(Orientation.HORIZONTAL);
		container.add(bonusRow);
    bonusRow.setSize(bonusFrameWidth, 0.17 * height);
		bonusRow.setSpacing(bonusFrameX * 0.05);
		bonusRow.attachTo(bonusFrameHeaderLabel, 0, true);
		// The row copies the header's x, so the value and the image line up with the header text.
		bonusRow.setX(bonusFrameHeaderLabel.getX());
		bonusRow.setAnchor(AnchoredWidget.AnchorPoint.CENTER);

		addValueLabel(f,
				bonusRow,
				LABEL_LEVEL_UP_BONUS_VALUE);
		bonusGroup = f.createGroup(bonusFrameHeaderLabel, bonusRow);
		container.add(bonusGroup);
	}

	/**
	 * Fills a row with a value label followed by an image, both sized from the row's height, so
	 * the row's size must be set before this is called.
	 */
	private void addValueLabel(WidgetFactory f, final AnchoredWidget aw, int labelKey) {
		double rowHeight = aw.getHeight();
		
		// label value
		TextTags bonusValueLabel = f.createLabel();
		aw.add(bonusValueLabel);
		// Only the height is fixed here; the width settles when onStringProperty sets the text and
		// re-lays out the row.
		bonusValueLabel.setHeight(rowHeight);
		bonusValueLabel.setKey(labelKey);
		bonusValueLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		bonusValueLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		bonusValueLabel.setFont(CellStyles.fontName(CellStyles.FontWeight.BOLD), CellStyles.fontSize(CellStyles.FontSize.XLARGE));
		CellStyles.applyTextColor(bonusValueLabel, CellStyles.ColorStyle.MESSAGEBOX_YELLOW);

		// 'twists' image
		IImageViewWidget widget = f.createImageView("levelup_twists");
		aw.add(widget);
		widget.setSize(rowHeight, rowHeight);
		WidgetRect bounds = widget.getBounds();

		// A negative inflation shrinks the image inside its square slot, e.g. by 15 for a
		// 100-pixel row, which leaves a margin around it.
		double inflate = -(rowHeight * 0.15);
		bounds = bounds.inflate(inflate, inflate);
		widget.setBounds(bounds);
		widget.setContentMode(1);
	}

	@Override
	public void onPropertyUpdated(String key, Object value) {
		super.onPropertyUpdated(key, value);
        
		if ("anim_finished_callback".equals(key)) {
			// A null value clears the stored callback; a value of any other type is ignored and
			// leaves the callback unchanged.
			if (value instanceof Runnable || value == null) {
				synchronized (this) {
					this.finishedCallback = (Runnable) value;
				}
			}
		}

		if ("level_up_visible".equals(key)) {
			// Any other value, including null, starts nothing.
			if (value instanceof LevelUpBonusController.QueuedLevelUp) {
				final LevelUpBonusController.QueuedLevelUp levelUp = (LevelUpBonusController.QueuedLevelUp) value;
				startLevelUpAnimation(levelUp);
			}
		}
	}

	private void startLevelUpAnimation(final LevelUpBonusController.QueuedLevelUp levelUp) {
    if (levelUp == null) {
		return;	// avoid exception 
	}
	// LevelUp uses the normal animation file and widget; every other type uses the large ones.
	boolean levelUpAnimation = levelUp.type == LevelUpBonusController.LevelUpType.LevelUp;
		
		final String animName = levelUpAnimation ? "levelup_anim.json" : "levelup_anim_large.json";
		
		// Both widgets are hidden before one is chosen, so a widget from an earlier run does not
		// stay on screen.
		animLevelUp.setVisible(false);
		animLevelUpLarge.setVisible(false);
		final LabelWidget target = levelUpAnimation ? animLevelUp : animLevelUpLarge;
		
		// Loading the animation and all widget setup happen later, inside the scheduler task, not
		// in the property callback.
		getScreen().getScheduler().execute(new Runnable() {
			@Override 
      public void run() {
				TimelinePlayer anim = AnimationLoader.loadAnimation(getStrings(), animName, false);
				if (anim != null) {
					positionContainer();
					showLevelUpLabels(levelUpAnimation, levelUp);

					fadeInLabels(levelUpAnimation);

					updateLevelLabelOffset(levelUp.type);

					// after animation played
					anim.addListener(new AnimationListener(){
						@Override 
						public void onFinished() {
							if (LevelUpAnimationView.this.container != null) {
								LevelUpAnimationView.this.container.setVisible(false);
								runFinishedCallback();
							}
						}

						@Override 
            public void onStep(int timeMs) {
              // not needed
            }
					});

					// The target is shown only after the layout and the listener are in place, and
					// is then given the animation to play.
					target.setVisible(true);
					target.setAnimation(anim);

					// When the animation is not ready, completion is reported at once instead of
					// waiting for onFinished.
					if (!anim.isReady()) {
						runFinishedCallback();
					}
				} else {
					// A failed load skips all label setup and reports completion straight away.
					runFinishedCallback();
				}
			}
		});
	}

	/**
	 * Runs the stored callback, if there is one, while holding the lock, so it cannot be replaced
	 * between the null check and the call.
	 */
	private void runFinishedCallback() {
		synchronized (this) {
			if (this.finishedCallback != null) {
				this.finishedCallback.run();
			}
		}
	}

	private void positionContainer() {
		AppMvcController screen = getScreen();
		// Anchors to the on-screen rectangle of the user bar's current-level label; if none is
		// found, the container keeps its previous position.
		LayoutMetrics levelPosition = screen.openUpdateAppForced().findRect(UserBar.LABEL_CURRENT_LEVEL, null);
		if (levelPosition != null) {
			final ScreenOrientation orientation = getOrientation();
			// Places the container so the level label sits 62 % of the way into it, e.g. left 900
			// and width 800 give x 404; the top edges line up.
			double posX = levelPosition.left - (container.getWidth() * 0.62);
			// in portrait the container is centered horizontally
			if (orientation == ScreenOrientation.Portrait) {
				// Centring example: a screen width of 1080 and a container width of 800 give x
				// 140.
				posX = (getWidgetFactory().getScreenWidth() - container.getWidth()) / 2;
			}
			container.setPosition(posX, levelPosition.top);
		}
	}

	/**
	 * Positions are fractions of the root widget, not of the container; the maxbet variant sets
	 * the label lower (50 % instead of 35 %), and other types leave it where it is.
	 */
	private void updateLevelLabelOffset(LevelUpBonusController.LevelUpType type) {
		Widget intentRoot = getRootWidget();
		if (intentRoot != null) {
			final double rootWidth = intentRoot.getWidth();
			final double rootHeight = intentRoot.getHeight();
			if (levelLabel != null) {
				switch (type) {
					case LevelUp:
						levelLabel.setPosition(rootWidth * 0.151, rootHeight * 0.350);
						break;
					case LevelUpWithNewMaxbet: 
						levelLabel.setPosition(rootWidth * 0.151, rootHeight * 0.500);
						break;
					default:
						break;
				}
			}
		}
	}

  private void showLevelUpLabels(final boolean levelUpAnimation, final LevelUpBonusController.QueuedLevelUp levelUp) {
		// The container is shown but its labels are hidden, so they appear only through the
		// delayed fade below.
		container.setVisible(true);
		levelLabel.setVisible(false);
		bonusGroup.setVisible(false);
		maxbetGroup.setVisible(false);

		// After 625 ms the label and the bonus group fade with the flag true, the maxbet group
		// does so only for the large variant, and the level counter starts.
		getScreen().getScheduler().schedule(this, new Runnable() {
      @Override
      public void run() {

        if (levelLabel != null) {
          levelLabel.fade(0.2f, true);
        }
        if (bonusGroup != null) {
          bonusGroup.fade(0.2f, true);
        }
        if (!levelUpAnimation && maxbetGroup != null) {
          maxbetGroup.fade(0.2f, true);
        }
        startValueCounter(levelUp);
      }
    }, 625);
	}

	private void startValueCounter(final LevelUpBonusController.QueuedLevelUp levelUp) {
		// Counts from minTarget to maxTarget; a gap of 0 or 1 skips the counter and shows
		// maxTarget directly.
		final int levelIncrease = levelUp.maxTarget - levelUp.minTarget;
		BalanceFormatter formatter = getScreen().getBalanceFormatter();
		// The bonus value goes through onStringProperty, so the first label in bonusRow is updated
		// and the row is re-laid out.
		onStringProperty(null, LABEL_LEVEL_UP_BONUS_VALUE, formatter.formatBalance(levelUp.group.durationMillis, false));
		
		if (levelIncrease > 1) {
			// start with counter level
			levelLabel.setText(String.valueOf(levelUp.minTarget));
			levelLabel.animateScale(1.4f, 1f, 1.4f, null);

			// Uses at most 20 steps and one fewer than the gap, spread over about 1500 ms.
			// Example: min 10 and max 15 give 4 frames of size 1.25 every 375 ms, showing 11, 13,
			// 14 and 15.
			final int frames = Math.min(20, levelIncrease - 1);
			final double stepSize = levelIncrease / (double) frames;

			final long startTime = System.currentTimeMillis();
			TaskScheduler scheduler = getScreen().getScheduler();
			Runnable task = new Runnable() {
				/* current frame, starting with 1 */
				int frame = 1;
				
				@Override 
        public void run() {
					// frame starts at 1, so the first step already moves past minTarget; the last
					// step is frames times stepSize, which rounds to the gap and lands on
					// maxTarget.
					levelLabel.setText(String.valueOf(levelUp.minTarget + (int) Math.round(frame * stepSize)));
					// Logs the milliseconds elapsed since the counter started, on every step.
					LogFacade.info(System.currentTimeMillis() - startTime +  "");
					if (frame == frames) {
						// Only the final frame triggers this second scale animation, which marks
						// the end of counting.
						levelLabel.animateScale(0.3f, 2f, 1f, null);
					}
					frame++;
				}
			};
			// Repeats the task frames times; integer division sets the interval, e.g. 75 ms for 20
			// frames.
			counterTask = Scheduler.scheduleRepeatingCount(frames, scheduler, task, 1500 / frames);
		} else {
			levelLabel.setText(String.valueOf(levelUp.maxTarget));
		}
	}

	/**
	 * Makes the same fade calls as showLevelUpLabels but with the flag false, after 3200 ms for
	 * the normal animation or 4550 ms for the large one; the maxbet group is touched only for the
	 * large variant.
	 */
	private void fadeInLabels(final boolean levelUpAnimation) {
		getScreen().getScheduler().schedule(this, new Runnable() {
		  @Override
		  public void run() {
        if (levelLabel != null) {
          levelLabel.fade(0.2f, false);
        }
        if (bonusGroup != null) {
          bonusGroup.fade(0.2f, false);
        }
        if (!levelUpAnimation && maxbetGroup != null) {
          maxbetGroup.fade(0.2f, false);
        }
		  }
		}, levelUpAnimation ? 3200 : 4550);
	}

	@Override
	public void onStringProperty(ControllerFacade c, int id, String value) {
		super.onStringProperty(c, id, value);
		// Both branches take child 0 of the row as the value label, since addValueLabel adds it
		// before the image; after the text is set, the row auto-sizes and re-lays out to fit the
		// new width.
		if (id == LevelUpBonusController.LABEL_NEW_MAXBET_VALUE) {
			if (maxbetRow != null) {
				Widget first = maxbetRow.getChildren().get(0);
				if (first instanceof TextWidget && first != null) {
					TextWidget textWidget = (TextWidget) first;
					textWidget.setText(value);
					textWidget.refresh();
					maxbetRow.setAutoSize(true);
					maxbetRow.relayout();
				}
			}
		}
		if (id == LABEL_LEVEL_UP_BONUS_VALUE) {
			if (bonusRow != null) {
				Widget first = bonusRow.getChildren().get(0);
				if (first instanceof TextWidget && first != null) {
					TextWidget textWidget = (TextWidget) first;
					textWidget.setText(value);
					textWidget.refresh();
					bonusRow.setAutoSize(true);
					bonusRow.relayout();
				}
			}
		}
	}

	@Override
	public void onDetach() {
		// Clearing these fields makes the scheduled tasks and the animation listener skip their
		// work if they fire after detach; the counter is cancelled so it stops writing to the
		// level label.
		animLevelUp = null;
		animLevelUpLarge = null;
		if (container != null) {
			container.setVisible(false);
		}
		container = null;
		bonusGroup = null;
		maxbetGroup = null;
		bonusRow = null;
		maxbetRow = null;
		if (counterTask != null) {
			counterTask.cancel();
			counterTask = null;
		}
		super.onDetach();
	}
}
