/*
 * Shows question strings as recycled cells for the questions screen, reading the text color, font
 * size and cell background from the shared theme on each bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvanor.iagent.R;
import com.torvanor.iagent.activities.QuestionsActivity;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    private final QuestionsActivity activity;
    private final List<String> items;

    public QuestionAdapter(QuestionsActivity activity, List<String> data) {
        this.activity = activity;
        // A copy, so the list shown is fixed at construction.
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
            // A view is inflated only when the list has none to recycle.
            view = inflater.inflate(R.layout.cell_question, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(items.get(position));

        // Theme
        ThemeConfig config = Sdk.instance.api.style;
        textView.setTextColor(config.faqCentreQuestionTextColor);
        textView.setTextSize(config.faqCentreCellFont);
        // The background color goes on the whole cell, while the color and size go on the text.
        view.setBackgroundColor(config.faqCentreCellBackgroundColor);

        return view;
    }
}
