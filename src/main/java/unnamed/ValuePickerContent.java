/*
 * Builds a value-picker popup with a title, a centered subtitle and a scrolling vertical list
 * whose rows are radio-button cells. The constructor fixes the popup's look through ViewOptions,
 * getContentPadding removes the top inset, and play lays out every widget in proportion to the
 * container's size. The list is split in two: a vertical layout placed as the scroll panel's
 * content, and a list-items widget, added to the container, that fills the layout's content root
 * with rows for StateValuePicker.LIST_VALUES. onBooleanProperty passes every property to the
 * superclass first.
 */
package unnamed;

import com.ixledor.gta.app.states.StateValuePicker;

public class ValuePickerContent extends AbstractPopupScreen {
	
	/**
	 * Assigned once when the class loads, so every instance tags its list layout with the same id.
	 */
	private static final int LAYOUT_FOR_LIST = IdGenerator.nextId();

	public ValuePickerContent() {
		super(ViewOptions.builder()
			.visible( CellStyles.ColorScheme.GLASS_DIVIDER_BIG)
			.alpha(0.785f)
			.style( CellStyles.ColorMode.YELLOW)
	        .build());
	}

    @Override
    protected LayoutMetrics getContentPadding() {
        // Keeps the inherited left, right and bottom insets and zeroes only the top one.
        final LayoutMetrics pad = super.getContentPadding();
        pad.top = 0;
        return pad;
    }
    @Override
    public void play(final ContainerWidget container, final ControllerFacade iface, final StateBase viewData, final AnimationSink out, final WidgetRect canvas) {
        final WidgetFactory f = getFactory();
        addText(StateValuePicker.LABEL_TITLE, null);
        // All sizes below are fractions of the container, so the popup scales with whatever size
        // it is given.
        final double w = container.getWidth();
        final double h = container.getHeight();
        final TextWidget subtitle = f.createText();
        container.addChild(subtitle);
        // The subtitle band is 6.5% of the container height. The y of 0 set here is replaced by
        // the spacing value further down.
        subtitle.setBounds(new WidgetRect(0, 0, w, h * 0.065));
        subtitle.setId(StateValuePicker.LABEL_SUBTITLE);
        subtitle.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        subtitle.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        CellStyles.applyTextStyle(subtitle, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
        subtitle.setColor(CellStyles.color(CellStyles.TextRole.TEXT));
        subtitle.setY(CellStyles.getSpacing());

        final ScrollPanelWidget scroll = f.createScroll(false);
        container.addChild(scroll);
        // The scroll panel starts at 12.5% of the height, below the subtitle band. For h = 800 it
        // starts at y 100.
        scroll.setY(h * 0.125);
        scroll.setFactory(f);
        // This reads getTop after setY, so the panel fills the rest of the height: 800 - 100 = 700
        // in the example above.
        scroll.setSize(w, container.getHeight() - scroll.getTop());
        final AnchoredWidget list = f.createLayout(Orientation.VERTICAL);
        scroll.setContent((BaseWidget) list);
        // The layout takes the panel's width so that rows span it. Only its height is left free to
        // grow and scroll.
        list.setWidth(scroll.getWidth());
        list.setId(LAYOUT_FOR_LIST);
        final int listid = StateValuePicker.LIST_VALUES;
        // Rows for LIST_VALUES are built as RadioButtonCell items inside the layout's content
        // root; the list widget itself stays outside that layout, whose items it replaces.
        container.addChild(f.createListItems(listid, list.getContentRoot(), RadioButtonCell.class));
    }
    
	@Override
	public void onBooleanProperty(final ControllerFacade iface, final int id, final boolean enabled) {
		super.onBooleanProperty(iface, id, enabled);
		// Only the subtitle id gets handling here; every other id goes to the superclass alone.
		if (id == StateValuePicker.LABEL_SUBTITLE) {
			final Widget root = getRootWidget();
			        final TextWidget title = (TextWidget) WidgetUtils.getChild(root, StateValuePicker.LABEL_TITLE);
			        final TextWidget subtitle = (TextWidget) WidgetUtils.getChild(root, StateValuePicker.LABEL_SUBTITLE);
			        final ListWidget listw = (ListWidget) WidgetUtils.getChild(root, StateValuePicker.LIST_VALUES);
		}	
	}
    
}
