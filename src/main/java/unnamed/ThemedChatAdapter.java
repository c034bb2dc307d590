/*
 * Chat adapter for question-and-answer exchanges. sendMessage adds the user's question and a
 * typing entry, then asks AnswerFetcher. onAnswer turns that typing entry into the received
 * answer. Each cell built by the base class is then styled with the theme's virtual-advisor
 * colors, cell font and agent icon. The busy flag allows one question in flight, and errors are
 * logged and passed to the activity.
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

public class ThemedChatAdapter extends ChatMessageAdapter implements AnswerListener {
    /**
     * Set by sendMessage before the fetch starts.
     */
    private boolean busy = false;

    public ThemedChatAdapter(ChatActivity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        final ThemeConfig config = Sdk.instance.api.style;
        ContextOption entry = messages.get(position);
        TextView textView;

        if (entry.visible) {
            textView = (TextView) view.findViewById(R.id.typingTxtView);
            textView.setTextColor(config.virtualAdvisorAgentMessageTextColor);
            tintBackground(textView, config.virtualAdvisorAgentMessageBackgroundColor);
            // Chatbubble recv
        } else if (entry.enabled) {
            textView = (TextView) view.findViewById(R.id.recvMsgTxtView);
            textView.setTextColor(config.virtualAdvisorAgentMessageTextColor);
            view.setBackgroundColor(config.virtualAdvisorAgentMessageBackgroundColor);
            tintBackground((FrameLayout) view.findViewById(R.id.incoming_layout_bubble), config.virtualAdvisorAgentMessageBackgroundColor);
            // Chatbubble send
        } else {
            textView = (TextView) view.findViewById(R.id.sendMsgTxtView);
            textView.setText(entry.label);
            textView.setTextColor(config.virtualAdvisorUserMessageTextColor);
            tintBackground((FrameLayout) view.findViewById(R.id.incoming_layout_bubble), config.virtualAdvisorUserMessageBackgroundColor);
        }

        ImageView agentImage = ((ImageView) view.findViewById(R.id.agent_icon));
        if (agentImage != null) {
            // Resolves the theme's icon name to a drawable id among the app's resources at
            // runtime.
            int resId = activity.getResources().getIdentifier(config.virtualAdvisorAgentIconName, "drawable", activity.getPackageName());
            agentImage.setImageResource(resId);
            // mutate keeps the tint from changing other users of the same drawable.
            Drawable d = DrawableCompat.wrap(activity.getResources().getDrawable(resId).mutate());
            DrawableCompat.setTint(d, activity.getResources().getColor(R.color.secondaryColor));
            agentImage.setImageDrawable(d);
        }

        textView.setTextSize(config.virtualAdvisorCellFont);
        view.setBackgroundColor(config.virtualAdvisorViewBackgroundColor);

        return view;
    }

    @Override
    public void sendMessage(String msg, boolean showTimestamp) {
        // Further questions are ignored while busy. Only onAnswer clears the flag.
        if (busy) return;
        busy = true;

        // With showTimestamp false no user bubble is added; only the typing entry shows.
        if (showTimestamp) {
            ContextOption sent = new ContextOption();
            sent.label = msg;
            sent.enabled = false;
            addMessage(sent);
        }

        // Enabled and visible, so the base adapter draws it as a typing indicator until
        // updateLastMessage fills it.
        ContextOption answer = new ContextOption();
        answer.enabled = true;
        answer.visible = true;
        addMessage(answer);

        AnswerFetcher answerFetcher = new AnswerFetcher(this);
        answerFetcher.askQuestion(msg);
    }

    private void addMessage(ContextOption entry) {
        messages.add(entry);
        notifyDataSetChanged();
    }

    private void updateLastMessage(String text) {
        // Takes the last entry to be the typing entry added by sendMessage and turns it into a
        // received message carrying text.
        ContextOption entry = messages.get(messages.size() - 1);
        entry.label = text;
        entry.enabled = true;
        entry.visible = false;
        notifyDataSetChanged();
    }

    @Override
    public void onAnswer(final Answer answer) {
        // The text goes in before busy is cleared, so any later question is added below this
        // answer.
        updateLastMessage(answer.response);
        busy = false;
    }

    @Override
    public void onError(int error) {
        SdkLog.logError("" + error);
        activity.onError(error);
    }
}
