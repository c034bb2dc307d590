/*
 * Base for chat list adapters: it holds the ContextOption entries and builds one of four cell
 * kinds for each, chosen by the entry's flags. Flags are checked in the order selected (info
 * note), visible (typing indicator), enabled (received message, rendered as HTML with images plus
 * the time text in value), and otherwise a sent message. Subclasses fill messages, style each cell
 * after calling this getView, and implement sendMessage, which "info:" links also trigger.
 * tintBackground recolors a cell's existing background drawable.
 */
package unnamed;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvanor.iagent.R;
import com.torvanor.iagent.activities.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class ChatMessageAdapter extends BaseAdapter {
    final ChatActivity activity;
    /**
     * Shared with subclasses, which add, update and remove entries and must call
     * notifyDataSetChanged afterwards.
     */
    final List<ContextOption> messages = new ArrayList<>(2);
    private final HtmlImageLoader textProcessor;

    ChatMessageAdapter(ChatActivity activity) {
        textProcessor = new HtmlImageLoader(activity.getApplicationContext());
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        // The entry's flags, not its position, decide the layout; with several flags set the first
        // matching branch wins, e.g. selected and visible both true gives an info cell.
        ContextOption entry = messages.get(position);
        TextView textView;

        // Info entry
        if (entry.selected) {
            view = inflater.inflate(R.layout.chat_info_cell, parent, false);
            textView = (TextView) view.findViewById(R.id.infoTextView);
            textView.setText(entry.label);

            // Typing indicator
        } else if (entry.visible) {
            view = inflater.inflate(R.layout.chat_typing_cell, parent, false);
            textView = (TextView) view.findViewById(R.id.typingTxtView);

            // Received message
        } else if (entry.enabled) {
            view = inflater.inflate(R.layout.chat_recv_cell, parent, false);
            textView = (TextView) view.findViewById(R.id.recvMsgTxtView);

            // Starts an image load for this text; the handler sets the rendered text on this
            // TextView again when notified.
            textProcessor.load(new TextUpdateHandler(textProcessor, textView, entry.label), entry.label);
            textView.setText(textProcessor.toSpanned(entry.label));

            TextView timestamp = (TextView) view.findViewById(R.id.recvTimeStamp_TextView);
            timestamp.setVisibility(View.VISIBLE);
            // value holds the time text already formatted by the subclass.
            timestamp.setText(entry.value);

            // Sent message
        } else {
            view = inflater.inflate(R.layout.chat_send_cell, parent, false);
            textView = (TextView) view.findViewById(R.id.sendMsgTxtView);
            textView.setText(entry.label);
            TextView timestamp = (TextView) view.findViewById(R.id.sentTimeStamp_TextView);
            // The lookup may return null, and only a found view receives the time text.
            if (timestamp != null) {
                timestamp.setText(entry.value);
            }
        }
        // Handle click on links
        textView.setMovementMethod(new LinkClickMethod() {
            @Override
            public void onUrlClick(String url) {
                if (url.startsWith("info:")) {
                    // Splitting on the literal "info:" leaves the name at index 1, so "info:help"
                    // sends "help" as a new message with showTimestamp set.
                    String entry = url.split(Pattern.compile("info:").pattern())[1];
                    sendMessage(entry, true);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
            }
        });
        return view;
    }

    public abstract void sendMessage(String msg, boolean showTimestamp);

    /**
     * Applies color to the view's current background drawable with a SRC color filter and sets it
     * back; the view must already have a background.
     */
    static void tintBackground(View view, int color) {
        Drawable background = view.getBackground();
        background.setColorFilter(color, PorterDuff.Mode.SRC);
        view.setBackgroundDrawable(background);
    }

    /**
     * Renders the text again whenever any message arrives, regardless of msg.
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
            textView.setText(processor.toSpanned(text));
        }
    }
}
