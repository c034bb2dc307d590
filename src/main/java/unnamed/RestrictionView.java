/*
 * Shows two requirement boxes, one for the XP level and one for the VIP rank, each with a
 * background, an icon, optional text and a checkmark overlay. createView reads the presentation
 * mode and a height callback from controller options. It builds a vertical main layout holding a
 * lock-and-title row, the boxes row and, in the popup only, VIP hint texts with a shop button.
 * onPropertyUpdated later toggles, checks or restyles these parts by their generated ids on the
 * primary executor and refits the affected layout, running the stored callback when the height may
 * have changed.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.LeaderboardRequirementsPanel.PresentationMode;

/**
 * View displaying restriction checks or requirements in a dialog or sidebar
 */
public class RestrictionView extends ViewBuilderHelper {

	// View construction constants
	public static final boolean SHOW_BOUNDS = false;
	/**
	 * Box backgrounds: gray for an unmet requirement, green once checked.
	 */
	private static final String BG_GRAY_BORDER = "races_dark_box_gray_border";
	private static final String BG_GREEN_BORDER = "races_dark_box_green_border";

	// Widget IDs
	private static final int XP_RESTRICTION_CONTAINER = IdGenerator.nextId();
	private static final int VIP_RESTRICTION_CONTAINER = IdGenerator.nextId();
	private static final int VIP_TEXTS_CONTAINER = IdGenerator.nextId();
	private static final int PLUS_CHAR = IdGenerator.nextId();
	private static final int BACKGROUND = IdGenerator.nextId();
	private static final int ICON = IdGenerator.nextId();
	private static final int CHECK = IdGenerator.nextId();
	private static final int CONTAINER_MAIN_LAYOUT = IdGenerator.nextId();
	private static final int CONTAINER_TITLE_LAYOUT = IdGenerator.nextId();
	private static final int CONTAINER_BOXES_LAYOUT = IdGenerator.nextId();
	private static final int LOCK_ICON = IdGenerator.nextId();
	private static final int BG_RED = IdGenerator.nextId();

	// Spacing between and around the parts of the view
	private static final double BOTTOM_SPACING = CellStyles.getUnit() * 0.02;

	// Called whenever the height of the view may have changed
	private Runnable heightChangedCallback;

	// Where the view is shown: popup, collapsed or expanded sidebar
	private PresentationMode displayMode;

	/**
	 * Restyles the direct children of one restriction box. The background turns green or gray, the
	 * checkmark shows or hides, and the icon and any text fade to 30% opacity when checked. Does
	 * nothing if the box is not found.
	 */
	private void setRestrictionChecked(int containerId, boolean checked) {
		Widget container = getRoot().findChild(containerId);
		if (container != null) {
			for (Widget child : container.getChildren()) {
				if (child instanceof IImageViewWidget) {
					int id = child.getId();
					// The new background image is loaded at the widget's current size.
					if (id == BACKGROUND) {
						((IImageViewWidget) child).loadImage(checked ? BG_GREEN_BORDER : BG_GRAY_BORDER, child.getSize());
					} else if (id == CHECK) {
						child.setVisible(checked);
					} else if (id == ICON) {
						child.setAlpha(checked ? 0.3f : 1f);
					}
				}
				if (child instanceof TextWidget) {
					child.setAlpha(checked ? 0.3f : 1f);
				}
			}
		}
	}

	/**
	 * Refits the layout with the given id to its children and, if asked, makes the root as tall as
	 * that layout, then reports a possible height change. If the layout is missing, nothing
	 * happens, and the callback is not run either.
	 */
	private void refreshContainer(int containerId, boolean alsoUpdateRootHeight) {
		BaseWidget layout = (BaseWidget) WidgetUtils.getChild(getRoot(), containerId);
		if (layout != null) {
			layout.setFitContent(true);
			layout.invalidate();

			if (alsoUpdateRootHeight) {
				// Root takes the height of the container
				getRoot().setHeight(layout.getHeight());
			}
			if (heightChangedCallback != null) {
				heightChangedCallback.run();
			}
		}
	}

	/**
	 * Swaps the VIP box icon for the badge of the given tier, keeping the icon's current size.
	 */
	private void setRequiredVip(RankTier rankTier) {
		Widget vipRestrictions = WidgetUtils.getChild(getRoot(), VIP_RESTRICTION_CONTAINER);
		IImageViewWidget imageView = (IImageViewWidget) WidgetUtils.getChild(vipRestrictions, ICON);
		if (imageView != null) {
			imageView.loadImage(VipBadges.getBadgeName(rankTier), imageView.getSize());
		}
	}

	/**
	 * Refits the boxes row after a box was shown or hidden. Outside the popup, the main layout is
	 * refitted too, and the red background and root heights are recomputed from it by the same
	 * rule createView uses.
	 */
	private void relayoutBoxes() {
		BaseWidget boxes = (BaseWidget) WidgetUtils.getChild(getRoot(), CONTAINER_BOXES_LAYOUT);
		if (boxes != null) {
			boxes.setFitContent(true);
			boxes.invalidate();

			if (displayMode != PresentationMode.Popup) {
				Widget bg = WidgetUtils.getChild(getRoot(), BG_RED);
				Widget mainLayout = WidgetUtils.getChild(getRoot(), CONTAINER_MAIN_LAYOUT);
				if (bg != null && mainLayout != null) {
					((BaseWidget) mainLayout).setFitContent(true);
					bg.setHeight(mainLayout.getHeight() - BOTTOM_SPACING);
					getRoot().setHeight(mainLayout.getHeight());
				}
			}

			if (heightChangedCallback != null) {
				heightChangedCallback.run();
			}
		}
	}

	/**
	 * Each recognized key needs a value of the stated type; other keys or types are ignored.
	 * Widget changes are posted to the primary executor instead of being made on the calling
	 * thread, and nothing happens while the view has no root.
	 */
	@Override
	public void onPropertyUpdated(String key, final Object value) {
		final Widget root = getRoot();
		if (root == null) {
			return;
		}

		if ("property_show_plus".equals(key) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					WidgetUtils.setChildFlag(root, PLUS_CHAR, (Boolean) value);
					refreshContainer(CONTAINER_BOXES_LAYOUT, false);
				}
			});
		}
		else if ("property_xp_checked".equals(key) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					setRestrictionChecked(XP_RESTRICTION_CONTAINER, (Boolean) value);
				}
			});
		}
		else if ("property_vip_checked".equals(key) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					boolean checked = (Boolean) value;
					setRestrictionChecked(VIP_RESTRICTION_CONTAINER, checked);
					// A checked VIP requirement hides the hint texts; the main layout and root are
					// refitted because this changes the view's height.
					WidgetUtils.setChildFlag(root, VIP_TEXTS_CONTAINER, !checked);
					refreshContainer(CONTAINER_MAIN_LAYOUT, true);
				}
			});
		}
		else if ("property_required_vip".equals(key) && value instanceof RankTier) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					setRequiredVip((RankTier) value);
				}
			});
		}
		else if ("property_show_lock".equals(key) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					WidgetUtils.setChildFlag(root, LOCK_ICON, (Boolean) value);
					refreshContainer(CONTAINER_TITLE_LAYOUT, false);
				}
			});
		}
		else if ("property_show_level".equals(key) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					WidgetUtils.setChildFlag(getRoot(), XP_RESTRICTION_CONTAINER, Boolean.TRUE.equals(value));
					// Showing or hiding a box changes the size of the boxes row, so the row and,
					// in sidebars, the background are refitted.
					relayoutBoxes();
				}
			});
		}
		else if ("property_show_vip".equals(key) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					WidgetUtils.setChildFlag(getRoot(), VIP_RESTRICTION_CONTAINER, Boolean.TRUE.equals(value));
					relayoutBoxes();
				}
			});
		}
	}

	@Override
	public void onDetach() {
		// Forget the height callback on detaching
		heightChangedCallback = null;
		super.onDetach();
	}

	/**
	 * Because onDetach clears the callback, a later onAttach reports a height only if createView
	 * has stored the callback again.
	 */
	@Override
	public void onAttach() {
		super.onAttach();
		// Report the height once attached
		if (heightChangedCallback != null) {
			heightChangedCallback.run();
		}
	}

	@Override
	public Widget createView(Object arg, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
		WidgetFactory factory = getFactory();
		ContainerWidget container = factory.createContainer(arg);
		double containerWidth = container.getWidth();
		double padding = BOTTOM_SPACING;
		// Both options are read before any box is built, because createRestrictionBox sizes its
		// parts from displayMode.
		displayMode = (PresentationMode) controller.getOption("property_environment");
		heightChangedCallback = (Runnable) controller.getOption("property_changed_height");

		AnchoredWidget mainLayout = factory.createLayout(Orientation.VERTICAL);
		container.addChild(mainLayout);
		mainLayout.setId(CONTAINER_MAIN_LAYOUT);
		mainLayout.setWidth(containerWidth);
		mainLayout.setSpacing(padding);
		mainLayout.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
		IImageViewWidget bottomBg = null;
		// Sidebars get padding around the content and a red background image placed half the
		// padding down. Its height is set at the end, once the layout's height is known.
		if (displayMode != PresentationMode.Popup) {
			mainLayout.setPadding(padding, padding);
			bottomBg = factory.createImage("bg_limit_sidebar");
			container.addChild(bottomBg);
			bottomBg.setId(BG_RED);
			bottomBg.setContentMode(2);
			bottomBg.setWidth(containerWidth);
			bottomBg.setY(padding / 2);
		}

		// Title with lock icon
		AnchoredWidget titleLayout = factory.createLayout(Orientation.HORIZONTAL);
		mainLayout.addChild(titleLayout);
		titleLayout.setId(CONTAINER_TITLE_LAYOUT);
		titleLayout.setSpacing(padding);
		titleLayout.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
		final FontSize heightRef = FontSize.LARGE;

		// Lock icon in front of title
		IImageViewWidget lockIcon = factory.createImage("races_lock");
		titleLayout.addChild(lockIcon);
		lockIcon.setId(LOCK_ICON);
		lockIcon.setContentMode(2);
		// The lock and the title share one height, 1.7 times the LARGE font size.
		double lockHeight = CellStyles.sizeOf(heightRef) * 1.7;
		lockIcon.setSize(lockIcon.getWidth() / lockIcon.getHeight() * lockHeight, lockHeight);

		// The title text is left out in the collapsed sidebar
		TextWidget title = null;
		if (displayMode != PresentationMode.SidebarCollapsed) {
			title = factory.createLabel();
			titleLayout.addChild(title);
			title.setId(LeaderboardRequirementsPanel.LABEL_TITLE);
			CellStyles.applySize(title, heightRef);
			// The title starts as wide as the container; onStringProperty narrows it to its
			// measured text.
			title.setSize(containerWidth, lockHeight);
			title.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			title.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		}

		// Fit layout to icon and title and use explicit height to enable centering contents
		titleLayout.setHeight(Math.max(lockIcon.getHeight(), title != null ? title.getHeight() : 0));
		titleLayout.setFitContent(true);

		// The collapsed sidebar stacks the boxes vertically
		Orientation orientation = displayMode == PresentationMode.SidebarCollapsed ? Orientation.VERTICAL : Orientation.HORIZONTAL;
		AnchoredWidget boxesLayout = factory.createLayout(orientation);
		mainLayout.addChild(boxesLayout);
		boxesLayout.setId(CONTAINER_BOXES_LAYOUT);
		boxesLayout.setAnchor(AnchoredWidget.AnchorPoint.CENTER);

		// Box width depends on where the view is shown
		double boxWidth;
		if (displayMode == PresentationMode.Popup)
			boxWidth = CellStyles.getUnit() * 0.35;
		else if (displayMode == PresentationMode.SidebarCollapsed)
			boxWidth = containerWidth * 0.9;
		else
			boxWidth = containerWidth * 0.475;

		BaseWidget xpPart = createRestrictionBox(factory, boxWidth, boxesLayout, XP_RESTRICTION_CONTAINER, LeaderboardRequirementsPanel.LABEL_REQUIRED_LEVEL, "profile_star");

		// The popup puts a large plus between the boxes, as tall as the XP box.
		if (displayMode == PresentationMode.Popup) {
			TextWidget plus = factory.createLabel();
			boxesLayout.addChild(plus);
			plus.setId(PLUS_CHAR);
			CellStyles.applyStyle(plus, FontSize.HUGE, FontWeight.BOLD);
			plus.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			plus.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
			plus.setSize(containerWidth * 0.1, xpPart.getHeight());
			plus.setText("+");
		} else if (displayMode == PresentationMode.SidebarExpanded) {
			// In the expanded sidebar, two boxes of 0.475 width plus this 0.025 spacer fill 0.975
			// of the container width.
			BaseWidget spacer = factory.createBox(containerWidth * 0.025, 0);
			boxesLayout.addChild(spacer);
		}

		// The VIP icon starts as the badge for a null tier until "property_required_vip" supplies
		// a tier.
		String vipBadgeName = VipBadges.getBadgeName((RankTier) null);
		BaseWidget vipPart = createRestrictionBox(factory, boxWidth, boxesLayout, VIP_RESTRICTION_CONTAINER, LeaderboardRequirementsPanel.LABEL_REQUIRED_VIP_LEVEL, vipBadgeName);

		// Collapsed sidebar takes the full width, otherwise the layout gets the height of the higher box
		if (displayMode == PresentationMode.SidebarCollapsed)
			boxesLayout.setWidth(containerWidth);
		else
			boxesLayout.setHeight(Math.max(xpPart.getHeight(), vipPart.getHeight()));

		boxesLayout.setFitContent(true);

		// Add VIP texts for popups
		if (displayMode == PresentationMode.Popup) {
			// Created with height 1 and resized once its children are placed. label1, label2 and
			// the shop button each sit below the one before, so the box ends at the button's
			// bottom.
			ContainerWidget vipTexts = factory.createBox(containerWidth, 1);
			mainLayout.addChild(vipTexts);
			vipTexts.setId(VIP_TEXTS_CONTAINER);

			TextWidget label1 = factory.createLabel();
			vipTexts.addChild(label1);
			label1.setId(LeaderboardRequirementsPanel.LABEL_BOOST_TEXT);
			CellStyles.applyStyle(label1, FontSize.LARGE, FontWeight.BOLD);
			label1.setSize(containerWidth, label1.getLineHeight() * 2f * 1.1);
			label1.setMaxLines(2);
			label1.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			label1.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

			TextTags label2 = factory.createTextTag();
			vipTexts.addChild(label2);
			label2.setId(LeaderboardRequirementsPanel.LABEL_MISSING_VIP_POINTS);
			CellStyles.applySize(label2, FontSize.LARGE);
			label2.setY(label1.getBottom() + padding * 0.5);
			label2.setSize(containerWidth, label2.getLineHeight());
			label2.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			label2.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

			// Buy VIP points
			ButtonApi shopButton = factory.createButton();
			vipTexts.addChild(shopButton);
			shopButton.setId(LeaderboardRequirementsPanel.BUTTON_SHOP);
			CellStyles.applyStyle(shopButton, 11);
			shopButton.setY(label2.getBottom() + padding);
			shopButton.setWidth(containerWidth * 0.18);
			shopButton.invalidate();

			vipTexts.setHeight(shopButton.getY() + shopButton.getHeight());
		}

		mainLayout.setFitContent(true);
		// The outer container is resized to the fitted main layout's height.
		container.setHeight(mainLayout.getHeight());

		if (bottomBg != null) {
			// Subtracting the padding, together with the padding/2 offset, leaves half the padding
			// free above and below the red background.
			bottomBg.setHeight(mainLayout.getHeight() - padding);
		}

		return container;
	}

	/**
	 * Builds one restriction box. Collapsed-sidebar boxes are square, with a larger icon (0.7 of
	 * the height, 15% from the top) and no text. Other boxes are 0.7 as high as wide, with a
	 * 0.4-height icon at 10% and text filling the lower half at 90% width.
	 */
	private BaseWidget createRestrictionBox(WidgetFactory factory, double boxWidth, BaseWidget layout, int containerId, int labelId, String icon) {
		double boxHeight;
		if (displayMode == PresentationMode.SidebarCollapsed)
			boxHeight = boxWidth;
		else
			boxHeight = boxWidth * 0.7;
		ContainerWidget box = factory.createBox(boxWidth, boxHeight);
		layout.addChild(box);
		box.setId(containerId);

		// Box background
		IImageViewWidget bg = factory.createImage(BG_GRAY_BORDER);
		box.addChild(bg);
		bg.setId(BACKGROUND);
		bg.setContentMode(2);
		bg.setSize(boxWidth, boxHeight);

		// Box icon (badge, xp star, etc)
		IImageViewWidget iconWidget = factory.createImage(icon);
		box.addChild(iconWidget);
		iconWidget.setId(ICON);
		double iconHeight = boxHeight * (displayMode != PresentationMode.SidebarCollapsed ? 0.4 : 0.7);
		// Keeps the image's aspect ratio: a 100x50 source at an icon height of 40 becomes 80 wide.
		double iconWidth = iconWidget.getWidth() / iconWidget.getHeight() * iconHeight;
		iconWidget.setY(boxHeight * (displayMode == PresentationMode.SidebarCollapsed ? 0.15 : 0.1));
		iconWidget.setSize(iconWidth, iconHeight);
		iconWidget.setContentMode(2);
		iconWidget.invalidate();

		// No restriction text in the collapsed sidebar
		if (displayMode != PresentationMode.SidebarCollapsed) {
			// Restriction text
			TextWidget title = factory.createLabel();
			box.addChild(title);
			title.setId(labelId);
			FontSize fontSize = displayMode == PresentationMode.Popup ? FontSize.LARGE : FontSize.XSMALL;
			CellStyles.applyStyle(title, fontSize, FontWeight.BOLD);
			title.setY(boxHeight * 0.5);
			title.setSize(boxWidth * 0.9, boxHeight * 0.5);
			title.setMaxLines(2);
			title.invalidate();

			title.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			title.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		}

		// Overlay with checkmark for already checked requirements
		IImageViewWidget check = factory.createImage("generic_accept");
		box.addChild(check);
		check.setId(CHECK);
		// checkWidth holds the aspect ratio, not a width; multiplying it by the height (0.3 of the
		// box) gives the real width.
		double checkWidth = check.getWidth() / check.getHeight();
		double checkHeight = boxHeight * 0.3;
		check.setSize(checkWidth * checkHeight, checkHeight);
		check.invalidate();
		check.refresh();

		return box;
	}

	/**
	 * Only the title label is handled. Its width changes to fit the measured text, or stays as it
	 * is when no measure is returned. The title row is then refitted so the lock and title stay
	 * centered together.
	 */
	@Override
	public void onStringProperty(ControllerFacade controller, int labelId, String text) {
		if (labelId == LeaderboardRequirementsPanel.LABEL_TITLE) {
			TextWidget title = (TextWidget) WidgetUtils.getChild(getRoot(), labelId);
			if (title != null) {
				// Fit the title width to its text
				DSize metrics = title.measureText(getFactory());
				title.setWidth(metrics != null ? metrics.width : title.getWidth());
				refreshContainer(CONTAINER_TITLE_LAYOUT, false);
			}
		}
	}
}
