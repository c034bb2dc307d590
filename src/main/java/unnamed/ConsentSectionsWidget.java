package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Vector;

/**
 * Builds the consent view from up to three stacked sections: terms, newsletter and profiling. The
 * heights measured while building are kept in fields, because the property callbacks later move or
 * resize sections by those same amounts.
 */
public class ConsentSectionsWidget extends ViewBuilderHelper
{
	private static final int CONTAINER_BACKGROUND_COLOR      = 0x22FFFFFF;
	private static final int SEPARATOR_LINE_COLOR            = 0xAAFFFFFF;

	private static final float DEFAULT_ANIMATION_DURATION = 0.2f;

	private static final boolean SHOW_BOUNDS = false;

	public static final int CONTAINER_PARENT = IdGenerator.nextId();

	/**
	 * These ids are created once per class load and shared by every instance. onStringProperty
	 * uses them to find the status icon next to each date label.
	 */
	private static final int ICON_TERMS_GTC_DATE     = IdGenerator.nextId();
	private static final int ICON_TERMS_DPP_DATE     = IdGenerator.nextId();
	private static final int ICON_NEWSLETTER_DATE    = IdGenerator.nextId();
	private static final int ICON_PROFILING_DATE     = IdGenerator.nextId();

	/**
	 * The layout fields below are set in createView and the section builders. The callbacks read
	 * whatever the most recent build left in them.
	 */
	private double unitSize;
	private double rowHeight;
	private double rowSpacing;
	private double padding;
	private double buttonHeight;
	private double termsOffsetY;
	private double newsletterHeight;
	private double profilingHeight;
	private boolean newsletterBenefitsOn;
	private boolean profilingBenefitsOn;
	private boolean validationErrorShown;

	@Override
	public Widget createView(Object viewKey, ControllerFacade facade, StateBase state, AnimationSink sink, WidgetRect bounds)
	{
		WidgetFactory wf = getWidgetFactory();

		ContainerWidget container = wf.createRootContainer(viewKey);

		// Sizes scale with the reference size. For example, a reference size of 1000 gives
		// unitSize 34 and padding 24, and rowHeight is then at least 37.4, or the checkbox asset
		// height if that is larger.
		unitSize = CellStyles.getReferenceSize() * 0.034f;
		padding = CellStyles.getReferenceSize() * 0.024;

		// Rows are at least as tall as the checkbox asset
		DSize checkSize = wf.getImageSize("generic_checkbox_checked");
		rowHeight = Math.max(unitSize * 1.1, checkSize.height);

		// Measure the height of a styled button
		ButtonApi measureButton = wf.createButton();
		// This must stay the same style number that createButton applies, so that buttonHeight
		// matches the real buttons used to size header and date rows.
		measureButton.applyStyle(9);
		buttonHeight = measureButton.getHeight();
		rowSpacing = unitSize * 1.5f;

		// Find GdprConsentController and pass it directly to the sections
		for (Object event : state.getEvents())
		{
			if (event instanceof GdprConsentController)
			{
				buildSections(container, sink, (GdprConsentController) event);
				break;
			}
		}

		return container;
	}

	/**
	 * Stacks the terms, newsletter and profiling sections vertically, each in its own outer container.
	 */
	private Widget buildSections(ContainerWidget container, AnimationSink sink, GdprConsentController controller)
	{
		WidgetFactory wf = getWidgetFactory();
		double containerWidth = container.getWidth();
		// currentY is an int, so each compound += truncates the double sum to a whole number.
		int currentY = 0;

		if (controller.hasTermsOption())
		{
			ContainerWidget outer = wf.createContainer(containerWidth, 0f);
			container.addChild(outer);
			outer.setId(GdprConsentController.CONTAINER_TERMS);
			buildTermsSection(outer, sink, controller);
			// Normalize to actual content height to remove trailing spacing,
			// then advance by section height and padding (same as other sections).
			outer.setHeight(termsOffsetY);
			outer.setY(currentY);
			currentY += outer.getHeight() + padding;
		}

		if (controller.hasNewsletterOption())
		{
			ContainerWidget outer = wf.createContainer(containerWidth, 0f);
			container.addChild(outer);
			outer.setId(GdprConsentController.CONTAINER_NEWSLETTER);

			buildNewsletterSection(outer, sink, controller);

			outer.setHeight(newsletterHeight);
			outer.setY(currentY);
			currentY += outer.getHeight() + padding;
			// Record whether benefits are currently visible
			Widget newsletterBenefitsContainer = outer.findById(GdprConsentController.CONTAINER_NEWSLETTER_BENEFITS);
			// This records the state the view was built with, so onBooleanProperty only reacts
			// when the value actually changes.
			newsletterBenefitsOn = (newsletterBenefitsContainer != null && newsletterBenefitsContainer.isVisible());
		}

		// Profiling is always the last section, so currentY is not advanced after it.
		if (controller.hasProfilingOption())
		{
			ContainerWidget outer = wf.createContainer(containerWidth, 0f);
			container.addChild(outer);
			outer.setId(GdprConsentController.CONTAINER_PROFILING);

			buildProfilingSection(outer, sink, controller);

			outer.setHeight(profilingHeight);
			outer.setY(currentY);
			// Record whether profiling benefits are currently visible
			Widget profilingBenefitsContainer = outer.findById(GdprConsentController.CONTAINER_PROFILING_BENEFITS);
			profilingBenefitsOn = (profilingBenefitsContainer != null && profilingBenefitsContainer.isVisible());
		}

		// The container is as high as its sections, so the scroll view or the settings page that
		// holds it reaches every row.
		container.setHeight(container.getContentSize().height);
		return container;
	}

	/**
	 * Builds the terms section: optional header and checkbox, then the GTC, DPP and responsible rows.
	 * The date rows update their status icons via onStringProperty().
	 */
	private void buildTermsSection(ContainerWidget parent, AnimationSink sink, GdprConsentController controller)
	{
		double width = parent.getWidth();
		// Reset on every build, because the height accumulates across the rows below.
		termsOffsetY = 0;

		// Create a background container for the entire terms section,
		// matching the newsletter/profiling section styling
		ContainerWidget termsContainer = getWidgetFactory().createContainer(width, 0f);
		parent.addChild(termsContainer);
		termsContainer.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);

		// Header label only if requested and visible
		if (controller.isSectionVisible(ConsentState.ConsentCategory.TERMS))
		{
			TextWidget headerTerms = createLabel(termsContainer,
					GdprConsentController.LABEL_TERMS_HEADER,
					new WidgetRect(padding, termsOffsetY, width - padding * 2, rowHeight));
			termsOffsetY += headerTerms.getHeight() + padding * 0.5f;
		}

		// Checkbox row (base activation)
		if (controller.isCheckboxVisible(ConsentState.ConsentCategory.TERMS))
		{
			ImageWidget cb = createCheckbox(termsContainer, GdprConsentController.CHECKBOX_TERMS_ACCEPT,
					new WidgetRect(padding, termsOffsetY, width - 2 * padding, rowHeight * 1.7));
			termsOffsetY += cb.getHeight() + padding * 0.5f;
		}

		// Set the measured height of termsContainer
		termsContainer.setHeight(termsOffsetY);
		termsOffsetY += padding * 0.5f;

		// GTC section
		ContainerWidget gtcContainer = getWidgetFactory().createContainer(width, 0f);
		parent.addChild(gtcContainer);
		gtcContainer.setY(termsOffsetY);

		double gtcHeight = buildHeaderWithButton(gtcContainer,
				GdprConsentController.LABEL_TERMS_GTC_HEADER,
				GdprConsentController.LABEL_TERMS_GTC_DATE,
				ICON_TERMS_GTC_DATE,
				GdprConsentController.BUTTON_GTC,
				controller);

		termsOffsetY += gtcHeight + padding * 0.5f;

		// DPP section
		ContainerWidget dppContainer = getWidgetFactory().createContainer(width, 0f);
		parent.addChild(dppContainer);
		dppContainer.setY(termsOffsetY);

		double dppHeight = buildHeaderWithButton(dppContainer,
				GdprConsentController.LABEL_TERMS_DPP_HEADER,
				GdprConsentController.LABEL_TERMS_DPP_DATE,
				ICON_TERMS_DPP_DATE,
				GdprConsentController.BUTTON_DPP,
				controller);

		termsOffsetY += dppHeight + padding * 0.5f;

		// Responsible section (header without date row, plus button)
		ContainerWidget responsibleContainer = getWidgetFactory().createContainer(width, 0f);
		parent.addChild(responsibleContainer);
		responsibleContainer.setY(termsOffsetY);

		// Passing -1 ids skips the date row, because buildHeaderWithButton only adds it for ids
		// greater than 0.
		double respHeight = buildHeaderWithButton(responsibleContainer,
				GdprConsentController.LABEL_RESPONSIBLE,
				-1, -1,
				GdprConsentController.BUTTON_RESPONSBLE,
				controller);

		termsOffsetY += respHeight;
	}

	/**
	 * Builds the newsletter section: separator, category header and choice row.
	 */
	private void buildNewsletterSection(ContainerWidget parent, AnimationSink sink, GdprConsentController controller)
	{
		double width = parent.getWidth();
		newsletterHeight = 0;

		// A separator is drawn only when another section sits above this one.
		if (controller.hasTermsOption())
		{
			newsletterHeight += addSeparator(parent);
			newsletterHeight += padding;
		}

		// Create a background container that spans the full section width so the
		// semi-transparent color is visible (otherwise the label bounds are only as wide as the text).
		ContainerWidget newsletterBg = getWidgetFactory().createContainer(width, 0f);
		parent.addChild(newsletterBg);
		newsletterBg.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);

		// The header row takes the button height when a change button is shown without a date.
		double hNewsHeight = controller.isChangeButtonVisible(ConsentState.ConsentCategory.NEWSLETTER) && !controller.isAcceptDateShown(ConsentState.ConsentCategory.NEWSLETTER)
				? buttonHeight
				: rowHeight;
		newsletterBg.setY(newsletterHeight);
		createLabel(newsletterBg, GdprConsentController.LABEL_NEWSLETTER_HEADER,
				new WidgetRect(padding, 0, width - 2 * padding, hNewsHeight));
		newsletterHeight += hNewsHeight;

		double h = buildChoiceRow(newsletterBg, parent,
				GdprConsentController.CHECKBOX_NEWSLETTER_ACCEPT,
				GdprConsentController.CHECKBOX_NEWSLETTER_DECLINE,
				GdprConsentController.LABEL_NEWSLETTER_DATE,
				GdprConsentController.CONTAINER_NEWSLETTER_BENEFITS,
				GdprConsentController.newsletterBenefitIds,
				GdprConsentController.BUTTON_NEWSLETTER_CHANGE,
				-1,
				ICON_NEWSLETTER_DATE,
				padding, hNewsHeight + padding * 0.5f, 4, sink,
				controller, ConsentState.ConsentCategory.NEWSLETTER);

		// Half padding is added only when the choice row consumed some height.
		newsletterHeight += h + (h > 0 ? padding * 0.5f : 0);
	}

	/**
	 * Builds the profiling section.
	 */
	private void buildProfilingSection(ContainerWidget parent, AnimationSink sink, GdprConsentController controller)
	{
		double width = parent.getWidth();
		profilingHeight = 0;

		// The separator appears whenever a terms or newsletter section precedes this one.
		if (controller.hasTermsOption() || controller.hasNewsletterOption())
		{
			profilingHeight += addSeparator(parent);
			profilingHeight += padding;
		}

		// Create a background container that spans the full section width so the
		// semi-transparent color is visible (otherwise the label bounds are only as wide as the text).
		ContainerWidget profilingBg = getWidgetFactory().createContainer(width, 0f);
		parent.addChild(profilingBg);
		profilingBg.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);

		double hProfHeight = controller.isChangeButtonVisible(ConsentState.ConsentCategory.PROFILING) && !controller.isAcceptDateShown(ConsentState.ConsentCategory.PROFILING)
				? buttonHeight
				: rowHeight;
		profilingBg.setY(profilingHeight);
		TextWidget headerProfiling = createLabel(profilingBg, GdprConsentController.LABEL_PROFILING_HEADER,
				new WidgetRect(padding, 0, width - 2 * padding, hProfHeight));
		profilingHeight += hProfHeight;

		// Without a change button, show the MP header row with its button
		if (!controller.isChangeButtonVisible(ConsentState.ConsentCategory.PROFILING))
		{
			TextWidget mpLabel = createLabel(profilingBg, GdprConsentController.LABEL_MP_HEADER,
					new WidgetRect(padding, headerProfiling.getY() + hProfHeight + padding*0.5f, width * 0.75, rowHeight));
			ButtonApi mpButton = createButton(profilingBg, GdprConsentController.BUTTON_MP,
					width * 0.75 - padding, 0, width * 0.25);
			mpButton.setY(mpLabel.getY() + (mpLabel.getHeight() - mpButton.getHeight()) * 0.5f);
			// This replaces the accumulated height with an absolute bottom: the background's Y
			// plus whichever of the MP label or button ends lower.
			profilingHeight = profilingBg.getY() + Math.max(mpLabel.getBottom(), mpButton.getBottom());
		}

		double h = buildChoiceRow(profilingBg, parent,
				GdprConsentController.CHECKBOX_PROFILING_ACCEPT,
				GdprConsentController.CHECKBOX_PROFILING_DECLINE,
				GdprConsentController.LABEL_PROFILING_DATE,
				GdprConsentController.CONTAINER_PROFILING_BENEFITS,
				GdprConsentController.profilingBenefitIds,
				GdprConsentController.BUTTON_PROFILING_CHANGE,
				GdprConsentController.LABEL_VALIDATION_ERROR,
				ICON_PROFILING_DATE,
				padding, profilingHeight - profilingBg.getY() + padding * 0.5f, 4, sink,
				controller, ConsentState.ConsentCategory.PROFILING);

		// profilingHeight includes the benefits container height. computeProfilingHeight subtracts
		// it again when the benefits are hidden.
		profilingHeight += h + (h > 0 ? padding * 0.5f : 0) + padding;
	}

	/**
	 * Adds a horizontal separator line to the parent container.
	 *
	 * @return the height consumed by the separator
	 */
	private double addSeparator(ContainerWidget parent)
	{
		ContainerWidget separator = getWidgetFactory().createContainer(parent.getWidth(), CellStyles.getReferenceSize() * 0.0025);
		parent.addChild(separator);
		separator.setBackgroundColor(SEPARATOR_LINE_COLOR);
		return separator.getHeight();
	}

	/**
	 * Builds a section with a header label and a single button on the right (terms GTC/DPP/responsible).
	 * If dateLabelId is valid (&gt; 0), a separate date row is added below the header.
	 */
	private double buildHeaderWithButton(ContainerWidget parent, int headerId, int dateLabelId, int dateIconId, int buttonId, GdprConsentController controller)
	{
		double width = parent.getWidth();
		double y = 0;

		// Header label
		TextWidget headerLabel = createLabel(parent, headerId,
				new WidgetRect(padding, 0, width, rowHeight));
		y += headerLabel.getHeight();

		// Date row below header if date label is provided and visible
		if (controller.isAcceptDateShown(ConsentState.ConsentCategory.TERMS) && dateLabelId > 0)
		{
			ContainerWidget dateContainer = createIconLabelRow(parent, dateLabelId, dateIconId,
					new WidgetRect(padding, headerLabel.getHeight(), width * 0.75, buttonHeight),
					controller, ConsentState.ConsentCategory.TERMS);
			y += dateContainer.getHeight();
		}

		// Button (right side of header row)
		ButtonApi btn = createButton(parent, buttonId,
				width * 0.75 - padding, 0, width * 0.25);

		// The row is never shorter than the button plus spacing, even when the header and date are
		// shorter.
		double contentHeight = Math.max(y, btn.getHeight() + CellStyles.getButtonSpacing());
		parent.setHeight(contentHeight);

		parent.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);
		// Centering happens after setHeight so the button is centered in the final row height.
		btn.centerVertically();
		return contentHeight;
	}

	/**
	 * Builds accept/decline checkboxes, a change button on the right and an optional date row,
	 * followed by the benefits container and an optional error label in the outer section.
	 *
	 * @return the height consumed below the given y position
	 */
	private double buildChoiceRow(ContainerWidget contentWrapper,
								  ContainerWidget parent, int acceptId, int declineId, int dateLabelId,
								  int iconsContainerId, Vector<Integer> iconRowIds, int changeButtonId,
								  int errorLabelId,
								  int dateIconId,
								  double x, double y, int iconsRowHeight,
								  AnimationSink sink,
								  GdprConsentController controller,
								  ConsentState.ConsentCategory category)
	{
		double width = contentWrapper.getWidth();
		double consumedHeight = 0;

		// Accept/decline checkboxes
		double checkboxAreaWidth = width;
		double rowY = y;
		if (controller.isCheckboxVisible(category))
		{
			ImageWidget acceptCb = createCheckbox(contentWrapper, acceptId,
					new WidgetRect(x, y, checkboxAreaWidth * 0.35, rowHeight));
			ImageWidget declineCb = createCheckbox(contentWrapper, declineId,
					new WidgetRect(acceptCb.getX() + acceptCb.getWidth() + padding, acceptCb.getY(), checkboxAreaWidth * 0.35, rowHeight));

			double checkboxHeight = Math.max(acceptCb.getHeight(), declineCb.getHeight());
			consumedHeight += checkboxHeight + padding;
			rowY = y + consumedHeight;
		}

		// Change button at the right if visible
		ButtonApi changeButton = null;
		double buttonRowHeight = 0;

		// The button is auto-sized, so its actual width is read after creation to right-align it.
		if (controller.isChangeButtonVisible(category))
		{
			changeButton = createButton(contentWrapper, changeButtonId, 0, rowY, width * 0.25);
			changeButton.setX(width - changeButton.getWidth() - padding);

			buttonRowHeight = changeButton.getHeight() + CellStyles.getButtonSpacing();
		}

		// Date info label row - icon + text, next to the change button.
		// Only shown when controller says there is date info to display.
		if (controller.isAcceptDateShown(category))
		{
			// The date row shares the line with the change button and uses the width left of it.
			double dateWidth = width - (changeButton != null ? changeButton.getWidth() + padding : 0);
			ContainerWidget dateContainer = createIconLabelRow(contentWrapper, dateLabelId, dateIconId,
					new WidgetRect(x, rowY, dateWidth, buttonHeight),
					controller, category);

			buttonRowHeight = Math.max(buttonRowHeight, dateContainer.getHeight());
		}
		else if (changeButton != null)
		{
			// No date shown - the change button moves up and takes no extra row
			changeButton.setY(y);
			buttonRowHeight = 0;
		}
		double h = y + consumedHeight;
		if (buttonRowHeight > 0)
		{
			h += buttonRowHeight;
			consumedHeight += padding * 0.5f + buttonRowHeight;
			rowY += buttonRowHeight + padding * 0.5f;
		}
		// The card height stops before the benefits, which live in the outer parent.
		contentWrapper.setHeight(h);
		// Half padding separates the card from the benefits only when something was placed above
		// them.
		if (consumedHeight > 0)
		{
			consumedHeight += padding * 0.5f;
			rowY += padding * 0.5f;
		}

		// Benefits container below the card, added to the outer section
		ContainerWidget iconsContainer = getWidgetFactory().createContainer(width, iconsRowHeight * rowSpacing);
		parent.addChild(iconsContainer);
		iconsContainer.setId(iconsContainerId);
		// The container is positioned in the outer parent's coordinates, so the card's own Y is
		// added.
		iconsContainer.setY(contentWrapper.getY() + rowY);

		// Benefit columns: each with an icon and a label
		layoutIconRow(iconsContainer, iconRowIds, iconsRowHeight);

		consumedHeight += iconsContainer.getHeight();

		// Ids of -1 mean no error label. When present, it is placed at the benefits container's Y
		// and overlaps it; computeProfilingHeight swaps one height for the other.
		if (errorLabelId > 0)
		{
			TextWidget errorLabel = getWidgetFactory().createTextWidget();
			parent.addChild(errorLabel);
			CellStyles.applyFontSize(errorLabel, CellStyles.FontSize.NORMAL);
			errorLabel.setId(errorLabelId);
			errorLabel.setY(iconsContainer.getY());
			errorLabel.setSize(iconsContainer.getWidth(), rowSpacing*2);
			errorLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			errorLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
			errorLabel.setBackgroundColor(0x78FF0000);
		}

		return consumedHeight;
	}

	/**
	 * Lays out the benefit entries as equal-width columns within the icons container.
	 * Each column has an icon and a label.
	 */
	private void layoutIconRow(ContainerWidget iconsContainer, Vector<Integer> iconRowIds, int iconsRowHeight)
	{
		double width = iconsContainer.getWidth();

		// Calculate column width with half padding between columns
		double paddingBetweenRows = (padding * 0.5);
		// Columns share the width minus half-padding gaps. For example, width 300, padding 24 and
		// 3 ids give gaps of 12 and columns of (300 − 24) / 3 = 92. An empty list creates no
		// columns.
		double colWidth = (width - ((iconRowIds.size()-1) * paddingBetweenRows)) / ((double) iconRowIds.size());
		double iconX = 0;

		for (int i = 0; i < iconRowIds.size(); i++)
		{
			// Column panel with bg color
			ContainerWidget empty = getWidgetFactory().createContainer(colWidth, iconsContainer.getHeight());

			iconsContainer.addChild(empty);
			empty.setX(iconX);
			empty.setBackgroundColor(CONTAINER_BACKGROUND_COLOR);

			// Icon image placed in the panel
			IImageViewWidget iconImg = getWidgetFactory().createImage("generic_decline");
			empty.addChild(iconImg);
			double size = Math.min(CellStyles.getIconSize() / 2.0, empty.getHeight());
			// The icon's width is scaled by the asset's aspect ratio so the image is not distorted
			// at the clamped height.
			iconImg.setSize(iconImg.getWidth() / iconImg.getHeight() * size, size);
			iconImg.setX(padding / 2);
			iconImg.centerVertically();

			// Label to the right of the icon
			TextWidget iconLabel = createLabel(empty, iconRowIds.get(i),
					new WidgetRect(
							iconImg.getX() + iconImg.getWidth() + padding / 2,
							0, empty.getWidth() - iconImg.getWidth() - padding * 1.5f, empty.getHeight()));
			iconLabel.setMaxLines(iconsRowHeight);

			// Advance to next column's position with padding/2 spacing between columns
			iconX += empty.getWidth() + paddingBetweenRows;
		}
	}

	/**
	 * Creates a checkbox widget.
	 */
	private ImageWidget createCheckbox(ContainerWidget parent, int id, WidgetRect bounds)
	{
		ImageWidget checkbox = getWidgetFactory().createCheckbox();
		parent.addChild(checkbox);
		checkbox.setId(id);

		checkbox.setBounds(bounds);
		checkbox.setImages("generic_checkbox_unchecked", "generic_checkbox_checked", 1);
		checkbox.setTextColor(CellStyles.getColor(CellStyles.TextRole.TEXT));
		checkbox.setFont(CellStyles.getFont(CellStyles.FontWeight.NORMAL), (float)unitSize);
		return checkbox;
	}

	/**
	 * Creates a text label widget with CellStyles header font.
	 */
	private TextWidget createLabel(ContainerWidget parent, int id, WidgetRect bounds)
	{
		TextWidget label = getWidgetFactory().createTextWidget();
		parent.addChild(label);
		label.setId(id);
		CellStyles.applyFont(label, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
		label.setBounds(bounds);
		label.setHorizontalAlignment(Alignment.ALIGN_LEFT); // Justify Halign.LEFT
		label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL); // VALIGN CENTER
		return label;
	}

	/**
	 * Creates a row containing a status icon and a left-aligned label.
	 * Used for GTC, DPP, newsletter dates, and profiling dates.
	 */
	private ContainerWidget createIconLabelRow(ContainerWidget parent, int labelId, int iconId, WidgetRect bounds,
								  GdprConsentController controller,
								  ConsentState.ConsentCategory category)
	{
		ContainerWidget container = getWidgetFactory().createContainer(bounds.width, bounds.height );
		parent.addChild(container);
		container.setPosition(bounds.x, bounds.y);

		IImageViewWidget iconWidget = getWidgetFactory().createImage(selectIconName(controller, category));
		container.addChild(iconWidget);
		iconWidget.setId(iconId);

		// Size icon to fit the row height, preserving aspect ratio
		double iconH = Math.min(CellStyles.getIconSize() / 2.0, container.getHeight());
		double iconW = iconWidget.getWidth() / iconWidget.getHeight() * iconH;
		iconWidget.setSize(iconW, iconH);
		// Small left padding so icon isn't flush with edge, vertically centered
		iconWidget.setPosition((int) (iconW * 0.25f), (container.getHeight() - iconH) / 2);

		TextWidget labelWidget = getWidgetFactory().createTextWidget();
		container.addChild(labelWidget);
		CellStyles.applyDetailFont(labelWidget, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);

		labelWidget.setId(labelId);
		double spacing = (iconW * 0.25f);
		double labelX = iconWidget.getX() + iconWidget.getWidth() + spacing;
		labelWidget.setPosition(labelX, 0);
		labelWidget.setSize(container.getWidth() - labelX, container.getHeight());
		labelWidget.setHorizontalAlignment(Alignment.ALIGN_LEFT); // Justify Halign.LEFT
		labelWidget.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL); // VALIGN CENTER

		return container;
	}

	/**
	 * Creates a styled button widget.
	 */
	private ButtonApi createButton(ContainerWidget parent, int id, double x, double y, double width)
	{
		ButtonApi button = getWidgetFactory().createButton();

		// The style is applied before the button is attached and positioned.
		CellStyles.applyButtonStyle(button, 9);
		parent.addChild(button);
		button.setId(id);
		button.setPosition(x, y);
		button.setMaxWidth(width);
		button.setAutoSizeMode(1);

		return button;
	}

	/**
	 * Returns the icon asset name based on current acceptance state.
	 */
	private String selectIconName(GdprConsentController controller, ConsentState.ConsentCategory category)
	{
		boolean accepted = controller.isAccepted(category);
		return accepted ? "generic_accept" : "generic_decline";
	}

	/**
	 * Updates a status icon's asset based on the current consent state of the given category.
	 * Resolves the GdprConsentController from the current state.
	 */
	private void updateStatusIcon(Widget iconWidget, ConsentState.ConsentCategory category)
	{
		// A null or non-image widget fails the instanceof check, so the update is silently
		// skipped.
		if (!(iconWidget instanceof IImageViewWidget))
			return;

		IImageViewWidget iv = (IImageViewWidget) iconWidget;
		// Resolve controller from current state
		for (Object event : getApp().getStateMachine2().getCurrentState().getEvents())
		{
			if (event instanceof GdprConsentController)
			{
				GdprConsentController controller = (GdprConsentController) event;
				// The image swap is posted to the UI queue. The icon choice is made when the
				// runnable runs, from the controller's state at that time.
				getApp().getUiThread().post(new Runnable()
				{
					@Override
					public void run()
					{
						// Keep the icon's current size when swapping the image
						iv.setImage(selectIconName(controller, category), new DSize(iv.getWidth(), iv.getHeight()));
					}
				});
				return;
			}
		}
	}

	/**
	 * Animates a widget's visibility toggle (fade in/out).
	 */
	private void animateToggle(final Widget widget, boolean show)
	{
		// For hiding, the widget is made visible first so the fade-out is seen, and it is then
		// hidden when the fade completes.
		if (show)
			widget.fadeIn(DEFAULT_ANIMATION_DURATION, new Runnable() { public void run() { widget.setVisible(true); } });
		else
		{
			widget.setVisible(true);
			widget.fadeOut(DEFAULT_ANIMATION_DURATION, new Runnable() { public void run() { widget.setVisible(false); } });
		}
	}

	/*******************************************************************************************************************
	 * Boolean property callbacks
	 *******************************************************************************************************************/

	@Override
	public void onBooleanProperty(ControllerFacade contr, int minorId, boolean value)
	{
		Widget root = getRootWidget();
		if (root == null)
			return;

		// The change guard matters because the profiling section is moved by a relative offset.
		// Applying the same value twice would shift it twice.
		if (minorId == GdprConsentController.CONTAINER_NEWSLETTER_BENEFITS && newsletterBenefitsOn != value)
		{
			newsletterBenefitsOn = value;
			Widget containerNews = root.findById(GdprConsentController.CONTAINER_NEWSLETTER_BENEFITS);
			// Animate newsletter benefits visibility
			if (containerNews != null)
				animateToggle(containerNews, value);

			// Profiling section sits below newsletter - shift it by the benefits height
			Widget containerProfiling = root.findById(GdprConsentController.CONTAINER_PROFILING);
			// Both containers must exist before shifting. The newsletter section's own height is
			// left unchanged.
			if (containerProfiling != null && containerNews!=null)
			{
				// The offset is the benefits height plus the half padding that the layout placed
				// with it.
				double diff = containerNews.getHeight() + padding*0.5f;
				containerProfiling.setY(containerProfiling.getY() + (value ? diff : -diff));
				containerProfiling.onLayoutDone();
			}
		}
		else if (minorId == GdprConsentController.CONTAINER_PROFILING_BENEFITS && profilingBenefitsOn != value)
		{
			profilingBenefitsOn = value;
			Widget containerProfiling = root.findById(GdprConsentController.CONTAINER_PROFILING);
			Widget containerBenefits = root.findById(GdprConsentController.CONTAINER_PROFILING_BENEFITS);

			// Animate profiling benefits visibility
			if (containerBenefits != null)
				animateToggle(containerBenefits, value);

			if (containerProfiling != null)
			{
				// Adjust profiling height by the benefits height
				containerProfiling.setHeight(computeProfilingHeight());
				containerProfiling.onLayoutDone();
			}
		}
		else if (minorId == GdprConsentController.LABEL_VALIDATION_ERROR)
		{
			// Unlike the benefits branches, this one has no change guard. It stores the value
			// before the height is recomputed, because computeProfilingHeight reads it.
			this.validationErrorShown = value;
			Widget containerError = root.findById(GdprConsentController.LABEL_VALIDATION_ERROR);
			Widget containerProfiling = root.findById(GdprConsentController.CONTAINER_PROFILING);

			// Animate profiling error validation visibility
			if (containerError != null)
				animateToggle(containerError, value);
			if (containerProfiling != null)
			{
				containerProfiling.setHeight(computeProfilingHeight());
				containerProfiling.onLayoutDone();
			}
		}
	}

	/**
	 * Expects the profiling benefits container to exist, and the error label as well when the
	 * error is shown. The error takes priority: it replaces the benefits height whether or not the
	 * benefits are on. For example, a height of 400, benefits of 136 and an error of 68 give 332
	 * with the error shown, or 264 with the benefits off.
	 */
	private double computeProfilingHeight()
	{
		double containerHeight = profilingHeight;
		double madatoryHeight = getRootWidget().findById(GdprConsentController.CONTAINER_PROFILING_BENEFITS).getHeight();
		if (validationErrorShown)
		{
			double validationHeight = getRootWidget().findById(GdprConsentController.LABEL_VALIDATION_ERROR).getHeight();
			return containerHeight - madatoryHeight + validationHeight;
		}
		else if (!profilingBenefitsOn)
		{
			return containerHeight - madatoryHeight;
		}
		return containerHeight;
	}
	/*******************************************************************************************************************
	 * String property callbacks
	 *******************************************************************************************************************/

	@Override
	public void onStringProperty(ControllerFacade contr, int minorId, String value)
	{
		Widget root = getRootWidget();
		if (root == null)
			return;

		// When the text for a date row changes, update the corresponding icon image based on controller state
		if (minorId == GdprConsentController.LABEL_TERMS_GTC_DATE)
		{
			Widget iconWidget = root.findById(ICON_TERMS_GTC_DATE);
			updateStatusIcon(iconWidget, ConsentState.ConsentCategory.TERMS);
		}
		else if (minorId == GdprConsentController.LABEL_TERMS_DPP_DATE)
		{
			Widget iconWidget = root.findById(ICON_TERMS_DPP_DATE);
			updateStatusIcon(iconWidget, ConsentState.ConsentCategory.TERMS);
		}
		else if (minorId == GdprConsentController.LABEL_NEWSLETTER_DATE)
		{
			Widget iconWidget = root.findById(ICON_NEWSLETTER_DATE);
			updateStatusIcon(iconWidget, ConsentState.ConsentCategory.NEWSLETTER);
		}
		else if (minorId == GdprConsentController.LABEL_PROFILING_DATE)
		{
			Widget iconWidget = root.findById(ICON_PROFILING_DATE);
			updateStatusIcon(iconWidget, ConsentState.ConsentCategory.PROFILING);
		}
	}
}
