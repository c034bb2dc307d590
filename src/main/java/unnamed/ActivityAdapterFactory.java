/*
 * Builds Android adapters based on SelectableListAdapter and PagedViewAdapter, creating rows and
 * pages on an activity that is held in a weak reference. When no ViewProvider is given, a list row
 * shows the item's toString with a selection highlight. When a provider is given, the row is an
 * empty horizontal layout that bindView fills with the provider's controller. Paged adapters split
 * the source into pages of eight rows, and each page is a ListView whose adapter comes from
 * createAdapter with that page's bounds.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonex.app.mvc.views.ViewBase;

import java.lang.ref.WeakReference;

/**
 * Creates default Android list adapters for selectable items
 * and paged list views.
 */
public class ActivityAdapterFactory extends NullAdapterFactory {

  private WeakReference<Activity> activityRef;

  public ActivityAdapterFactory(Activity activity) {
    activityRef = new WeakReference<>(activity);
  }

  @Override
  public Adapter createAdapter(final int tag, final ViewProvider provider, final DataSource source, int offset, int limit) {
    // The activity is read once, when the adapter is built, and every row created later uses this
    // same reference.
    final Activity activity = activityRef.get();
    SelectableListAdapter theListAdapter = new SelectableListAdapter(tag, provider, source) {

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {

        // With a provider, the row's content comes from the controller at this position, and no
        // text or highlight is applied.
        if (null != provider) {
          LinearLayout vRow = new LinearLayout(activity);
          vRow.setOrientation(LinearLayout.HORIZONTAL);
          vRow.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          bindView(vRow, position, parent);
          return vRow;
        }
        // Without a provider, the item's text is shown. getItem adds the adapter's offset, so
        // position 0 of a page that starts at 8 shows source item 8.
        String data = getItem(position).toString();
        LinearLayout vRow = new LinearLayout(activity);
        TextView listItem = new TextView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listItem.setLayoutParams(params);
        listItem.setText(data);
        vRow.addView(listItem);

        //mark the row as selected (blue)
        if (isSelected(position)) {
          vRow.setBackgroundColor(Color.BLUE);
          //mark the row as not selected (transparent)
        } else {
          vRow.setBackgroundColor(Color.TRANSPARENT);
        }
        return vRow;
      }
    };
    // Negative bounds mean no range, and the adapter then covers the whole source.
    if (offset >= 0 && limit >= 0) {
      theListAdapter.setRange(offset, limit);
    }
    return theListAdapter;
  }

  @Override
  public androidx.viewpager.widget.PagerAdapter createPagedAdapter(final int tag, final ViewProvider provider, final DataSource source, final ViewBase view) {

    final Activity activity = activityRef.get();
    return new PagedViewAdapter(tag, provider, source, view, 8) {
      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout = new LinearLayout(activity);
        ListView listView = new ListView(activity);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int start = pageStart(position);
        // The 8 here must match the page size given to the PagedViewAdapter. With 20 items, page 2
        // gets start 16 and end 20, so it shows 4 rows.
        int end = Math.min((position + 1) * 8, source.size());
        Adapter adapter = ActivityAdapterFactory.this.createAdapter(tag, provider, source, start, end);
        listView.setAdapter((ListAdapter) adapter);
        layout.addView(listView);
        // Clicks go to the pager adapter, which adds the current page's start to the row position.
        setupListener(listView);
        container.addView(layout);
        return layout;
      }
    };
  }
}
