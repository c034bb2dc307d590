/*
 * Builds a scrollable settings view in two columns of section boxes: game, audio and notifications
 * stacked on the left, about and feedback on the right, with version labels below whichever column
 * ends lower. createView computes the shared spacing fields first, and every section builder and
 * row helper reads them, so they must be set before any builder runs. Each builder creates a
 * column-wide container with a placeholder height of 1, stacks a header and rows with spacing
 * between them, then sets the container's height to the total so the caller can place the next
 * section under it.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class SettingsPanel extends ViewBuilderHelper {
	/**
	 * 1.5% of the screen width; the vertical gap between stacked sections and the gap between the
	 * two columns.
	 */
	private double horizontalMargin;
	/**
	 * 1.2% of the screen width; inner padding of each section and the gap between its rows.
	 */
	private double spacing;
	/**
	 * 7% of the reference height; the base height of headers, labels, toggles and icon rows.
	 */
	private double rowHeight;
	private double columnWidth;

	private static final int CONTAINER_BACKGROUND_COLOR = 0x22ffffff;
	private static final boolean SHOW_BOUNDS = false;

	@Override
	public Widget createView(Object data, ControllerFacade controller, StateBase state,
			AnimationSink animator, WidgetRect baseRect) {
		WidgetFactory factory = getRenderer();
		ContainerWidget root = factory.createRoot(data);
		double width = root.getWidth();
		double height = root.getHeight();

		// The layout fields are overwritten on each createView call.
		horizontalMargin = factory.getScreenWidth() * 0.015;
		spacing = factory.getScreenWidth() * 0.012;
		rowHeight = CellStyles.getReferenceHeight() * 0.07;
		// Two columns plus one margin fill the width: width 1000 and margin 15 give columns of
		// 492.5, the right one starting at 507.5.
		columnWidth = (width - horizontalMargin) / 2;

		ScrollPanelWidget scrollPanel = factory.createScrollPanel(SHOW_BOUNDS);
		root.addChild(scrollPanel);
		scrollPanel.setSize(width, height);
		// left column: game, audio, notifications; right column: about, feedback
		double gameHeight = buildGameSection(factory, scrollPanel, 0, 0, controller).getHeight();
		// totalLeft tracks where the next left section starts: a game section 300 high with margin
		// 15 puts audio at 315.
		double totalLeft = horizontalMargin + gameHeight;

		double audioHeight = buildAudioSection(factory, scrollPanel, 0, totalLeft).getHeight();
		totalLeft += horizontalMargin + audioHeight;
		ContainerWidget notificationContainer = buildNotificationsSection(factory, scrollPanel, 0, totalLeft);
		// totalRight is the x of the right column, whose sections restart at y 0.
		double totalRight = columnWidth + horizontalMargin;
		double aboutHeight = buildAboutSection(factory, scrollPanel, totalRight, 0).getHeight();
		double feedbackY = horizontalMargin + aboutHeight;
		ContainerWidget feedbackContainer = buildFeedbackSection(factory, scrollPanel, totalRight, feedbackY);
		// The version rows go below the lower of the two column bottoms but no higher than two
		// rows above the root's bottom: height 800 with rows of 50 gives at least 700.
		double versionY = Math.max(height - rowHeight * 2, Math.max(notificationContainer.getY() + notificationContainer.getHeight(), feedbackContainer.getY() + feedbackContainer.getHeight()));

		double lineHeight = rowHeight * 0.9;
		TextWidget text = factory.createLabel();
		scrollPanel.addContent(text);
		text.setId(SettingsScreen.LABEL_VERSION);
		text.setPosition(0, versionY);
		text.setSize(width, lineHeight);
		text.setHorizontalAlignment(Alignment.ALIGN_RIGHT);
		CellStyles.applyFont(text, CellStyles.FontSize.NORMAL);
		// The next two labels share the row below the first: one left-aligned in a column's width,
		// the version number right-aligned across the full width.
		versionY += text.getHeight();
		text = factory.createLabel();
		scrollPanel.addContent(text);
		text.setId(SettingsScreen.LABEL_IXLEDOR);
		text.setPosition(0, versionY);
		text.setSize(columnWidth, lineHeight);
		text.setHorizontalAlignment(Alignment.ALIGN_LEFT);
		CellStyles.applyFont(text, CellStyles.FontSize.NORMAL);

		text = factory.createLabel();
		scrollPanel.addContent(text);
		text.setId(SettingsScreen.LABEL_VERSION_NR);
		text.setPosition(0, versionY);
		text.setSize(width, lineHeight);
		text.setHorizontalAlignment(Alignment.ALIGN_RIGHT);
		CellStyles.applyFont(text, CellStyles.FontSize.NORMAL);
		// the content grows to its lowest row, so that the panel scrolls to the notifications and the version
		scrollPanel.updateContentSize();
		return root;
	}

	private ContainerWidget buildAboutSection(WidgetFactory factory, ScrollPanelWidget parent, double x, double y) {
		double yOffset = spacing;
		// The height of 1 is a placeholder, replaced by setHeight once all rows are stacked.
		ContainerWidget container = factory.createContainer(columnWidth, 1.);
		parent.addContent(container);
		container.setPosition(x, y);
		container.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);
		double offsetX = spacing;
		TextWidget headline = createHeaderLabel(SettingsScreen.LABEL_ABOUT, container, offsetX, yOffset);
		double widgetHeight = headline.getHeight();
		// Each row advances yOffset by its height plus spacing; starting at spacing, this leaves
		// spacing above the header and below the last row.
		yOffset += widgetHeight + spacing;
		ButtonApi button = createIconButton(SettingsScreen.BUTTON_LIKE, container, "icon_thumb", offsetX, yOffset);
		widgetHeight = button.getHeight();
		yOffset += widgetHeight + spacing;
		button = createIconButton(SettingsScreen.BUTTON_RATE, container, "icon_rating", offsetX, yOffset);
		widgetHeight = button.getHeight();
		yOffset += widgetHeight + spacing;
		button = createIconButton(SettingsScreen.BUTTON_HELP, container, "icon_help", offsetX, yOffset);
		widgetHeight = button.getHeight();
		yOffset += widgetHeight + spacing;
		// For spacing 12, a header of 50 and three buttons of 55, the height is 12 + 62 + 3 × 67 =
		// 275.
		container.setHeight(yOffset);
		return container;
	}

	private ContainerWidget buildFeedbackSection(WidgetFactory factory, ScrollPanelWidget parent, double x, double y) {
		double yOffset = spacing;
		ContainerWidget container = factory.createContainer(columnWidth, 1.);
		parent.addContent(container);
		container.setPosition(x, y);
		container.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);
		double buttonX = container.getWidth() / 2;
		double offsetX = spacing;
		TextWidget header = createHeaderLabel(SettingsScreen.LABEL_FEEDBACK, container, offsetX, yOffset);
		double headerHeight = header.getHeight();
		yOffset += headerHeight + spacing;

		// Label and button split the row: with container width 492.5 and spacing 12 the label is
		// 234.25 wide and the button, from 246.25, is 234.25 wide, ending 12 short of the right
		// edge.
		double labelWidth = container.getWidth() / 2 - offsetX;
		TextWidget label = createIconLabel(SettingsScreen.LABEL_REPORT_ERROR, container, offsetX, yOffset, labelWidth);
		ButtonApi button = createIconButton(SettingsScreen.BUTTON_REPORT_ERROR, container, null, buttonX, yOffset);
		CellStyles.applyButtonStyle(button, 9);
		button.setWidth(container.getWidth() - labelWidth - 2 * spacing);
		// The row advances by the taller of label and button.
		yOffset += Math.max(label.getHeight(), button.getHeight()) + spacing;
		// The support chat row is added only when the screen's app config enables it; this reads
		// getScreen, so a live screen must be set.
		if (getScreen().getAppConfig().isSupportChatEnabled()) {
			button = createIconButton(SettingsScreen.BUTTON_SUPPORT_CHAT, container, "icon_chat", offsetX, yOffset);
			yOffset += button.getHeight() + spacing;
		}
		container.setHeight(yOffset);
		return container;
	}

	private ContainerWidget buildNotificationsSection(WidgetFactory factory, ScrollPanelWidget parent, double x, double y) {
		double yOffset = spacing;
		ContainerWidget container = factory.createContainer(columnWidth, 1.);
		parent.addContent(container);
		container.setPosition(x, y);
		container.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);

		double offsetX = spacing;
		TextWidget headline = createHeaderLabel(SettingsScreen.LABEL_NOTIFICATIONS, container, offsetX, yOffset);
		double widgetHeight = headline.getHeight();
		yOffset += widgetHeight + spacing;
		ImageWidget checkbox = createToggle(SettingsScreen.CHECKBOX_TIMED, container, offsetX, yOffset);
		widgetHeight = checkbox.getHeight();
		yOffset += widgetHeight + spacing;
		checkbox = createToggle(SettingsScreen.CHECKBOX_SHOP, container, offsetX, yOffset);
		widgetHeight = checkbox.getHeight();
		yOffset += widgetHeight + spacing;
		checkbox = createToggle(SettingsScreen.CHECKBOX_PROMOTIONS_AND_NEWS, container, offsetX, yOffset);
		widgetHeight = checkbox.getHeight();
		yOffset += widgetHeight + spacing;
		container.setHeight(yOffset);
		return container;
	}

	private ContainerWidget buildAudioSection(WidgetFactory factory, ScrollPanelWidget parent, double x, double y) {
		double yOffset = spacing;
		ContainerWidget container = factory.createContainer(columnWidth, 1.);
		parent.addContent(container);
		container.setPosition(x, y);
		container.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);

		double offsetX = spacing;
		TextWidget headline = createHeaderLabel(SettingsScreen.LABEL_AUDIO, container, offsetX, yOffset);
		double widgetHeight = headline.getHeight();
		yOffset += widgetHeight + spacing;
		ImageWidget checkbox = createToggle(SettingsScreen.CHECKBOX_MUSIC, container, offsetX, yOffset);
		widgetHeight = checkbox.getHeight();
		yOffset += widgetHeight + spacing;
		checkbox = createToggle(SettingsScreen.CHECKBOX_SOUND, container, offsetX, yOffset);
		widgetHeight = checkbox.getHeight();
		yOffset += widgetHeight + spacing;
		container.setHeight(yOffset);
		return container;
	}

	private ContainerWidget buildGameSection(WidgetFactory factory, ScrollPanelWidget parent, double x, double y, ControllerFacade controller) {
		double yOffset = spacing;
		ContainerWidget container = factory.createContainer(columnWidth, 1.);
		parent.addContent(container);
		container.setPosition(x, y);
		container.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);
		
		double offsetX = spacing;
		TextWidget widget = createHeaderLabel(SettingsScreen.LABEL_GAME, container, offsetX, yOffset);
		double widgetHeight = widget.getHeight();
		yOffset += widgetHeight + spacing;
		// The download row appears only when the property equals Boolean.TRUE; null or any other
		// value skips it and the toggles move up.
		if (Boolean.TRUE.equals(controller.getProperty("propertyIconDownloadVisible"))) {
			double labelWidth = container.getWidth() / 2 - offsetX;
			widget = createIconLabel(SettingsScreen.LABEL_GAME_ICONS, container, offsetX, yOffset, labelWidth);
			ButtonApi button = createIconButton(SettingsScreen.BUTTON_DOWNLOAD, container, null, container.getWidth() / 2, yOffset);
			CellStyles.applyButtonStyle(button, 9);
			button.setWidth(container.getWidth() - labelWidth - 2 * offsetX);
			// The button is centred on the label's row: a label 50 high and a button 40 high put
			// it at yOffset + 25 - 20 = yOffset + 5.
			button.setY(yOffset + widget.getHeight() / 2 - button.getHeight() / 2);
			yOffset += Math.max(widget.getHeight(), button.getHeight()) + spacing;
		}

		widgetHeight = createToggle(SettingsScreen.CHECKBOX_MEGABIGWIN, container, offsetX, yOffset).getHeight();
		yOffset += widgetHeight + spacing;
		widgetHeight = createToggle(SettingsScreen.CHECKBOX_MAXBET, container, offsetX, yOffset).getHeight();
		yOffset += widgetHeight + spacing;
		container.setHeight(yOffset);
		return container;
	}

	private TextWidget createHeaderLabel(int id, ContainerWidget parent, double x, double y) {
		TextWidget text = getRenderer().createLabel();
		parent.addChild(text);
		text.setId(id);
		text.setPosition(x, y);
		text.setSize(parent.getWidth() - 2 * spacing, rowHeight);
		CellStyles.applyFont(text, CellStyles.FontSize.NORMAL);
		return text;
	}

	private TextWidget createIconLabel(int id, ContainerWidget parent, double x, double y, double width) {
		TextWidget text = getRenderer().createLabel();
		parent.addChild(text);
		text.setId(id);
		text.setPosition(x, y);
		text.setSize(width, rowHeight);
		CellStyles.applyFont(text, CellStyles.FontSize.NORMAL);
		text.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		return text;
	}

	private ImageWidget createToggle(int id, ContainerWidget parent, double x, double y) {
		ImageWidget checkbox = getRenderer().createToggle();
		parent.addChild(checkbox);
		checkbox.setId(id);
		checkbox.setImages("toggle_bg_off", "toggle_bg_on", 1);
		checkbox.setPosition(x, y);
		checkbox.setSize(parent.getWidth() - 2 * spacing, rowHeight);
		checkbox.setFont(CellStyles.getTypeface(CellStyles.FontWeight.NORMAL),
				CellStyles.getTextSize(CellStyles.FontSize.NORMAL));
		return checkbox;
	}

	private ButtonApi createIconButton(int id, ContainerWidget parent, String iconName, double x, double y) {
		// A named icon is a separate image in the parent, not in the button, placed at the
		// container's horizontal middle and centred in the row; with rowHeight 50 it is 30 high at
		// y + 10, its width kept to the image's aspect ratio.
		if (iconName != null) {
			DSize sizeInfo = getRenderer().getImageSize(iconName);
			IImageViewWidget icon = getRenderer().createImage(iconName);
			double scale = icon.getWidth() / icon.getHeight();
			double iconHeight = rowHeight * 0.6;
			icon.setSize(scale * iconHeight, iconHeight);
			parent.addChild(icon);
			icon.setPosition(parent.getWidth() / 2, y + (rowHeight - iconHeight) / 2);
		}
		ButtonApi button = getRenderer().createButton();
		parent.addChild(button);
		button.setId(id);
		button.setPosition(x, y);
		// With an icon the button spans the container minus two spacings at 1.1 rows high, text
		// left-aligned; without one only its width is set, half a column, and the callers restyle
		// and widen it afterwards.
		if (iconName != null) {
			button.setHorizontalAlignment(Alignment.ALIGN_LEFT);
			button.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
			button.setSize(parent.getWidth() - 2 * spacing, 1.1 * rowHeight);
			CellStyles.applyIconButtonStyle(button);
		} else {
			button.setWidth(columnWidth / 2);
		}
		return button;
	}
}
