/*
 * Builds the race-rules panel for one race: a centered bold title, a description under it, and a
 * content box below them that a subclass fills through fillContent. createView reads the race from
 * the controller's "propertyRace" option and stores its "MaxSpins" reward value in maxSpins. It
 * then lays out the header and hands the remaining area to fillContent. Subclasses can build
 * labelled boxes with createBox or createLimitBox, which share one layout routine; createLimitBox
 * reads maxSpins, so it gives correct results only during or after createView.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Containers explaining important information regarding the race.
 */
public abstract class AbstractRaceInfo extends ViewBuilderHelper {

	private static final boolean SHOW_BOUNDS = false;

	/**
	 * Value of the race's "MaxSpins" reward, or null when the race has none; it is set again on
	 * every createView call.
	 */
	public String maxSpins;

	/**
	 * Creates a centered, shadowed text label, adds it to parent before styling it, and gives it
	 * the given id; its height is one line of the chosen font.
	 */
	private static TextTags createLabel(WidgetFactory factory, BaseWidget parent, CellStyles.FontWeight fontWeight, CellStyles.FontSize fontSize, int id) {
		TextTags label = factory.createTextTag();
		parent.addChild(label);

		label.setId(id);
		label.setFont(CellStyles.weightOf(fontWeight), CellStyles.sizeOf(fontSize));
		label.setStyle(CellStyles.roleOf(CellStyles.TextRole.TEXT));
		label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		label.setHeight(label.getLineHeight());
		label.setShadow(0xee111111, 1, 1, 4);

		return label;
	}

	protected boolean hasMaxSpins() {
		return maxSpins != null && !maxSpins.isEmpty();
	}

	@Override
	public final Widget createView(Object arg, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
		WidgetFactory factory = getFactory();

		// Precondition: the "propertyRace" option must hold a Race, since both the cast and the
		// findReward call depend on it.
		Race race = (Race) controller.getOption("propertyRace");

		Race.Reward maxSpinsReward = race.findReward("MaxSpins");
		// Must be set before fillContent runs so that hasMaxSpins and createLimitBox see this
		// race's value.
		maxSpins = maxSpinsReward != null ? maxSpinsReward.value : null;

		// outer container
		ContainerWidget container = factory.createContainer(arg);

		double w = container.getWidth();
		double h = container.getHeight();


		// TITLE
		final TextTags title = createLabel(factory, container, CellStyles.FontWeight.BOLD, CellStyles.FontSize.XLARGE, RaceRulesPanel.LABEL_TITLE);
		// The title spans the container width less padding on both sides and sits 2.2 spacings
		// down from the top.
		title.setSize(w - CellStyles.getPadding() * 2, title.getLineHeight());
		title.alignTo(container.getCenterX(), 2.2 * CellStyles.getSpacing(), 19);

		// DESCRIPTION
		final TextTags desc = createLabel(factory, container, CellStyles.FontWeight.NORMAL, CellStyles.FontSize.LARGE, RaceRulesPanel.LABEL_DESC);
		desc.setSize(w - CellStyles.getPadding() * 2, desc.getLineHeight() * 1.5);
		// The description starts a tenth of a spacing below the title and gets one and a half
		// lines of height.
		desc.alignTo(container.getCenterX(), title.getBottom() + CellStyles.getSpacing() * 0.1, 19);


		// CONTENT
		ContainerWidget content = factory.createBox(w, h - desc.getBottom());
		container.addChild(content);
		// The content box starts where the description ends and takes the rest of the height. For
		// example, a 600-high container with the description ending at 150 gives a 450-high box at
		// y 150.
		content.setY(desc.getBottom());

		fillContent(content, controller, state, sink);

		return container;
	}

	protected ContainerWidget createBox(BaseWidget parent, double w, double h, int labelId, int descId) {
		return createDetailBox(parent, w, h, labelId, descId, null, CellStyles.FontSize.NORMAL);
	}

	protected ContainerWidget createLimitBox(BaseWidget parent, double w, double h, CellStyles.FontSize descFontSize) {
		return createDetailBox(parent, w, h, RaceRulesPanel.LABEL_LIMIT_TITLE, RaceRulesPanel.LABEL_LIMIT_DESC, maxSpins, descFontSize);
	}

	/**
	 * Lays out a box with a bold label of up to two lines at the top, a description of up to three
	 * lines pinned to the bottom, and the max_spin_icon image between them.
	 */
	private ContainerWidget createDetailBox(BaseWidget parent, double w, double h, int labelId, int descId, String detail, CellStyles.FontSize descFontSize) {
		WidgetFactory factory = getFactory();

		ContainerWidget box = factory.createBox(w, h);
		parent.addChild(box);

		final TextWidget label = factory.createLabel();
		box.addChild(label);
		label.setId(labelId);
		CellStyles.applyStyle(label, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
		label.setMaxLines(2);
		label.setSize(w, label.getLineHeight() * 2.5);
		label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		final TextWidget description = factory.createLabel();
		box.addChild(description);
		description.setId(descId);
		CellStyles.applySize(description, descFontSize);
		description.setMaxLines(3);
		description.setSize(w, description.getLineHeight() * 3.5);
		description.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		description.setVerticalAlignment(Alignment.ALIGN_TOP);
		description.setY(h - description.getHeight());

		IImageViewWidget icon = factory.createImage("max_spin_icon");
		box.addChild(icon);
		icon.setContentMode(2);
		// The icon height is the gap between label and description less half a spacing, capped at
		// 0.12 units. With the label ending at 40, the description at 120 and a spacing of 20, it
		// is min(70, 0.12 units).
		double diamondHeight = Math.min(description.getY() - label.getBottom() - CellStyles.getSpacing() * 0.5, CellStyles.getUnit() * 0.12);
		// Scales the icon width by the image's own aspect ratio so the icon is not stretched.
		double diamondWidth = icon.getWidth() / icon.getHeight() * diamondHeight;
		icon.setSize(diamondWidth, diamondHeight);
		icon.setY(label.getBottom() + CellStyles.getSpacing() * 0.5);
		icon.invalidate();

		// Only limit boxes pass a detail; it is drawn in bold over the icon, vertically centered
		// on it.
		if (detail != null) {
			final TextWidget maxSpinDetails = factory.createLabel();
			box.addChild(maxSpinDetails);
			CellStyles.applyStyle(maxSpinDetails, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
			maxSpinDetails.setSize(icon.getWidth(), maxSpinDetails.getLineHeight());
			maxSpinDetails.setPosition(icon.getX(), icon.getY() + (icon.getHeight() - maxSpinDetails.getHeight()) * 0.5);
			maxSpinDetails.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			maxSpinDetails.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
			maxSpinDetails.setColor(0xff5be6fe);
			maxSpinDetails.setText(detail);
		}

		return box;
	}

	protected abstract void fillContent(ContainerWidget content, ControllerFacade controller, StateBase state, AnimationSink sink);
}
