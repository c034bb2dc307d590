/*
 * Live chat adapter that stamps messages with HH:mm and keeps a shown typing indicator as the last
 * entry. sendMessage adds the user's bubble and hands the text to the activity's chat session.
 * addIncomingMessage either fills the pending indicator or appends a new entry, and addInfoMessage
 * adds notes. addMessage inserts new entries before a shown indicator so it stays last, while
 * showTypingIndicator and hideTypingIndicator add or drop it. Cells from the base class get the
 * theme's chat colors, font size and agent icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.torvanor.iagent.R;
import com.torvanor.iagent.activities.ChatActivity;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Date;

public class TimestampChatAdapter extends ChatMessageAdapter {
    /**
     * Pads to two digits, so hour 9 and minute 5 format as "09:05".
     */
    private static final Format timeFormat = new DecimalFormat("00");

    public TimestampChatAdapter(ChatActivity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        final ThemeConfig config = Sdk.instance.api.style;
        ContextOption entry = messages.get(position);
        TextView textView;

        // Info entry
        if (entry.selected) {
            textView = (TextView) view.findViewById(R.id.infoTextView);
            textView.setTextColor(config.chatInfoMessageTextColor);
            tintBackground(textView, config.chatInfoCellBackgroundColor);
            // Typing indicator
        } else if (entry.visible) {
            textView = (TextView) view.findViewById(R.id.typingTxtView);
            textView.setTextColor(config.chatAgentMessageTextColor);
            tintBackground(textView, config.chatAgentMessageBackgroundColor);
            // Received message
        } else if (entry.enabled) {
            textView = (TextView) view.findViewById(R.id.recvMsgTxtView);
            textView.setTextColor(config.chatAgentMessageTextColor);
            // Colored only when the layout holds this view.
            TextView time_text_view = (TextView) view.findViewById(R.id.recvTimeStamp_TextView);
            if (time_text_view != null) {
                time_text_view.setTextColor(config.chatTimestampTextColorForAgentCell);
            }
            tintBackground((FrameLayout) view.findViewById(R.id.incoming_layout_bubble), config.chatAgentMessageBackgroundColor);
            // Sent message
        } else {
            textView = (TextView) view.findViewById(R.id.sendMsgTxtView);
            textView.setText(entry.label);
            textView.setTextColor(config.chatUserMessageTextColor);
            TextView timestamp = (TextView) view.findViewById(R.id.sentTimeStamp_TextView);
            if (timestamp != null) {
                timestamp.setTextColor(config.chatTimestampTextColorForUserCell);
            }
            tintBackground((FrameLayout) view.findViewById(R.id.incoming_layout_bubble), config.chatUserMessageBackgroundColor);
        }

        ImageView agentImage = ((ImageView) view.findViewById(R.id.agent_icon));
        if (agentImage != null) {
            // The icon name comes from the theme and is resolved to a drawable id at runtime; the
            // tint then goes on a mutated copy.
            int resId = activity.getResources().getIdentifier(config.chatAgentIconName, "drawable", activity.getPackageName());

            agentImage.setImageResource(resId);
            Drawable d = DrawableCompat.wrap(activity.getResources().getDrawable(resId).mutate());
            DrawableCompat.setTint(d, activity.getResources().getColor(R.color.secondaryColor));
            agentImage.setImageDrawable(d);
        }

        textView.setTextSize(config.chatCellFont);
        view.setBackgroundColor(config.chatViewBackgroundColor);

        return view;
    }

    @Override
    public void sendMessage(String msg, boolean showTimestamp) {
        if (showTimestamp) {
            ContextOption sent = new ContextOption();
            sent.label = msg;
            sent.enabled = false;
            Date now = new Date();
            // Date.getHours and getMinutes read the time in the device's default time zone.
            sent.value = timeFormat.format(now.getHours()) + ':' + timeFormat.format(now.getMinutes());
            addMessage(sent);
        }

        // The text goes to the session even when no bubble is added.
        activity.chatSession.sendMessage(msg);
    }

    private void addMessage(ContextOption entry) {
        // With an empty list, or no indicator at the end, the entry is simply appended.
        if (messages.isEmpty() || !messages.get(messages.size() - 1).visible) {
            messages.add(entry);
            notifyDataSetChanged();
        } else {
            // Example: [A, typing] becomes [A, B, typing], so the indicator stays last.
            messages.add(messages.size() - 1, entry);
            // Clearing visible ensures the inserted entry is not drawn as a typing cell.
            entry.visible = false;
            notifyDataSetChanged();
            // The indicator is still last, so this call returns at once without adding a second
            // one.
            showTypingIndicator();
        }
    }

    public void showTypingIndicator() {
        // At most one indicator is kept, and always at the end.
        if (!messages.isEmpty() && messages.get(messages.size() - 1).visible)
            return;
        ContextOption answer = new ContextOption();
        answer.enabled = true;
        answer.visible = true;
        messages.add(answer);
        notifyDataSetChanged();
    }

    public void addIncomingMessage(String msg, long timestamp) {
        ContextOption entry;
        // A shown indicator becomes the slot for the incoming message, which keeps its place in
        // the list.
        if (!messages.isEmpty() && messages.get(messages.size() - 1).visible) {
            entry = messages.get(messages.size() - 1);
            entry.visible = false;
        } else {
            entry = new ContextOption();
            messages.add(entry);
        }
        entry.label = msg;
        entry.enabled = true;
        // selected is cleared so the entry is drawn as a received message, not an info note.
        entry.selected = false;

        Date date = new Date(timestamp);
        // timestamp is read as milliseconds since the epoch, as Date(long) expects.
        entry.value = timeFormat.format(date.getHours()) + ':' + timeFormat.format(date.getMinutes());
        notifyDataSetChanged();
    }

    public void addInfoMessage(String msg) {
        ContextOption entry = new ContextOption();
        entry.label = msg;
        entry.enabled = false;
        // selected marks it as an info note; going through addMessage places it before any shown
        // typing indicator.
        entry.selected = true;
        addMessage(entry);
    }

    /**
     * Removes the last entry only when it is a shown indicator, but refreshes the list either way.
     */
    public void hideTypingIndicator() {
        if (!messages.isEmpty() && messages.get(messages.size() - 1).visible)
            messages.remove(messages.size() - 1);
        notifyDataSetChanged();
    }
}
