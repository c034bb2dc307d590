/*
 * Shows a data source in a RecyclerView with a linear layout manager, building a fresh ItemAdapter
 * on every bind from the stored id, item class and view-type provider; setting the provider
 * therefore only affects the next bind.
 */
package unnamed;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import resources.R;

public class RecyclerViewWidget extends ViewWidget implements ListWidget {
	private final int id;
	private ValueMapper viewTypeProvider;
	private Class<? extends ItemFactory> itemClass;

	/**
	 * Constructor.
	 * @param context   Context.
	 * @param viewId   View id.
	 * @param orientation  Scrolling orientation.
	 * @param itemClass  Item to show.
	 */
	RecyclerViewWidget(Context context, int viewId, Orientation orientation, Class<? extends ItemFactory> itemClass) {
		super(LayoutInflater.from(context).inflate(R.layout.list_widget, null));
		this.id = viewId;
		this.itemClass = itemClass;

		RecyclerView listView = getRecyclerView();
		// The id is stored as the view tag and is the same value the adapter reports with item
		// clicks.
		listView.setTag(id);
		listView.setBackgroundColor(0);

		// 1 = vertical, 0 = horizontal
		LinearLayoutManager manager = new LinearLayoutManager(context);
		// Any orientation other than HORIZONTAL selects the vertical value.
		manager.setOrientation(orientation != Orientation.HORIZONTAL ? 1 : 0);
		listView.setLayoutManager(manager);
	}

	@Override
	public void setViewTypeProvider(ValueMapper viewTypeProvider) {
		this.viewTypeProvider = viewTypeProvider;
	}

	@Override
	public void bind(Widget sourceView, AppMvcController host, ItemRegistry clickListener, DataSource data, ViewProvider elementProvider) {
		// adapter
		ItemAdapter adapter = new ItemAdapter(host, id, itemClass, data, elementProvider, clickListener, viewTypeProvider);

		RecyclerView listView = getRecyclerView();
		// Layout manager state is saved before the adapter swap and restored after it, so a rebind
		// keeps the current scroll position where the new data allows.
		Parcelable state = listView.getLayoutManager().onSaveInstanceState();
		listView.setAdapter(adapter);
		listView.getLayoutManager().onRestoreInstanceState(state);
	}

	public RecyclerView getRecyclerView() {
		return (RecyclerView) view;
	}
}
