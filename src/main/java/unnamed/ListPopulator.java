package unnamed;

import com.ixledor.gta.app.views.GtaViewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstracts populating a list of items.
 */
public class ListPopulator {
	private AppMvcController host;
	private ValueMapper viewTypeProvider;
	private final int viewId;
	private Class<? extends ItemFactory> itemClass;
	private DataSource data;
	private ViewProvider elementProvider;
	private ItemRegistry clickListener;

	/**
	 * Constructor.
	 *
	 * @param itemClass   Presenter class.
	 * @param viewId   Container ID for widget in item views.
	 */
	public ListPopulator(Class<? extends ItemFactory> itemClass, int viewId) {
		this.itemClass = itemClass;
		this.viewId = viewId;
	}

	/**
	 * Set view type provider.
	 *
	 * @param viewTypeProvider Provider to get view-types from.
	 */
	public void setViewTypeProvider(ValueMapper viewTypeProvider) {
		this.viewTypeProvider = viewTypeProvider;
	}

	private void clearChildren(BaseWidget list) {
		// dispose all children
		List<Widget> children = list.getChildren();
		for (Widget current : children) {
			current.dispose();
		}

		// remove all item views
		list.removeAllChildren();

		// unbind items
		unbindItems();
	}

	/**
	 * Populates all views from the data source into the given list.
	 *
	 * @param tag Tag reported with item clicks.
	 * @param viewContainer Widget containing the list to create views in.
	 * @param host Cache for views and providing items.
	 * @param data Collection with model elements.
	 * @param elementProvider Provides other data items with a tag.
	 * @param clickListener Registry to attach click-listener on.
	 */
	public void bind(int tag, Widget viewContainer, AppMvcController host, DataSource data, ViewProvider elementProvider, ItemRegistry clickListener) {
		// Binding and release share this lock, so a release cannot run between clearing and
		// rebuilding.
		synchronized (this) {
			this.host = host;

			// If the container has no child with viewId, only host and clickListener are updated;
			// old items stay in place.
			BaseWidget list = (BaseWidget) WidgetUtils.getChild(viewContainer, viewId);
			if (list == null) {
				this.clickListener = clickListener;
				return;
			}
			// unbindItems inside this call uses the previous clickListener, data and element
			// provider.
			clearChildren(list);
			this.clickListener = clickListener;

			// provide element collection
			this.data = data;
			// This snapshots the elements by data index at bind time. Later changes in the passed
			// provider are not seen.
			this.elementProvider = collectElements(data.size(), elementProvider);

			// check size to use
			DSize size = list.getLayoutSize();
			WidgetFactory widgetFactory = this.host.getWidgetFactory();

			// Transparent click wrappers are used only when no element provider was given.
			boolean clickWrappers = (elementProvider == null);
			for (int i = 0; i < data.size(); ++i) {
				// get presenter
				Object model = data.get2(i);
				// A null model produces no view, so list child indices can differ from data
				// indices. The presenter and click handlers still receive the data index.
				if (model == null) {
					continue;
				}

				try {
					// create presenter
					ItemFactory presenter = itemClass.newInstance();
					presenter.setHost(this.host);

					// get view-type
					int viewType = 0;
					if (viewTypeProvider != null) {
						viewType = viewTypeProvider.map(model, i);
					}

					// create view
					Widget dataItem = presenter.createView(size, viewType);

					// bind from model
					presenter.attachView(dataItem);
					presenter.bindView(dataItem, model, i, viewType);

					// wrap with transparent clickable element if not clickable
					if (clickWrappers) {
						dataItem = wrapWithClickable(tag, dataItem, this.clickListener, i, widgetFactory);
					}

					// item click control
					attachListeners(this.clickListener, i, dataItem.getView(), elementProvider, presenter);

					// add
					list.addChild(dataItem);
				} catch (InstantiationException ie) {
					// Reflection failures surface as unchecked exceptions and keep only the
					// message.
					throw new IllegalArgumentException(ie.getMessage());
				} catch (IllegalAccessException iae) {
					throw new IllegalArgumentException(iae.getMessage());
				}
			}

			// With a BoxWidget this lays out the new children and resizes the box to fit them.
			list.setChildrenEnabled(true);
		}
	}

	private ViewProvider collectElements(int itemCount, ViewProvider elementProvider) {
		// check
		if (elementProvider == null) {
			return null;
		}

		// collect from current element set
		final List<ControllerFacade> elements = new ArrayList<>();
		for (int i = 0 ; i < itemCount; ++i) {
			ControllerFacade element = elementProvider.getViewAt(i);
			elements.add(element);
		}

		// wrap with simple provider
		return new ViewProvider() {
			@Override
			public ControllerFacade getViewAt(int i) {
				return elements.get(i);
			}
		};
	}

	private void unbindItems() {
		// check
		DataSource data = this.data;
		ViewProvider elementProvider = this.elementProvider;
		ItemRegistry clickListener = this.clickListener;
		if ((data == null) || (elementProvider == null) || (clickListener == null)) {
			return;
		}

		// unbind all items
		int itemCount = data.size();
		for (int i = 0; i < itemCount; ++i) {
			ControllerFacade element = elementProvider.getViewAt(i);
			if (element == null) {
				continue;
			}

			List<ControllerFacade> all = NodeTraversal.findSiblings(element);
			for (ControllerFacade hierarchyElement : all) {
				clickListener.remove(hierarchyElement);
			}
		}
	}

	/**
	 * Each element found by NodeTraversal.findSiblings is disabled and registered with the item's
	 * view. unbindItems removes them again.
	 */
	private void attachListeners(ItemRegistry clickListener, int i, Object itemData, ViewProvider elementProvider, ItemFactory presenter) {
		// check
		if (elementProvider == null) {
			return;
		}

		// check
		ControllerFacade element = elementProvider.getViewAt(i);
		if (element == null) {
			return;
		}

		// connect
		if (element instanceof GtaViewBase) {
			((GtaViewBase) element).setItem(presenter);
		}

		// register all
		List<ControllerFacade> all = NodeTraversal.findSiblings(element);
		for (ControllerFacade hierarchyElement : all) {
			hierarchyElement.setEnabled(false);
			clickListener.add(hierarchyElement, itemData);
		}
	}

	/**
	 * The button is added after the item, so it is drawn on top and takes the touches. A click
	 * reports the tag with the data position.
	 */
	private Widget wrapWithClickable(int tag, Widget item, ItemRegistry clickListener, int position, WidgetFactory factory) {
		// dynamic size
		ContainerWidget clickableParent = factory.createContainer(item.getWidth(), item.getHeight());
		clickableParent.addChild(item);

		// make clickable
		ButtonApi button = factory.createButton();
		clickableParent.addChild(button);
		button.setSize(item.getWidth(), item.getHeight());
		button.setClickAction(new Runnable() {
			@Override
			public void run() {
				clickListener.setItemIds(tag, new int[]{position});
			}
		});

		return clickableParent;
	}

	/**
	 * Release collection.
	 */
	public synchronized void release() {
		// unbind all items
		unbindItems();

		// nulls
		itemClass = null;
		viewTypeProvider = null;
		host = null;
		clickListener = null;
		data = null;
		elementProvider = null;
	}
}
