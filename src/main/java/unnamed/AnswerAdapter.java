/*
 * Lists answer texts, which may hold HTML with images, as themed cells for the answers screen.
 * getView renders each text through HtmlImageLoader right away. It also starts an image load whose
 * TextUpdateHandler renders the same text again when notified. The TextView's tag holds the newest
 * handler, so a recycled cell ignores updates meant for an earlier row. Links starting with
 * "info:" ask the activity for more answers, other links open in a viewer activity, and addAnswer
 * appends an answer and refreshes the list.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvanor.iagent.R;
import com.torvanor.iagent.activities.AnswersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AnswerAdapter extends BaseAdapter {
    private final AnswersActivity activity;
    private final List<String> answers;
    private final HtmlImageLoader textProcessor;

    public AnswerAdapter(AnswersActivity activity, List<String> data) {
        textProcessor = new HtmlImageLoader(activity);
        // Copies the caller's list, so later changes to data are not seen here; only addAnswer
        // adds entries.
        answers = new ArrayList<>(data);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_answer, parent, false);
        }

        final TextView textView = (TextView) convertView.findViewById(R.id.textView);
        // Theme values are applied on every bind because a recycled cell may carry the state of
        // any earlier row.
        ThemeConfig config = Sdk.instance.api.style;
        textView.setTextColor(config.faqCentreAnswerTextColor);
        textView.setTextSize(config.faqCentreCellFont);
        textView.setBackgroundColor(config.faqCentreCellBackgroundColor);
        final String text = answers.get(position);

        // Loads images for this text. The handler re-renders the text into this TextView when they
        // are ready, unless the cell has since been bound to another position.
        TextUpdateHandler handler = new TextUpdateHandler(textProcessor, textView, text);
        // The tag must be set before load starts, since handleMessage compares it to decide
        // whether the cell still shows this text.
        textView.setTag(handler);
        textProcessor.load(handler, text);
        // The text is shown at once; the handler renders it again when the loader signals.
        textView.setText(textProcessor.toSpanned(text));

        // Handle click on links
        textView.setMovementMethod(new LinkClickMethod() {
            @Override
            public void onUrlClick(String url) {
                if (url.startsWith("info:")) {
                    // pattern() returns the same literal string, used as the split regex;
                    // "info:billing" splits into an empty first piece and "billing", so index 1 is
                    // the entry name.
                    String entry = url.split(Pattern.compile("info:").pattern())[1];
                    activity.requestAnswers(entry);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    public void addAnswer(String answer) {
        answers.add(answer);
        notifyDataSetChanged();
    }

    /**
     * Bound to one cell and one text; it ignores the message content and only renders the text
     * again.
     */
    static class TextUpdateHandler extends Handler {
        private final HtmlImageLoader processor;
        private final TextView textView;
        private final String text;

        TextUpdateHandler(HtmlImageLoader processor, TextView textView, String text) {
            super();
            this.processor = processor;
            this.textView = textView;
            this.text = text;
        }

        @Override
        public void handleMessage(Message msg) {
            // A different tag means the TextView was rebound to another position, and rendering
            // this text would overwrite that row.
            if (textView.getTag() != this) {
                return;
            }
            textView.setText(processor.toSpanned(text));
        }
    }
}
