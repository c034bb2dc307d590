/*
 * Fills a popup with a title, a hidden ribbon image over an empty stamp row, a description, a
 * large twists count and an OK button, then builds and animates the stamps when a stamps property
 * arrives. play lays out the fixed widgets within the bounds and resets the shown count, so the
 * next update with stamps rebuilds the row. onPropertyUpdated works on the primary thread: on a
 * new stamp count it shows the ribbon and sizes and creates the stamp cells, and on every update
 * it replays the staggered fade and scale of the collected stamps.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.states.StateStampCollected;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.List;
import java.util.Vector;

import unnamed.AnchoredWidget.AnchorPoint;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextColor;

/**
 * Popup view shown when a stamp is collected.
 */
public class StampCollectedView extends AnimatedPopupBase {

	private static final boolean SHOW_BOUNDS = false;

	/**
	 * Static ids shared by all popups; the ribbon and the row are found again through the root by
	 * these ids.
	 */
	private static final int STAMP_CARD_CONTAINER = IdGenerator.nextId();

	private static final int IMAGE_RIBBON = IdGenerator.nextId();

	/**
	 * One id per stamp index, grown on demand and shared by every instance; each id lands on the
	 * stamp_icon image of its cell.
	 */
	private static List<Integer> stampIds = new Vector<Integer>();

	/**
	 * Gap between stamps, 1% of the content width, set in play before any update sizes the row.
	 */
	private double stampSpacing;

	private long shownStampCount;

	@Override
	public void play(ContainerWidget content, ControllerFacade controller, StateBase state, AnimationSink anim,
							  WidgetRect bounds) {

		WidgetFactory fb = getWidgetFactory();

		double w = content.getWidth();

		// Reset so the first update with a non-zero count rebuilds the row; an update with a count
		// of 0 matches it and leaves the ribbon hidden.
		shownStampCount = 0;

		// title
		addTitle(StateStampCollected.LABEL_TITLE);

		// ribbon
		IImageViewWidget ribbon = fb.createImage("stamp_ribbon");
		content.addChild(ribbon);
		ribbon.setId(IMAGE_RIBBON);

		// The ribbon takes 47.5% of the bounds width at the image's aspect, and its top sits 35%
		// of the way down the bounds.
		double ribbonWidth = bounds.width * 0.475;
		double ribbonHeight = ribbonWidth / (ribbon.getWidth() / ribbon.getHeight());
		double ribbonYPos = bounds.yAt(0.35);
		ribbon.setSize(ribbonWidth, ribbonHeight);
		ribbon.setContentMode(2);
		ribbon.setY(ribbonYPos);
		ribbon.centerHorizontally();
		ribbon.requestLayout();
		ribbon.setVisible(false);

		// stamps
		stampSpacing = w * 0.01;

		double stampContainerHeight = ribbonHeight * 0.7;

		AnchoredWidget stampCard = fb.createAnchored(Orientation.HORIZONTAL);
		content.addChild(stampCard);
		stampCard.setId(STAMP_CARD_CONTAINER);
		stampCard.setAnchor(AnchorPoint.CENTER);
		// The row is 80% of the ribbon width and 70% of its height, starting 15% of that height
		// below the ribbon top.
		stampCard.setSize(ribbonWidth * 0.8, stampContainerHeight);
		stampCard.setY(ribbonYPos + stampContainerHeight * 0.15);
		stampCard.centerHorizontally();
		stampCard.requestLayout();

		stampCard.setSpacing(stampSpacing);

		// description
		TextTags descriptionLabel = fb.createLabel();
		content.addChild(descriptionLabel);
		descriptionLabel.setId(StateStampCollected.LABEL_DESCRIPTION);
		CellStyles.applyStyle(descriptionLabel, FontSize.NORMAL);

		descriptionLabel.setWidth(bounds.width);
		descriptionLabel.setLineHeight(1.3d * CellStyles.measureFontSize(FontSize.NORMAL));
		// One line high: added to the content, the label would take its height and centre the line out of sight.
		descriptionLabel.setHeight(1.3d * CellStyles.measureFontSize(FontSize.NORMAL));
		descriptionLabel.setX(bounds.x);
		descriptionLabel.setY(bounds.yAt(0.53));
		descriptionLabel.setGravity(Alignment.ALIGN_CENTER_VERTICAL);
		descriptionLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

		// total twists
		TextTags twistsLabel = fb.createLabel();
		content.addChild(twistsLabel);
		twistsLabel.setId(StateStampCollected.LABEL_TWISTS);
		CellStyles.applyStyle(twistsLabel, FontSize.XLARGE, FontWeight.BOLD, TextColor.MESSAGEBOX_YELLOW);

		twistsLabel.setWidth(bounds.width);
		twistsLabel.setLineHeight(1.3d * CellStyles.measureFontSize(FontSize.XLARGE));
		twistsLabel.setHeight(1.3d * CellStyles.measureFontSize(FontSize.XLARGE));
		twistsLabel.setX(bounds.x);
		twistsLabel.setY(bounds.yAt(0.625));
		twistsLabel.setGravity(Alignment.ALIGN_CENTER_VERTICAL);
		twistsLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

		// ok button
		ButtonApi button = fb.createButton();
		content.addChild(button);
		CellStyles.applyStyle(button, 11);
		button.setId(StateStampCollected.BUTTON_OK);
		// The y uses the button height from the style applied above and leaves 10% of the bounds
		// height below the button.
		button.setY(bounds.y + bounds.height - button.getHeight() - bounds.height * 0.1);
		button.setWidth(bounds.width * 0.5);
		button.centerHorizontally();
		button.requestLayout();
		// These four ids are handed to FrameBuilder with the animation sink; the stamp row and the
		// title are not in the list.
		FrameBuilder.addVisibleFramesDefault(anim, new int[] { IMAGE_RIBBON, StateStampCollected.LABEL_DESCRIPTION,
				StateStampCollected.LABEL_TWISTS, StateStampCollected.BUTTON_OK }, 0);

	}

	@Override
	protected boolean isAnimated() {
		return false;
	}

	@Override
	public void onPropertyUpdated(String id, final Object value) {
		super.onPropertyUpdated(id, value);

		final Widget root = getRootWidget();
		if (root == null) {
			return;
		}

		if ("property_stamps".equals(id) && value instanceof List) {
			final List stamps = (List) value;

			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					final AnchoredWidget stampCard = (AnchoredWidget) WidgetUtils.getChild(root, STAMP_CARD_CONTAINER);
					if (stampCard == null)
						return;

					long stampCount = 0;
					// Index 0 is the total stamp count and index 1 the collected count, each a
					// Long, with null read as 0; the list needs at least two entries.
					if (stamps.get(0) != null) {
						stampCount = (Long) stamps.get(0);
					}

					long collectedStampCount = 0;
					if (stamps.get(1) != null) {
						collectedStampCount = (Long) stamps.get(1);
					}

					// Rebuilds only when the total changes; a change in the collected count alone
					// does not rebuild, but the animation below still runs.
					if (stampCount != shownStampCount) {

						DSize sizeStampCard = stampCard.getSize();

						DSize stampSize = null;

						// natural size
						if (stampCount > 0) {
							stampSize = getWidgetFactory().getImageSize("stamp_empty_icon");
						}

						// assume all stamps are same size
						if (stampCount > 0) {
							// Fits the whole row into the card, then removes the spacing: 3 stamps
							// of 40 by 40, spacing 5 and a 170 by 28 card give a 91 by 28 fit and
							// stamps of 27 by 27.
							double aspectRatio = stampSize.width / stampSize.height;
							stampSize.width = fitSize(sizeStampCard, new DSize(stampCount * stampSize.width + (stampCount - 1) * stampSpacing, stampSize.height)).width
									- (stampCount - 1) * stampSpacing;
							stampSize.width /= stampCount;
							stampSize.height = stampSize.width / aspectRatio;
						}

						// enable ribbon
						IImageViewWidget ribbon = (IImageViewWidget) WidgetUtils.getChild(root, IMAGE_RIBBON);
						if (ribbon != null) {
							ribbon.setVisible(true);
						}

						stampCard.removeAllChildren();

						if (stampCount > 0) {
							for (int i = 0; i < stampCount; i++) {
								if (stampIds.size() <= i) {
									stampIds.add(IdGenerator.nextId());
								}

								addStamp(stampCard, stampIds.get(i), stampSize.width, stampSize.height);
							}

							stampCard.setLayoutEnabled(true);
							stampCard.requestLayout();
						}
					}

					// Spreads the start times over half a second: 2 stamps give a step of 0.25, so
					// the delays are 250 and 500. A count of 0 divides by zero into infinity, but
					// no stamp is animated then.
					float animationScaleFactor = 0.5f / stampCount;

					// Animate collected stamps.
					for (int i = 0; i < stampCount; i++) {
						final float step = animationScaleFactor;
						// A cell missing for this index is skipped and the loop goes on.
						final Widget stamp = stampCard.getChildById(stampIds.get(i));
						if (stamp == null) {
							continue;
						}
						final Widget content = stamp;
						content.setAlpha(0f);

						// Collected stamps are shown and the rest hidden, all at alpha 0 until
						// their delayed fade; every update restarts this, even with an unchanged
						// count.
						stamp.setVisible(i < collectedStampCount);

						final long delay = i * (long) (1000 * step) + 250L;
						ExecutorHelper.scheduleDelayed(StampCollectedView.this, delay, new Runnable() {
							@Override
							public void run() {
								// Set the scale for the x axis to max then grow to 1 in the y axis
								content.fadeIn(step * 0.5f, null);
								content.animateScale(step, 0.01f, 1f, null);
							}
						});
					}

					// Stored after the rebuild, so the next update with the same total only
					// replays the animation.
					shownStampCount = stampCount;
				}

			});
		}
	}

	/**
	 * Returns size scaled to the largest box with its own aspect inside desiredSize, bound by
	 * width when the row is relatively wider and by height otherwise; it can also enlarge.
	 */
	private DSize fitSize(final DSize desiredSize, DSize size) {
		double aspectRatio = size.width / size.height;
		double height;
		if (aspectRatio >= desiredSize.width / desiredSize.height) {
			height = desiredSize.width / aspectRatio;
		} else {
			height = desiredSize.height;
		}

		return new DSize(aspectRatio * height, height);
	}

	/**
	 * One stamp cell: an empty slot image with no id plus a stamp_icon image of the same size
	 * tagged with id, which is the widget the animation shows or hides.
	 */
	private void addStamp(AnchoredWidget stampCard, int id, double width, double height) {
		WidgetFactory fb = getWidgetFactory();

		ContainerWidget stampContainer = fb.createContainer(width, height);
		stampCard.addChild(stampContainer);

		IImageViewWidget emptyStampSlot = fb.createImage("stamp_empty_icon");
		stampContainer.addChild(emptyStampSlot);
		emptyStampSlot.setContentMode(2);
		emptyStampSlot.setSize(width, height);

		IImageViewWidget eventStampFull = fb.createImage("stamp_icon");
		stampContainer.addChild(eventStampFull);
		eventStampFull.setContentMode(2);
		eventStampFull.setId(id);
		eventStampFull.setSize(width, height);
	}
}
