/*
 * Shows search result strings as recycled cells, styled on every bind with the theme's context
 * text color, cell font size and cell background.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvanor.iagent.R;
import com.torvanor.iagent.activities.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private final SearchActivity activity;
    private final List<String> items;

    public SearchResultAdapter(SearchActivity activity, List<String> data) {
        this.activity = activity;
        // Copied once; there is no method to add or replace items, so new results need a new
        // adapter.
        items = new ArrayList<>(data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        if (view == null) {
            // Inflated only when no recycled view is passed in.
            view = inflater.inflate(R.layout.cell_context, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(items.get(position));

        // Theme
        ThemeConfig config = Sdk.instance.api.style;
        textView.setTextColor(config.faqCentreContextTextColor);
        textView.setTextSize(config.faqCentreCellFont);
        // Styling is applied again on each bind because a recycled view may come from any earlier
        // row.
        view.setBackgroundColor(config.faqCentreCellBackgroundColor);

        return view;
    }
}
