/*
 * Builds a panel of overlapping bottom text lines, a ribbon image holding a row of stamps, a guide
 * label above the ribbon and a button sized to the whole panel, then fills the stamp row when a
 * stamps property arrives. createView lays out only the fixed widgets and leaves the row container
 * empty. onPropertyUpdated rebuilds the row from a count and then marks or animates it on the
 * primary thread. The counts last handled are kept in two fields, so repeated identical updates do
 * nothing, and stamp ids come from two static lists shared by every instance.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.List;
import java.util.Vector;

import unnamed.AnchoredWidget.AnchorPoint;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;

/**
 * View for the stamp card panel.
 */
public class StampCardHintPanel extends ViewBuilderHelper {

	private static final boolean SHOW_BOUNDS = false;

	/**
	 * Static, so all panels use one container id; the container is looked up through the root each
	 * time rather than held in a field.
	 */
	private static final int STAMP_CARD_CONTAINER = IdGenerator.nextId();

	/**
	 * Index i of this list is passed to addStamp as stampImageId, so it ends up on the stamp_icon
	 * image of stamp i, not on the empty slot; stampIconIds at index i ends up on the stamp_error
	 * image. Both lists only grow, one id per index, and are shared across instances; Vector
	 * synchronizes each add.
	 */
	private static List<Integer> emptyStampIds = new Vector<>();

	private static List<Integer> stampIconIds = new Vector<>();

	/**
	 * Stamp count and collected count of the last update acted on; both start at 0, so a first
	 * update of 0 and 0 changes nothing.
	 */
	private long shownStampCount;

	private long shownCollectedCount;

	/**
	 * Gap between stamps, 2.5% of the panel width; set in createView and read when the row is
	 * sized, so it is 0 until createView runs.
	 */
	private double stampSpacing;

	@Override
	public Widget createView(Object data, ControllerFacade controller, StateBase state, AnimationSink anim, WidgetRect bounds) {

		WidgetFactory fb = getWidgetFactory();

		ContainerWidget root = fb.createRoot(data);

		double w = root.getWidth();
		double h = root.getHeight();

		TextWidget hintLabel = fb.createText();
		root.addChild(hintLabel);
		hintLabel.setId(StampCardComponent.LABEL_HINT);
		CellStyles.applyStyle(hintLabel, FontSize.SMALL, FontWeight.NORMAL);
		double hintHeight = hintLabel.getTextHeight();
		// The hint, error, time-left and estimated labels all sit on the bottom edge at their own
		// text height, in the same place; only the time-left and estimated pair is faded here, by
		// the label switch property.
		double hintY = h - hintHeight;
		hintLabel.setSize(w, hintHeight);
		hintLabel.setY(hintY);
		hintLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

		TextWidget errorLabel = fb.createText();
		root.addChild(errorLabel);
		errorLabel.setId(StampCardComponent.LABEL_ERROR);
		CellStyles.applyStyle(errorLabel, FontSize.NORMAL, FontWeight.NORMAL);
		double errorHeight = errorLabel.getTextHeight();
		errorLabel.setSize(w, errorHeight);
		errorLabel.setY(h - errorHeight);
		errorLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

		TextWidget timeLeftLabel = fb.createLabel();
		root.addChild(timeLeftLabel);
		timeLeftLabel.setId(StampCardComponent.LABEL_TIME_LEFT);
		CellStyles.applyStyle(timeLeftLabel, FontSize.NORMAL, FontWeight.NORMAL);
		double timeLeftHeight = timeLeftLabel.getTextHeight();
		double timeLeftY = h - timeLeftHeight;
		timeLeftLabel.setSize(w, timeLeftHeight);
		timeLeftLabel.setY(timeLeftY);
		timeLeftLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

		TextWidget estimatedLabel = fb.createLabel();
		root.addChild(estimatedLabel);
		estimatedLabel.setId(StampCardComponent.LABEL_ESTIMATED_BONUS);
		CellStyles.applyStyle(estimatedLabel, FontSize.NORMAL, FontWeight.NORMAL);
		double estimatedHeight = estimatedLabel.getTextHeight();
		double estimatedY = h - estimatedHeight;
		estimatedLabel.setSize(w, estimatedHeight);
		estimatedLabel.setY(estimatedY);
		estimatedLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

		// ribbon
		IImageViewWidget ribbon = fb.createImage("stamp_ribbon");
		root.addChild(ribbon);
		// Spans the full width, with the height taken from the image's aspect: a 400 by 100 image
		// on a 300 wide panel gives 75 high.
		double ribbonHeight = w / (ribbon.getWidth() / ribbon.getHeight());
		// The ribbon's bottom sits on the highest of the three bottom labels, then moves down by
		// 10% of the estimated label height.
		double ribbonYPos = Math.min(hintY, Math.min(timeLeftY, estimatedY))
				+ estimatedHeight * 0.1 - ribbonHeight;
		ribbon.setSize(w, ribbonHeight);
		ribbon.setContentMode(2);
		ribbon.setY(ribbonYPos);

		// stamps
		stampSpacing = w * 0.025;

		// The row is 70% of the ribbon height and 85% of the panel width, anchored at its centre,
		// and starts 15% of its own height below the ribbon top.
		double stampContainerHeight = ribbonHeight * 0.7;
		AnchoredWidget stampCard = fb.createAnchored(Orientation.HORIZONTAL);
		root.addChild(stampCard);
		stampCard.setId(STAMP_CARD_CONTAINER);
		stampCard.setAnchor(AnchorPoint.CENTER);
		stampCard.setSize(w * 0.85, stampContainerHeight);
		stampCard.setY(ribbonYPos + stampContainerHeight * 0.15);
		stampCard.setSpacing(stampSpacing);

		// guide label
		TextTags infoLabel = fb.createLabel();
		root.addChild(infoLabel);
		infoLabel.setId(StampCardComponent.LABEL_GUIDE);
		CellStyles.applyStyle(infoLabel, FontSize.NORMAL, FontWeight.BOLD);
		// Fills everything above the ribbon: at y 0 with a height equal to ribbonYPos.
		infoLabel.setSize(w, ribbonYPos);
		infoLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		infoLabel.setGravity(Alignment.ALIGN_CENTER_VERTICAL);

		// info button covering the whole panel
		ButtonApi infoButton = fb.createButton();
		root.addChild(infoButton);
		infoButton.setId(StampCardComponent.BUTTON_INFO);
		infoButton.setSize(w, h);

		return root;
	}

	/**
	 * Adds one stamp cell holding three images of the same size: the empty slot with no id, the
	 * stamp_icon image tagged stampImageId, and the stamp_error image tagged eventStampImageId,
	 * hidden at first. The caller's argument order puts emptyStampIds on the stamp_icon image.
	 */
	private void addStamp(AnchoredWidget stampCard, int stampImageId, int eventStampImageId, double width, double height) {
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
		eventStampFull.setId(stampImageId);
		eventStampFull.setSize(width, height);

		IImageViewWidget eventStampError = fb.createImage("stamp_error");
		stampContainer.addChild(eventStampError);
		eventStampError.setContentMode(2);
		eventStampError.setId(eventStampImageId);
		eventStampError.setSize(width, height);
		eventStampError.setVisible(false);
	}

	/**
	 * Scales size to the largest box with its own aspect that fits inside desiredSize, so it can
	 * enlarge as well as shrink. A 300 by 50 row (ratio 6) in a 200 by 40 box (ratio 5) is bound
	 * by width: height 200 / 6 = 33.3, width 200. A 100 by 50 row (ratio 2) is bound by height:
	 * height 40, width 80.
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
	 * Despite the name, alpha 0 and the visibility flag apply at once; only callback waits for
	 * offset, through ExecutorHelper with this view as owner. A null widget does nothing, and with
	 * a null callback the widget stays at alpha 0.
	 */
	private void setVisibleAfterDelay(final Widget pageIndicatorRegion, final boolean visible, final Runnable callback, long offset) {
		if (pageIndicatorRegion != null) {
			pageIndicatorRegion.setAlpha(0f);
			pageIndicatorRegion.setVisible(visible);

			if (callback != null) {
				ExecutorHelper.scheduleDelayed(this, offset, callback);
			}
		}
	}

	@Override
	public void onPropertyUpdated(String id, final Object value) {
		super.onPropertyUpdated(id, value);

		final Widget root = getRootWidget();
		if (root == null)
			return;

		// The Boolean and a 0.4 value are passed to WidgetUtils.setPairOpacity for the time-left
		// and estimated labels.
		if ("property_label_switch_anim".equals(id) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					// estimated label and time label
					Widget estimatedBonus = root.getChildById(StampCardComponent.LABEL_ESTIMATED_BONUS);
					Widget timeLeft = root.getChildById(StampCardComponent.LABEL_TIME_LEFT);

					if (estimatedBonus != null && timeLeft != null) {
						final boolean showOldLabel = (Boolean) value;

						WidgetUtils.setPairOpacity(0.4f, timeLeft, estimatedBonus, showOldLabel);

					}
				}
			});
		} else if ("property_stamps".equals(id) && value instanceof List) {
			// Index 0 is the stamp count and index 1 the collected count, each a Long, with null
			// read as 0; a list shorter than two throws, and any third entry selects the
			// error-marking branch below.
			final List stampList = (List) value;
			final long stampPos = stampList.get(0) != null ? (Long) stampList.get(0) : 0L;

			final long fullStampPos = stampList.get(1) != null ? (Long) stampList.get(1) : 0L;

			// Acts only when either count differs from the last one handled; the fields are
			// updated at the end on this thread, without waiting for the posted Runnables.
			if (stampPos != shownStampCount || fullStampPos != shownCollectedCount) {

				final long stampCount = stampPos;
				ExecutorHelper.executeOnPrimary(new Runnable() {
					@Override
					public void run() {
						AnchoredWidget stampCard = (AnchoredWidget) WidgetUtils.getChild(root, STAMP_CARD_CONTAINER);
						if (stampCard == null)
							return;
						DSize sizeStampCard = stampCard.getSize();

						// natural size
						DSize stampSize = stampCount > 0 ? getWidgetFactory().getImageSize("stamp_empty_icon") : null;

						// assume all stamps are same size
						if (stampCount > 0) {
							// Example: 3 stamps of natural size 40 by 40, spacing 5, card 170 by
							// 28. The 130 by 40 row fits bound by height to 91 by 28; minus 10 of
							// spacing gives 81, so each stamp is 27 wide and 27 high. Spacing is
							// removed after fitting, so it stays fixed while the stamps scale.
							double aspectRatio = stampSize.width / stampSize.height;
							double totalSpacing = (stampCount - 1) * stampSpacing;
							DSize rowSize = new DSize(stampCount * stampSize.width + totalSpacing, stampSize.height);
							stampSize.width = (fitSize(sizeStampCard, rowSize).width - totalSpacing) / stampCount;
							stampSize.height = stampSize.width / aspectRatio;
						}

						// Old cells are removed first; with a count of 0 the row is left empty and
						// no layout is requested.
						stampCard.removeAllChildren();

						if (stampCount > 0) {
							for (int i = 0; i < stampCount; i++) {
								// Grows the shared id lists to cover index i; ids from a larger
								// count seen earlier stay in the lists, unused.
								if (emptyStampIds.size() <= i) {
									emptyStampIds.add(IdGenerator.nextId());
								}
								if (stampIconIds.size() <= i) {
									stampIconIds.add(IdGenerator.nextId());
								}

								addStamp(stampCard,
										emptyStampIds.get(i),
										stampIconIds.get(i),
										stampSize.width,
										stampSize.height);
							}
							stampCard.setLayoutEnabled(true);
							stampCard.requestLayout();
						}
					}

				});

				// Posted after the rebuild. Both branches look stamps up by emptyStampIds, which
				// is the stamp_icon image, and stop the whole loop at the first missing one.
				if (stampList.size() > 2) {
					ExecutorHelper.executeOnPrimary(new Runnable() {
						@Override
						public void run() {
							final AnchoredWidget stampCard = (AnchoredWidget) WidgetUtils.getChild(root, STAMP_CARD_CONTAINER);
							if (stampCard != null) {
								for (int i = 0; i < stampCount; i++) {
									final Widget stamp = stampCard.getChildById(emptyStampIds.get(i));
									if (stamp == null) {
										return;
									}

									final int index = i;

									// With offset 0, each stamp_icon image is hidden at alpha 0;
									// the callback then sets it to 0.2 while it stays hidden, and
									// shows the stamp_error image of the same cell.
									setVisibleAfterDelay(stamp, false, new Runnable() {
										@Override
										public void run() {
											Widget content = stamp;
											if (content != null) {
												content.setAlpha(0.2f);
											}

											Widget stampIcon = stampCard.getChildById(stampIconIds.get(index));
											if (stampIcon != null) {
												stampIcon.setVisible(true);
											}
										}
									}, 0L);

								}
							}
						}
					});
				} else {
					ExecutorHelper.executeOnPrimary(new Runnable() {
						@Override
						public void run() {
							final AnchoredWidget stampCard = (AnchoredWidget) WidgetUtils.getChild(root, STAMP_CARD_CONTAINER);
							if (stampCard != null) {
								// Spreads the starts over half a second in total: 4 stamps give a
								// step of 0.125, so the delays are 250, 375, 500 and 625 by index;
								// step also sets the animation lengths. A count of 0 makes step
								// infinite, but the loop then never runs.
								final float step = 0.5f / stampCount;
								for (int i = 0; i < stampCount; i++) {
									final Widget stamp = stampCard.getChildById(emptyStampIds.get(i));
									if (stamp == null) {
										return;
									}
									final long delay = 250L + i * (long) (1000 * step);

									// Stamps below the collected count are shown and the rest
									// hidden; all of them start at alpha 0 before the delayed fade
									// and scale.
									setVisibleAfterDelay(stamp, i < fullStampPos, new Runnable() {
										@Override
										public void run() {
											Widget content = stamp;

											if (content != null) {
												// Set the scale for the x axis to max then grow to 1 in the y axis
												content.fadeIn(step * 0.5f, null);
												content.animateScale(step, 0.01f, 1f, null);
											}
										}
									}, delay);
								}
							}
						}
					});
				}

				// Recorded even if the Runnables later bail out, so a repeated update with the
				// same counts will not retry.
				shownStampCount = stampPos;
				shownCollectedCount = fullStampPos;

			}

		}
	}
}
