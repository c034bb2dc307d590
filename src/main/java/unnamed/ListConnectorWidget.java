package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import resources.R;

/**
 * Connects widgets with views from a data source.
 */
public class ListConnectorWidget extends ViewWidget implements ListWidget {
	private final ListPopulator binder;

	/**
	 * Constructor.
	 *
	 * @param context Context.
	 * @param id Id of this list.
	 * @param itemCreator The item factory class for creating views.
	 * @param viewId Container ID for widget in item views.
	 */
	ListConnectorWidget(Context context, int id, Class<? extends ItemFactory> itemCreator, int viewId) {
		super(LayoutInflater.from(context).inflate(R.layout.list_connector_widget, null));
		binder = new ListPopulator(itemCreator, viewId);
		// The id is stored as the tag and is later passed to bind as the tag reported with item
		// clicks.
		setTag(id);
	}

	@Override
	public void setViewTypeProvider(ValueMapper viewTypeProvider) {
		binder.setViewTypeProvider(viewTypeProvider);
	}

	@Override
	public void bind(Widget source, AppMvcController host, ItemRegistry clickListener, DataSource data, ViewProvider elementProvider) {
		binder.bind(getTag(), source, host, data, elementProvider, clickListener);
	}

	@Override
	public void dispose() {
		// The binder is released before the base dispose, while its bound items can still be
		// unregistered.
		binder.release();
		super.dispose();
	}
}
