package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.gta.app.views.GtaViewBase;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Scrolling list adapter for item views.
 */
class ItemAdapter extends RecyclerView.Adapter {

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ItemHolder) holder, position);
	}

	/**
	 * View holder for scrollable item views.
	 */
	static class ItemHolder extends RecyclerView.ViewHolder {
		/**
		 * Item factory instance.
		 */
		public final ItemFactory presenter;

		/**
		 * ID of list.
		 */
		public final int viewId;

		/**
		 * Position index of the item.
		 */
		public final int position;

		/**
		 * Item widget.
		 */
		public Widget widget;

		/**
		 * Bound view.
		 */
		public ControllerFacade boundElement;

		/**
		 * Constructor.
		 * @param viewId   Identifier for emitting click informations.
		 * @param view   World view for the scrollable item.
		 * @param binder   Call-back when item is clicked.
		 * @param presenter   Presenter instance.
		 * @param attachClicks Whether or not to attach item clicks.
		 * @param position   Position index of the holder. This corresponds to the view-type provided.
		 * @param widget   Item widget.
		 */
		public ItemHolder(int viewId, View view, ItemRegistry binder, ItemFactory presenter, boolean attachClicks, int position, Widget widget) {
			super(view);
			this.presenter = presenter;
			this.viewId = viewId;
			this.position = position;
			this.widget = widget;

			// register click
			if (attachClicks) {
				// Clicks are reported with the list's view id. The position comes from getAdapterPosition() when
				// clicked, not from the value captured at construction.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						binder.setItemIds(viewId, new int[]{getAdapterPosition()});
					}
				});

				// add touch listener to change background when pressed
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The view is activated only while the finger is down or moving. Returning
						// false lets the click listener still fire.
						view.setActivated(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE);
						return false;
					}
				});
			}
		}
	}

	private final int viewId;
	private final Class<? extends ItemFactory> itemClass;
	private final ViewProvider elementProvider;
	private final ItemRegistry binder;
	/**
	 * The host is held weakly, so the adapter does not keep it alive. Every use checks it or
	 * tolerates null.
	 */
	private final WeakReference<AppMvcController> hostRef;
	private final DataSource dataSource;
	private final ValueMapper typeResolver;

	/**
	 * Constructor.
	 *
	 * @param host Presenter host.
	 * @param viewId Widget id of scrollable arena.
	 * @param itemClass Presenter class for items.
	 * @param dataSource Data collection.
	 * @param elementProvider Provides other data elements from scrollable items.
	 * @param binder Click handler.
	 * @param typeResolver Provides view types for items.
	 */
	public ItemAdapter(AppMvcController host, int viewId, Class<? extends ItemFactory> itemClass, DataSource dataSource, ViewProvider elementProvider, ItemRegistry binder, ValueMapper typeResolver) {
		this.viewId = viewId;
		this.hostRef = new WeakReference<>(host);
		this.binder = binder;
		this.elementProvider = elementProvider;
		this.dataSource = dataSource;
		this.itemClass = itemClass;
		this.typeResolver = typeResolver;
	}

	@Override
	public int getItemViewType(int position) {
		// Without a resolver every item gets the default view type.
		if (typeResolver != null) {
			return typeResolver.map(dataSource.get2(position), position);
		} else {
			return super.getItemViewType(position);
		}
	}

	public ItemHolder createHolder(ViewGroup parent, int viewType) {
		// instantiate presenter
		ItemFactory presenter = null;
		try {
			presenter = itemClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		presenter.setHost(hostRef.get());

		// check size to use
		DSize size = new DSize();
		if (WeakReferences.isAlive(hostRef)) {
			WidgetFactory widgetFactory = hostRef.get().getWidgetFactory();
			if (widgetFactory != null) {
				DSize newViewSize = widgetFactory.getViewSize(parent);
				size.width = newViewSize.width;
				size.height = newViewSize.height;
			}
		}

		// create presenter and world view
		Widget dataItem = presenter.createView(size, viewType);

		// bind from model
		presenter.attachView(dataItem);

		// create view-holder
		boolean attachClicks = (elementProvider == null);
		// The view type is stored in the holder's position field and is later passed to bindView
		// as the view type.
		return new ItemHolder(viewId, (View) dataItem.getView(), binder, presenter, attachClicks, viewType, dataItem);
	}

	/**
	 * Binds a holder. This is called automatically from the recycler-view code.
	 * @param holder   Holder.
	 * @param position   Data position index.
	 */
	public void bindHolder(ItemHolder holder, int position) {
		// unbind
		if (holder.boundElement != null) {
			List<ControllerFacade> all = NodeTraversal.findSiblings(holder.boundElement);
			for (ControllerFacade hierarchyElement : all) {
				binder.remove(hierarchyElement);
			}
		}

		 // get presenter
		ItemFactory presenter = holder.presenter;

		// bind from model
		presenter.attachView(holder.widget);
		presenter.bindView(holder.itemView, dataSource.get2(position), position, holder.position);

		// find bond element to emit event on click
		if (elementProvider != null) {
			ControllerFacade element = elementProvider.getViewAt(position);
			if (element != null) {
				// tell element about its presenter
				if (element instanceof GtaViewBase) {
					((GtaViewBase) element).setItem(presenter);
				}

				// register all child elements
				List<ControllerFacade> all = NodeTraversal.findSiblings(element);
				for (ControllerFacade hierarchyElement : all) {
					binder.add(hierarchyElement, holder.itemView);
				}

				// keep
				holder.boundElement = element;
			}
		}
	}

	@Override
	public int getItemCount() {
		// A null data source shows an empty list.
		return (dataSource != null) ? dataSource.size() : 0;
	}
}
