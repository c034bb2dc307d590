/*
 * Builds a filter panel: a background image and a vertical scroll panel that holds one checkbox
 * per filter entry FilterRegistry reports as visible, followed by a spacer box. If the rows
 * overrun the panel, top and bottom shade images are added, and this class listens to scrolling to
 * fade them. When a filter's boolean property flips, the entries picked by id slide one row pitch
 * in a chain of animations; the spacer is then repositioned and the scroll panel refreshed.
 * listSize and rowSpacing are set in createView and used by every later step, so createView must
 * run first.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.List;
import java.util.Map;

import unnamed.FilterRegistry.FilterEntry;
import unnamed.FilterRegistry.FilterType;
import unnamed.ScrollListener.ScrollState;

public class LobbyFilterPanel extends ViewBuilderHelper implements ScrollListener
{
	private static final int CONTAINER_SCROLLVIEW 		= IdGenerator.nextId();
	private static final int PLACEHOLDER        		= IdGenerator.nextId();
	private static final int IMAGE_SHADE_TOP    		= IdGenerator.nextId();
	private static final int IMAGE_SHADE_BOTTOM 		= IdGenerator.nextId();

	private static final String MEASURE_IMAGE_NAME = "filter_favs_default";

	private static final boolean SHOW_BOUNDS = false;

	/**
	 * Both values are kept so that createFilterItem sizes every row alike and onBooleanProperty
	 * slides rows by the same pitch used to lay them out.
	 */
	private DSize listSize;
	private double rowSpacing;

	@Override
	public Widget createView(Object owner, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
		WidgetFactory factory = getWidgetFactory();
		ContainerWidget root = factory.createContainer(owner);
		{

			IImageViewWidget backgroundImage = factory.createImage("lobby_background_gamefilter");

			root.addChild(backgroundImage);
			backgroundImage.setBounds(new WidgetRect(0,0,root.getWidth(), root.getHeight()));
			backgroundImage.setContentMode(2);

		}

		{
			ScrollPanelWidget scrollPanel = factory.createScrollPanel(false);

			root.addChild(scrollPanel);
			scrollPanel.setId(CONTAINER_SCROLLVIEW);
			scrollPanel.setBounds(new WidgetRect(0, 0, root.getWidth(), root.getHeight()));

			IImageViewWidget measureImage = factory.createImage(MEASURE_IMAGE_NAME);
			// Rows are 70% of the root width, with the height kept to the measuring image's aspect
			// ratio. A 1000-wide root and a 200×50 image give 700×175, a spacing of 43.75, and a
			// left offset of 150 that centers the column.
			listSize = new DSize(root.getWidth() * 0.7, measureImage.getHeight() * (root.getWidth() * 0.7) / measureImage.getWidth());

			rowSpacing = listSize.height * 0.25;
			double listOffsetX = (root.getWidth() - listSize.width) / 2;
			double listOffsetY = rowSpacing;
			// Each visible entry goes one row pitch (row height plus spacing) below the previous
			// one, with the first row one spacing from the top. The entry then takes the new row's
			// shown state, so that only a row hidden or shown later (onBooleanProperty) slides the rows after it.
			for (Map.Entry<FilterType, FilterEntry> entry : FilterRegistry.entries.entrySet()) {
				if (FilterRegistry.isVisible(entry.getKey(), getGameContext())) {
					FilterEntry filterEntry = entry.getValue();
					ImageWidget checkbox = createFilterItem(scrollPanel, filterEntry, listOffsetX, listOffsetY);
					listOffsetY += checkbox.getHeight() + rowSpacing;
					filterEntry.setSelected(checkbox.isVisible());
				}
			}

			ContainerWidget boxWidget = factory.createBox(listSize.width, rowSpacing);
			scrollPanel.addChild(boxWidget);
			boxWidget.setId(PLACEHOLDER);
			// The placeholder starts right under the last row and is one spacing high, which gives
			// the column its bottom margin. onBooleanProperty moves it after rows slide.
			boxWidget.setPosition(listOffsetX, listOffsetY - rowSpacing);
			// the content grows to the bottom margin, so that every row shows and the column scrolls to the last
			scrollPanel.updateContentSize();


			double scrollThreshold = rowSpacing * 2;
			// listOffsetY now sits one spacing below the last row. The listener and shades are
			// added only when the column overruns the panel by more than two spacings; otherwise
			// nothing reacts to scrolling.
			if (listOffsetY - root.getHeight() > scrollThreshold) {


				scrollPanel.addListener(this);

				{
					IImageViewWidget shadeTop = factory.createImage("filter_blending_layer_top");
					root.addChild(shadeTop);
					shadeTop.setId(IMAGE_SHADE_TOP);
					shadeTop.setContentMode(2);
					shadeTop.setWidth(root.getWidth());
					shadeTop.setHeight(root.getWidth() * .4f);
					// The top shade starts invisible because the list opens at the top. The bottom
					// shade keeps its default alpha until the first scroll event.
					shadeTop.setAlpha(0.0f);
				}
				{
					IImageViewWidget shadeBottom = factory.createImage("filter_blending_layer_bottom");
					root.addChild(shadeBottom);
					shadeBottom.setId(IMAGE_SHADE_BOTTOM);
					shadeBottom.setContentMode(2);
					shadeBottom.setWidth(root.getWidth());
					shadeBottom.setHeight(root.getWidth() * .4f);
					shadeBottom.setY(root.getHeight() - shadeBottom.getHeight());
				}
			}
		}

		return root;
	}

	private ImageWidget createFilterItem(ScrollPanelWidget scrollPanelWidget, FilterEntry filterEntry, double offX, double offY) {

		ImageWidget checkBox = getWidgetFactory().createCheckBox();
		scrollPanelWidget.addChild(checkBox);
		checkBox.setImages(filterEntry.getDefaultImageName(), filterEntry.getSelectedImageName(), 3);
		checkBox.setId(filterEntry.getId());
		checkBox.setPosition(offX, offY);
		// Every row gets listSize, whatever the entry's own images measure.
		checkBox.setSize(listSize.width, listSize.height);

		return checkBox;
	}

	@Override
	public void onScrolled(ScrollPanelWidget scrollPanelWidget, double v, double offset) {
		// The fraction scrolled drives both shades, doubled and capped at 0.5. At offset 100 of
		// 400 the top gets 0.5 and the bottom gets 0.5 (1.5 capped); at 50 of 400 the top gets
		// 0.25 and the bottom 0.5. Content that fits gives both 0.
		double maxOffset = Math.max(0, scrollPanelWidget.getContentHeight() - scrollPanelWidget.getHeight());

		float shadeTopAlpha = maxOffset <= 0 ? 0 : (float)(offset / maxOffset);
		shadeTopAlpha = MathUtils.clampFloat(shadeTopAlpha * 2, 0, .5f);
		WidgetUtils.setChildAlpha(getRootWidget(), IMAGE_SHADE_TOP, shadeTopAlpha);

		float shadeBottomAlpha = maxOffset <= 0 ? 0 : 1.f - (float)(offset / maxOffset);
		shadeBottomAlpha = MathUtils.clampFloat(shadeBottomAlpha * 2, 0, .5f);
		WidgetUtils.setChildAlpha(getRootWidget(), IMAGE_SHADE_BOTTOM, shadeBottomAlpha);
	}

	@Override
	public void onScrollEnd(ScrollPanelWidget scrollPanelWidget, ScrollState scrollState) {
		//NOP
	}

	@Override
	public void onBooleanProperty(ControllerFacade controller, int id, boolean newValue) {
		super.onBooleanProperty(controller, id, newValue);

		Widget root = getRootWidget();
		if (root == null)
			return;

		final FilterEntry item = FilterRegistry.findEntry(id);
		// Acts only when the entry's stored selection differs from the new value, and not when the
		// registry holds one entry or none.
		if (item != null && item.isSelected() != newValue) {
			if (FilterRegistry.entries.values().size() <= 1)
				return;

			// Picks the entries whose id is at least the changed one, in the registry's iteration
			// order.
			List<FilterEntry> affectedItems = CollectionUtils.filter(FilterRegistry.entries.values(), new Function<Boolean, FilterEntry>() {
				@Override
				public Boolean apply(FilterEntry o) {
					return o.getId() >= id;
				}
			});

			ScrollPanelWidget scroll = (ScrollPanelWidget)root.findChild(CONTAINER_SCROLLVIEW);
			Widget emptySpace = scroll.findChild(PLACEHOLDER);

			// The shift is one row pitch, downward when the value becomes true and upward when it
			// becomes false. Rows of 175 with 43.75 spacing move by ±218.75.
			double widgetPosOffset = (newValue ? 1 : -1) * (listSize.height + rowSpacing);
			ChainableTask childTasks = ChainableTask.resolved(null);
			int index = 0;
			// With two or more affected entries, the first is skipped and the loop starts at the
			// second; with exactly one, it starts at that one.
			int preiterator = Math.min(1, affectedItems.size() - 1);

			Widget lastNonNullItem = null;

			for (int i = preiterator; i < affectedItems.size(); ++i) {
				final Widget targetItem = scroll.findChild(affectedItems.get(i).getId());
				long delayMs = (long)(index * 0.05f);

				if (targetItem != null) {
					lastNonNullItem = targetItem;
				}

				// The tasks are chained, so each row's slide starts after the previous one
				// completes. Only the last task carries the completion, which is built with the
				// last row found up to that point.
				VoidTask newTask = createAnimation(this, targetItem, delayMs, 50f / 1000f, widgetPosOffset,
						(i == affectedItems.size() - 1) ? createCompletion(this, scroll, emptySpace, lastNonNullItem) : null);

				childTasks = childTasks.then(newTask);
				++index;
			}

			childTasks.start();
		}
	}

	private static VoidTask createAnimation(CallbackSink callbackSink, final Widget target, final long delay,
			final float duration, final double posOffset, final Runnable onSuccess) {
		return new VoidTask() {

			void finishWith(Runnable action) {
				if (action != null) {
					action.run();
				}
				this.complete();
			}

			@Override
			public void process(Object v) {
				// A row that is not in the scroll panel still completes its task, so the rest of
				// the chain keeps running.
				if (target == null) {
					finishWith(onSuccess);
				} else {
					// Start and end are read when the task runs, so the slide begins from wherever
					// the row is at that moment.
					final double startYPosition = target.getY();
					final double endYPosition = startYPosition + posOffset;
					ExecutorHelper.scheduleDelayed(callbackSink, delay, new CancelableTask(callbackSink, new Runnable() {
						@Override
						public void run() {
							target.animateTranslationY(duration, (float)startYPosition, (float)endYPosition, new Runnable() {
								@Override
								public void run() {
									finishWith(onSuccess);
								}
							});
						}
					}));
				}
			}
		};

	}

	private static Runnable createCompletion(CallbackSink callbackSink, final ScrollPanelWidget scrollPanel,
			final Widget animatedItem, final Widget nonNullItem) {
		return new CancelableTask(callbackSink, new Runnable() {
			@Override
			public void run()
			{
				// ensure all views have their final FrameRect
				animatedItem.setY(nonNullItem != null ? nonNullItem.getBottom() : 0);
				animatedItem.onLayoutDone();

				scrollPanel.resetScroll();
				scrollPanel.onLayoutDone();
				scrollPanel.refresh();
			}
		});
	}

	@Override
	public void onPropertyUpdated(String propertyName, Object propertyValue){
		super.onPropertyUpdated(propertyName, propertyValue);

		Widget root = getRootWidget();
		if (root == null)
			return;

		// The property name is matched ignoring case, and the value must be an Integer widget id.
		if(!"property_filter_scroll".equalsIgnoreCase(propertyName) || !(propertyValue instanceof Integer))
			return;

		Widget scrollPanel = root.findChild(CONTAINER_SCROLLVIEW);
		if(!(scrollPanel instanceof ScrollPanelWidget))
			return;

		Widget item = root.findChild((Integer)propertyValue);
		// Scrolls, with animation, to one row height above the target row, so the row does not sit
		// flush with the top edge.
		if(item instanceof ImageWidget){
			((ScrollPanelWidget)scrollPanel).scrollTo((float)(item.getY() - item.getHeight()), true);
		}
	}

	@Override
	public void onDetach(){
		// check if the widget is already binded before removing the listener
		Widget root = getRootWidget();
		if (root != null) {
			// Removal is tried whether or not createView added the listener; createView adds it
			// only for overflowing lists.
			Widget scrollpanel = root.findChild(CONTAINER_SCROLLVIEW);
			if (scrollpanel instanceof ScrollPanelWidget) {
				((ScrollPanelWidget) scrollpanel).removeListener(this);
			}
		}

		super.onDetach();
	}
}
