/*
 * Fills the race-rules content area with a row of boxes: one for spin points, one for win points
 * and, when the race has a max-spins reward, a limit box. Each points box shows a title, a
 * description at its bottom, and as many race-type diamond icons as the matching controller option
 * gives.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class RaceSpinsInfo extends AbstractRaceInfo {


	@Override
	protected void fillContent(ContainerWidget content, ControllerFacade controller, StateBase state, AnimationSink sink) {
		double w = content.getWidth();
		double h = content.getHeight();

		final AnchoredWidget layout = getFactory().createLayout(Orientation.HORIZONTAL);
		content.addChild(layout);

		// hasMaxSpins is valid here because createView sets maxSpins before calling fillContent.
		// Three boxes get a narrower gap (10% of the width) than two (15%).
		double spacing = hasMaxSpins() ? 0.1 : 0.15;
		final double boxW = w * 0.28;
		final double boxH = h * 0.5;
		layout.setSpacing(w * spacing);
		layout.setHeight(boxH);

		// add first two boxes
		Race.RaceType racetype = ((Race) controller.getOption("propertyRace")).raceType;

		// The "property_spin_points" and "property_win_points" options must hold non-null
		// Integers, since createPointsBox unboxes them to int.
		Integer spinPoints = (Integer) controller.getOption("property_spin_points");
		createPointsBox(layout, boxW, boxH, NrOfSpinsRulesController.LABEL_SPIN, NrOfSpinsRulesController.LABEL_SPIN_POINTS, spinPoints, racetype);

		Integer winPoints = (Integer) controller.getOption("property_win_points");
		createPointsBox(layout, boxW, boxH, NrOfSpinsRulesController.LABEL_WIN, NrOfSpinsRulesController.LABEL_WIN_POINTS, winPoints, racetype);

		// LIMIT TITLE
		if (hasMaxSpins()) {
			createLimitBox(layout, boxW, boxH, CellStyles.FontSize.SMALL);
		}

		// The row is shrunk to its children and laid out only after every box has been added.
		layout.setFitContent(true);
		layout.invalidate();
		layout.refresh();
	}

	/**
	 * Draws one points box; a numDiamonds of zero or less draws no icon.
	 */
	private ContainerWidget createPointsBox(BaseWidget parent, double w, double h, int labelId, int descId, int numDiamonds, Race.RaceType raceType) {
		WidgetFactory factory = getFactory();

		ContainerWidget box = factory.createBox(w, h);
		parent.addChild(box);

		// TITLE
		final TextWidget label = factory.createLabel();
		box.addChild(label);
		label.setId(labelId);
		CellStyles.applyStyle(label, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
		label.setSize(w, label.getLineHeight());
		label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		// DESCRIPTION
		final TextWidget desc = factory.createLabel();
		box.addChild(desc);
		desc.setId(descId);
		CellStyles.applySize(desc, CellStyles.FontSize.NORMAL);
		desc.setSize(w, desc.getLineHeight() * 3.2);
		desc.setY(h - desc.getHeight());
		desc.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		desc.setVerticalAlignment(Alignment.ALIGN_TOP);

		// DIAMONDS
		String key = RaceUtils.getDiamondKey(raceType);

		// icons
		double height = label.getHeight() * 1.5;
		// Diamonds are centered in the gap between title and description. With the title ending at
		// 30, a title height of 30 (so icons 45 high) and the description at 150, the gap is 120,
		// the margin 37.5 and y is 67.5.
		double freespace = desc.getY() - label.getBottom();
		double margin = (freespace - height) / 2.0;
		final double y = label.getBottom() + margin;

		BaseWidget iconParent;
		// Several diamonds go into their own centered horizontal row; a single diamond is added
		// straight to the box.
		if (numDiamonds > 1) {
			AnchoredWidget diamonds = factory.createLayout(Orientation.HORIZONTAL);
			iconParent = diamonds;
			box.addChild(diamonds);
			diamonds.setSpacing(CellStyles.getPadding() * 0.2);
			diamonds.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
			diamonds.setHeight(height);
			diamonds.setY(y);
		}
		else {
			iconParent = box;
		}

		for (int i = 0; i < numDiamonds; i++) {
			IImageViewWidget icon = factory.createImage(key);
			iconParent.addChild(icon);

			icon.setContentMode(2);
			double w1 = icon.getWidth() / icon.getHeight() * height;
			icon.setSize(w1, height);
			if (iconParent instanceof ContainerWidget) {
				icon.setY(y);
				icon.invalidate();
			}
		}

		// The diamond row is fitted to its icons only after all of them have been added.
		if (iconParent instanceof AnchoredWidget) {
			AnchoredWidget diamonds = (AnchoredWidget) iconParent;
			diamonds.setFitContent(true);
			diamonds.invalidate();
		}

		return box;
	}
}
