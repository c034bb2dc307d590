/*
 * Builds the transaction history screen: a tab bar across the top 6% of the root, with three
 * checkbox tabs that each have an underline image and a date button at the right, and below it the
 * transaction list with a no-entries label over the same area. Checkbox, date and list IDs come
 * from TransactionHistoryState, while frame and underline IDs belong to this class. After
 * createView, onPropertyUpdated looks widgets up by those IDs to move the active tint and
 * underline between tabs, recolor the date label, or resize the tabs to fit their text. textWidth
 * supports that resize by measuring text in a widget kept off the tree.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class TransactionTabsView extends ViewBuilderHelper {

	//general constants
	protected final static boolean SHOW_BOUNDS = false;
	/**
	 * Tab bar height as a fraction of the root height; with a 1000-high root the bar is 60 high
	 * and the list starts at 60 plus the cell spacing.
	 */
	private final static double CONTROLS_CONTAINER_HEIGHT = 0.06;
	/**
	 * Underline width as a fraction of its tab frame at creation; the adjust_checkbox_Width branch
	 * later replaces it with frame width minus 0.75 times frame height.
	 */
	private final static double UNDERLINE_WIDTH = 0.85;

	/***** IDS ******/
	private static final int UNDERLINE_ALL = IdGenerator.nextId();
	/**
	 * These IDs come from successive IdGenerator.nextId() calls at class initialisation;
	 * createView tags the underlines and frames with them and onPropertyUpdated finds the widgets
	 * again by them.
	 */
	private static final int UNDERLINE_GAMEACTIVITY = IdGenerator.nextId();
	private static final int UNDERLINE_BOOSTERACTIVITY = IdGenerator.nextId();
	private static final int FRAME_ALL = IdGenerator.nextId();
	private static final int FRAME_GAMEACTIVITY = IdGenerator.nextId();
	private static final int FRAME_BOOSTERACTIVITY = IdGenerator.nextId();

	@Override
	public Widget createView(Object rootWidget, ControllerFacade controller, StateBase stateBase, AnimationSink animationSink, WidgetRect expectedSize) {
		// wf jest klasą narzędziową, z której korzystamy przy tworzeniu widgetów.
		WidgetFactory wf = getFactory();
		//kontener root
		ContainerWidget root = wf.createContainer(rootWidget);
		// Root size is read once here; the tab bar, list and no-entries label are all sized from
		// these two values.
		double w = root.getWidth(), h = root.getHeight();
		//kontener controlsContainer - będzie zawierał na górze checkboxy i przycisk daty, reszta będzie zajmowana przez listę
		ContainerWidget controlsContainer = wf.createContainer(w, h * CONTROLS_CONTAINER_HEIGHT);
		//rodzic controlsContainera jest root
		root.addChild(controlsContainer);

		//tab all container
		//kontener tabAllFrame
		ContainerWidget tabAllFrame = wf.createContainer(controlsContainer.getWidth() * 0.27, controlsContainer.getHeight());
		//rodzic frame jest controlsContainer
		controlsContainer.addChild(tabAllFrame);
		//id frame
		tabAllFrame.setId(FRAME_ALL);
		// This underline stays visible while the other two are hidden, so the 'all' tab starts as
		// the active one.
		IImageViewWidget tabAllTabUniderline = wf.createImage("tab_active");//tabAllTabUniderline jest child frame
		tabAllFrame.addChild(tabAllTabUniderline);
		//id
		tabAllTabUniderline.setId(UNDERLINE_ALL);
		//sizes
		tabAllTabUniderline.setWidth(tabAllFrame.getWidth()*UNDERLINE_WIDTH);
		// Sets y to frame y + frame height − underline height so the underline's bottom meets the
		// frame's bottom; a 60-high frame at y 0 with a 6-high underline gives y = 54.
		tabAllTabUniderline.setY(tabAllFrame.getY() + tabAllFrame.getHeight() - tabAllTabUniderline.getHeight());
		tabAllTabUniderline.alignTo(tabAllFrame.getWidth()/2,0,3);
		tabAllTabUniderline.setContentMode(2);
		//TabAll checkbox
		ImageWidget tabAllCheckbox = wf.createCheckBox();
		// The checkbox fills the whole frame, so its centered text sits in the middle of the tab.
		tabAllFrame.addChild(tabAllCheckbox);
		//id tab all checkbox
		tabAllCheckbox.setId(TransactionHistoryState.CHECKBOX_ALL);
		tabAllCheckbox.setWidth(tabAllFrame.getWidth());
		tabAllCheckbox.setHeight(tabAllFrame.getHeight());
		tabAllCheckbox.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		tabAllCheckbox.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		// Tint -1 marks this tab as active from the start; the other two begin with -10888201, the
		// same two values the property_checkbox_color update swaps between.
		tabAllCheckbox.setTint(-1);
		tabAllCheckbox.setStyles(CellStyles.textStyle(CellStyles.FontWeight.NORMAL), CellStyles.textStyle(CellStyles.FontSize.SMALL));
		tabAllCheckbox.setImage("empty_image", "empty_image", 3);

		//tab gameactivity
		//kontener tabGameactivityFrame
		ContainerWidget tabGameactivityFrame = wf.createContainer(controlsContainer.getWidth() * 0.27, controlsContainer.getHeight());
		//rodzic frame jest controlsContainer
		controlsContainer.addChild(tabGameactivityFrame);
		//frame sets x right to tabAll
		tabGameactivityFrame.setX(tabAllFrame.getX() + tabAllFrame.getWidth());

		//id frame
		tabGameactivityFrame.setId(FRAME_GAMEACTIVITY);
		IImageViewWidget tabGameactivityTabUniderline = wf.createImage("tab_active");//tabGameactivityTabUniderline jest child frame
		tabGameactivityFrame.addChild(tabGameactivityTabUniderline);
		//id
		tabGameactivityTabUniderline.setId(UNDERLINE_GAMEACTIVITY);
		//sizes
		tabGameactivityTabUniderline.setWidth(tabAllFrame.getWidth()*UNDERLINE_WIDTH);
		tabGameactivityTabUniderline.setY(tabGameactivityFrame.getY() + tabGameactivityFrame.getHeight() - tabGameactivityTabUniderline.getHeight());
		tabGameactivityTabUniderline.alignTo(tabGameactivityFrame.getWidth()/2,0,3);
		tabGameactivityTabUniderline.setContentMode(2);
		// Hidden at start; the property_checkbox_underline update later shows the underline of the
		// selected tab alone.
		tabGameactivityTabUniderline.setVisible(false);
		//TabGameactivity checkbox
		ImageWidget tabGameactivityCheckbox = wf.createCheckBox();
		tabGameactivityFrame.addChild(tabGameactivityCheckbox);
		//id tab gameactivity checkbox
		tabGameactivityCheckbox.setId(TransactionHistoryState.CHECKBOX_GAMEACTIVITY);
		tabGameactivityCheckbox.setWidth(tabGameactivityFrame.getWidth());
		tabGameactivityCheckbox.setHeight(tabGameactivityFrame.getHeight());
		tabGameactivityCheckbox.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		tabGameactivityCheckbox.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		tabGameactivityCheckbox.setTint(-10888201);
		tabGameactivityCheckbox.setStyles(CellStyles.textStyle(CellStyles.FontWeight.NORMAL), CellStyles.textStyle(CellStyles.FontSize.SMALL));
		tabGameactivityCheckbox.setImage("empty_image", "empty_image", 3);

		//tab boosteractivity
		//kontener bookerActivity
		ContainerWidget bookerActivityFrame = wf.createContainer(controlsContainer.getWidth() * 0.27, controlsContainer.getHeight());
		//rodzic frame jest controlsContainer
		controlsContainer.addChild(bookerActivityFrame);
		//frame sets x right to tabGameactivity
		bookerActivityFrame.setX(tabGameactivityFrame.getRight());
		//id frame
		bookerActivityFrame.setId(FRAME_BOOSTERACTIVITY);
		IImageViewWidget bookerActivityTabUniderline = wf.createImage("tab_active");//bookerActivityTabUniderline jest child frame
		bookerActivityFrame.addChild(bookerActivityTabUniderline);
		//id
		bookerActivityTabUniderline.setId(UNDERLINE_BOOSTERACTIVITY);
		//sizes
		bookerActivityTabUniderline.setWidth(tabAllFrame.getWidth()*UNDERLINE_WIDTH);
		bookerActivityTabUniderline.setY(bookerActivityFrame.getY() + bookerActivityFrame.getHeight() - bookerActivityTabUniderline.getHeight());
		bookerActivityTabUniderline.alignTo(bookerActivityFrame.getWidth()/2,0,3);
		bookerActivityTabUniderline.setContentMode(2);
		bookerActivityTabUniderline.setVisible(false);
		//TabBoosteractivity checkbox
		ImageWidget bookerActivityCheckbox = wf.createCheckBox();
		bookerActivityFrame.addChild(bookerActivityCheckbox);
		//id tab boosteractivity checkbox
		bookerActivityCheckbox.setId(TransactionHistoryState.CHECKBOX_BOOSTERACTIVITY);
		bookerActivityCheckbox.setWidth(bookerActivityFrame.getWidth());
		bookerActivityCheckbox.setHeight(bookerActivityFrame.getHeight());
		bookerActivityCheckbox.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		bookerActivityCheckbox.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		bookerActivityCheckbox.setTint(-10888201);
		bookerActivityCheckbox.setStyles(CellStyles.textStyle(CellStyles.FontWeight.NORMAL), CellStyles.textStyle(CellStyles.FontSize.SMALL));
		bookerActivityCheckbox.setImage("empty_image", "empty_image", 3);

		//green frame for date
		ContainerWidget calendarFrame = wf.createContainer(controlsContainer.getWidth() * 0.22, controlsContainer.getHeight());
		controlsContainer.addChild(calendarFrame);
		// Right-aligned: with a 1000-wide bar the 0.22 frame is 220 wide and starts at x 780.
		calendarFrame.setX(controlsContainer.getWidth() - calendarFrame.getWidth());
		calendarFrame.setBackgroundColor(65280);

		TextWidget calendarName = wf.createTextWidget();
		calendarFrame.addChild(calendarName);
		calendarName.setId(TransactionHistoryState.LABEL_BUTTON_DATE);
		// The label is inset 10 from the frame's left and narrowed by the same 10, so its right
		// edge meets the frame's right edge.
		calendarName.setWidth(calendarFrame.getWidth() - 10);
		calendarName.setHeight(controlsContainer.getHeight());
		calendarName.setX(10);
		calendarName.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		calendarName.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		calendarName.setTextColor(-10888201);
		calendarName.setTextStyle(CellStyles.textStyle(CellStyles.FontWeight.NORMAL), CellStyles.textStyle(CellStyles.FontSize.SMALL));
		// The calendar icon is drawn square at half the label height, e.g. 30x30 for a 60-high
		// bar.
		calendarName.setLeftDrawable("icon_calendar", calendarName.getHeight() * 0.5, calendarName.getHeight() * 0.5);

		IImageViewWidget buttonImage = wf.createImage("white_border");
		calendarFrame.addChild(buttonImage);
		buttonImage.setWidth(calendarFrame.getWidth());
		buttonImage.setHeight(calendarFrame.getHeight());
		buttonImage.setAlpha(0.5f);
		buttonImage.setBackgroundColor(0);
		buttonImage.setContentMode(2);

		// The button spans the whole calendar frame, matching the bounds of the date label and the
		// border image under it.
		ButtonApi buttonDate = wf.createButton();
		calendarFrame.addChild(buttonDate);
		buttonDate.setId(TransactionHistoryState.BUTTON_DATE);
		buttonDate.setWidth(calendarFrame.getWidth());
		buttonDate.setHeight(calendarFrame.getHeight());
		//tworzymy container list (z tym typem)
		ListWidget list = wf.createList(TransactionHistoryState.LIST_TRANSACTIONS, Orientation.VERTICAL, TransactionListItem.class);
		//rodzic listy jest root
		root.addChild(list);
		list.setWidth(w);
		// The list takes the height the bar and one spacing leave: with a 1000-high root, a
		// 60-high bar and spacing s, it is 940 − s high at y 60 + s.
		list.setHeight(h - controlsContainer.getHeight() - CellStyles.spacing());
		list.setY(controlsContainer.getHeight() + CellStyles.spacing());

		//i utworzyc LABEL_NO_ENTRIES
		TextWidget widgetNoEntries = wf.createTextWidget();
		root.addChild(widgetNoEntries);
		CellStyles.apply(widgetNoEntries, CellStyles.FontSize.NORMAL);
		widgetNoEntries.setId(TransactionHistoryState.LABEL_NO_ENTRIES);
		// The no-entries label gets the list's area and y exactly, so its centered text appears
		// where the list rows would be.
		widgetNoEntries.setSize(root.getWidth(), list.getHeight());
		widgetNoEntries.setY(list.getY());
		widgetNoEntries.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		widgetNoEntries.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

		return root;
	}

	@Override
	public void onPropertyUpdated(String key, Object value){
		// The superclass handles the update first; nothing else runs when getRootWidget() returns
		// null, because there is no tree to search.
		super.onPropertyUpdated(key,value);
		Widget rootWidget = getRootWidget(); if (rootWidget == null) return;

		// value is a checkbox widget ID: the three tabs are first reset to the inactive tint and
		// then the one named by value gets -1, so one tab ends highlighted when value is one of
		// the three checkbox IDs.
		if (key.equals("property_checkbox_color") && value instanceof Integer) {
			ImageWidget unactiveAll = (ImageWidget) rootWidget.findChild(TransactionHistoryState.CHECKBOX_ALL);
			unactiveAll.setTint(-10888201);

			ImageWidget unactiveGame = (ImageWidget) rootWidget.findChild(TransactionHistoryState.CHECKBOX_GAMEACTIVITY);
			unactiveGame.setTint(-10888201);

			ImageWidget unactiveBoost = (ImageWidget) rootWidget.findChild(TransactionHistoryState.CHECKBOX_BOOSTERACTIVITY);
			unactiveBoost.setTint(-10888201);

			ImageWidget imageWidget = (ImageWidget) getRootWidget().findChild((Integer) value);
			imageWidget.setTint(-1);

		} else if (key.equals("property_checkbox_underline") && value instanceof Integer) {
			// hide and show underline of checkboxes

			rootWidget.findChild(UNDERLINE_ALL).setVisible(false);

			rootWidget.findChild(UNDERLINE_GAMEACTIVITY).setVisible(false);

			rootWidget.findChild(UNDERLINE_BOOSTERACTIVITY).setVisible(false);

			// Hiding all three first means a value that matches none of the checkbox IDs leaves
			// every underline hidden.
			int widgetId = (Integer) value;
			if(widgetId == TransactionHistoryState.CHECKBOX_ALL) {
				rootWidget.findChild(UNDERLINE_ALL).setVisible(true);
			} else if (widgetId == TransactionHistoryState.CHECKBOX_GAMEACTIVITY) {
				rootWidget.findChild(UNDERLINE_GAMEACTIVITY).setVisible(true);
			} else if (widgetId == TransactionHistoryState.CHECKBOX_BOOSTERACTIVITY) {
				rootWidget.findChild(UNDERLINE_BOOSTERACTIVITY).setVisible(true);
			}
		} else if (key.equals("property_date_label_color")) {
			// This branch ignores value and sets the date label's text color to -1.
			TextWidget calepressed = (TextWidget) rootWidget.findChild(TransactionHistoryState.LABEL_BUTTON_DATE);
			calepressed.setTextColor(-1);
		} else if (key.equals("adjust_checkbox_Width")) {


			// Resizes each tab to fit its text; the frames and checkboxes must all be found before
			// any work is posted.
			final Widget frameAllTabs = rootWidget.findChild(FRAME_ALL);
			final Widget frameGameTabs = rootWidget.findChild(FRAME_GAMEACTIVITY);
			final Widget frameBookerTabs = rootWidget.findChild(FRAME_BOOSTERACTIVITY);

			final ImageWidget checkboxtabsAll = (ImageWidget) rootWidget.findChild(TransactionHistoryState.CHECKBOX_ALL);
			final ImageWidget checkboxtabsGame = (ImageWidget)rootWidget.findChild(TransactionHistoryState.CHECKBOX_GAMEACTIVITY);
			final ImageWidget checkboxtabsBooster = (ImageWidget) rootWidget.findChild(TransactionHistoryState.CHECKBOX_BOOSTERACTIVITY);

			final Widget tabUniderlineAll = rootWidget.findChild(UNDERLINE_ALL);
			final Widget tabUniderlineGame = rootWidget.findChild(UNDERLINE_GAMEACTIVITY);
			final Widget tabUniderlineBoost = rootWidget.findChild(UNDERLINE_BOOSTERACTIVITY);

			if (frameAllTabs != null && frameGameTabs != null && frameBookerTabs != null &&
					checkboxtabsAll != null && checkboxtabsGame != null && checkboxtabsBooster != null) {
				// The resize is posted through the host's poster instead of running inline, so it
				// uses the widgets' state when the task runs; the final locals let the anonymous
				// Runnable capture them.
				getHost().getPoster().post(new Runnable() {
					@Override
					public void run() {
						double tabwidth;

						// The padding is twice the frame height. For example, height 60
						// gives 120, so text measuring 300 yields a tab 420 wide.
						final double padding = 2*frameAllTabs.getHeight(); // extra padding

						// Frames must be resized in this order: each later frame's x is the right
						// edge of the one before, read after that frame has its new width.
						tabwidth = textWidth(checkboxtabsAll.getText())+padding;
						frameAllTabs.setWidth(tabwidth);
						checkboxtabsAll.setWidth(frameAllTabs.getWidth());
						// The underline is the frame width less three quarters of its height: a
						// 420-wide, 60-high frame gives 420 − 45 = 375, placed by alignTo at the
						// checkbox's center x and bottom.
						tabUniderlineAll.setWidth(frameAllTabs.getWidth()-frameAllTabs.getHeight()*0.75);
						tabUniderlineAll.alignTo(checkboxtabsAll.getCenterX(), checkboxtabsAll.getBottom(), 35);

						tabwidth = textWidth(checkboxtabsGame.getText())+padding;
						frameGameTabs.setWidth(tabwidth);
						frameGameTabs.setX(frameAllTabs.getRight());
						checkboxtabsGame.setWidth(frameGameTabs.getWidth());
						tabUniderlineGame.setWidth(frameGameTabs.getWidth()-frameGameTabs.getHeight()*0.75);
						tabUniderlineGame.alignTo(checkboxtabsGame.getCenterX(), checkboxtabsGame.getBottom(), 35);

						tabwidth = textWidth(checkboxtabsBooster.getText())+padding;
						frameBookerTabs.setWidth(tabwidth);
						frameBookerTabs.setX(frameGameTabs.getRight());
						checkboxtabsBooster.setWidth(frameBookerTabs.getWidth());
						tabUniderlineBoost.setWidth(frameBookerTabs.getWidth()-frameBookerTabs.getHeight()*0.75);
						tabUniderlineBoost.alignTo(checkboxtabsBooster.getCenterX(), checkboxtabsBooster.getBottom(), 35);
					}
				});
			}
		}
	}

	/**
	 * Looks the argument up through getStrings(), sets it on a new TextWidget in the checkboxes'
	 * normal weight and small size, and returns the width the factory measures; the widget is
	 * never added to the tree, and each call creates a new one.
	 */
	public double textWidth(String text) {
		WidgetFactory wf = getFactory();
		TextWidget widget = wf.createTextWidget();
		widget.setText(getStrings().get(text));
		widget.setTextStyle(CellStyles.textStyle(CellStyles.FontWeight.NORMAL), CellStyles.textStyle(CellStyles.FontSize.SMALL));
		return  widget.measure(wf).width;
	}
}
