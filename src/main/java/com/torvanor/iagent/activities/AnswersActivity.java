/*
 * Shows one FAQ item received in the "faq" intent extra: its question, its answers in a list, and
 * two vote buttons that send an evaluation. onCreate runs the setup steps in a fixed order, and
 * applyTheme must come after setupVoteButtons because it colors the thumb buttons that
 * setupVoteButtons looks up. The answers either arrive with the item or, when its list is empty,
 * are requested through AnswerFetcher and added one at a time in onAnswer. Each addition schedules
 * a delayed resize so the list height fits its rows. onResume finishes the activity whenever
 * Sdk.instance.ready is set.
 */
package com.torvanor.iagent.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torvanor.iagent.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.Answer;
import unnamed.AnswerAdapter;
import unnamed.AnswerFetcher;
import unnamed.AnswerListener;
import unnamed.SdkConfig;
import unnamed.EvaluationListener;
import unnamed.EvaluationSender;
import unnamed.FaqItem;
import unnamed.SdkLog;
import unnamed.Sdk;
import unnamed.ThemeConfig;

/**
 * Displays answers for a question.
 */
public class AnswersActivity extends AppCompatActivity implements AnswerListener, EvaluationListener {
    /**
     * Read from the intent in onCreate; its answers list is handed to AnswerAdapter and decides in
     * loadAnswers whether a fetch is started.
     */
    private FaqItem faqItem;
    private AnswerAdapter answerAdapter;

    private TextView questionLabel;
    private TextView answerTitleLabel;
    /**
     * Header above the vote buttons; after either vote its text is replaced by the thank-you
     * message.
     */
    protected TextView donateLabel;
    /**
     * Both thumb buttons are null until setupVoteButtons assigns them, so applyTheme cannot run
     * earlier.
     */
    private ImageButton thumbUpButton;
    private ImageButton thumbDownButton;

    /**
     * Method called when activity is created.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers);

        setupToolbar();
        // The launching intent must carry a FaqItem under "faq"; if the extra is missing this cast
        // yields null and the next line throws NullPointerException.
        faqItem = (FaqItem) getIntent().getSerializableExtra("faq");
        questionLabel = findViewById(R.id.questionLabel);
        questionLabel.setText(faqItem.question);

        bindLabels();

        loadAnswers();

        setupVoteButtons();

        applyTheme();
    }

    private void setupToolbar(){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Drawable backButtonDrawable = getResources().getDrawable(R.drawable.ic_back);
            DrawableCompat.setTint(backButtonDrawable, getResources().getColor(R.color.secondaryColor));
            getSupportActionBar().setHomeAsUpIndicator(backButtonDrawable);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // The title is cleared, so the bar shows only the tinted back arrow on white.
            getSupportActionBar().setTitle("");
        }
    }

    /**
     * Bind local and localized labels.
     */
    void bindLabels() {
        answerTitleLabel = findViewById(R.id.answerTitleLabel);
        answerTitleLabel.setText(Sdk.instance.api.localization.getText("FAQCENTRE.ANSWER.ANSWERS.SECTIONHEADER"));

        donateLabel = findViewById(R.id.donateLabel);
        donateLabel.setText(Sdk.instance.api.localization.getText("FAQCENTRE.ANSWER.ANSWERS.DONATEHEADER"));
    }

    /**
     * Applies app theme colors to UI elements.
     */
    void applyTheme(){
        ThemeConfig theme = Sdk.instance.api.style;

        // getRootView colors the window's root view rather than the scroll view itself, and
        // activity_answers then gets the separate cell background color.
        findViewById(R.id.scrollView)
                .getRootView()
                .setBackgroundColor(theme.faqCentreViewBackgroundColor);

        questionLabel.setTextColor(theme.faqCentreQuestionTextColor);
        answerTitleLabel.setTextColor(theme.faqCentreSectionHeaderTextColor);
        donateLabel.setTextColor(theme.faqCentreSectionHeaderTextColor);

        thumbUpButton.setBackgroundColor(theme.faqCentreDonateButtonsBackgroundColor);
        thumbDownButton.setBackgroundColor(theme.faqCentreDonateButtonsBackgroundColor);

        findViewById(R.id.activity_answers)
                .setBackgroundColor(theme.faqCentreCellBackgroundColor);
    }

    /**
     * The adapter is built from faqItem.answers whether or not a fetch was started, so an empty
     * item shows no rows until onAnswer adds them.
     */
    void loadAnswers(){

        // Fetches only when the item arrives without answers; results are appended one by one
        // through onAnswer.
        if(faqItem.answers.isEmpty()){
            requestAnswers(faqItem.question);
        }

        answerAdapter = new AnswerAdapter(this, faqItem.answers);

        ListView chatListView = (ListView) findViewById(R.id.chatListview);
        chatListView.setAdapter(answerAdapter);
        chatListView.setFocusable(false);

        // The resize is delayed because resizeListToContent measures rows against the list's
        // width, which stays 0 until the first layout pass.
        scheduleListResize();
    }

    /**
     * Sends request to answer question.
     *
     * @param question Original question.
     */
    public void requestAnswers(String question) {
        // A new fetcher is created for each call, and this activity receives the
        // onRequestCompleted, onAnswer and onError callbacks.
        AnswerFetcher answerFetcher = new AnswerFetcher(this);
        answerFetcher.askQuestion(question);
    }

    /*
     * Listener callbacks
     */

    @Override
    public void onRequestCompleted() {
        SdkLog.logDebug("req completed");
    }

    @Override
    public void onAnswer(Answer answer) {
        // After each appended response the list is resized again, so its height grows with every
        // answer that arrives.
        answerAdapter.addAnswer(answer.response);

        scheduleListResize();
    }

    @Override
    public void onError(int errorCode) {
        SdkLog.logError("error" + errorCode);
    }

    /**
     * Schedules a resize of the ListView.
     */
    public void scheduleListResize() {
        // Each call creates its own one-shot Timer that fires once after 500 ms. Calling cancel
        // inside run ends that timer's thread, and runOnUiThread is needed because TimerTask runs
        // off the UI thread, where views must not be touched.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        resizeListToContent();
                    }
                });
            }
        }, 500);
    }

    /**
     * Resize the boundaries of the ListView.
     */
    public void resizeListToContent() {
        ListView chatListView = (ListView) findViewById(R.id.chatListview);
        ListAdapter adapter = chatListView.getAdapter();

        if (null == adapter) {
            return;
        }
        // The list's height is set to the sum of its rows, so the list itself never scrolls and
        // the surrounding layout shows every answer. Example: padding 8 + 8, three rows of 100 and
        // a divider of 2 give 16 + 300 + 2 × 2 = 320.
        int totalHeight = chatListView.getPaddingTop() + chatListView.getPaddingBottom();
        // AT_MOST with the list width lets rows wrap text at that width. The height spec 0 passed
        // to measure equals MeasureSpec.UNSPECIFIED, so each row reports its full natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(chatListView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            View view = adapter.getView(i, null, chatListView);
            if (view != null) {
                // Each row is a fresh view from getView, and it is given WRAP_CONTENT params so
                // measure has layout params to read.
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                view.measure(desiredWidth, 0);
                totalHeight += view.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = chatListView.getLayoutParams();
        params.height = totalHeight + (chatListView.getDividerHeight() * (adapter.getCount() - 1));

        chatListView.setLayoutParams(params);
        chatListView.requestLayout();
        // The list is made visible only after its height has been set.
        chatListView.setVisibility(View.VISIBLE);
    }


    /**
     * Sets up thumb up and thumb down buttons.
     */
    void setupVoteButtons() {
        // Declared final so both click listeners can hide the buttons after a vote.
        final LinearLayout donateButtons = findViewById(R.id.donateButtons);
        donateButtons.setVisibility(View.VISIBLE);

        thumbUpButton = findViewById(R.id.thumb_up);
        thumbUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thumbs up sends 10 and thumbs down 0; both send false, SdkConfig.questionNumber
                // and an empty string for the other arguments.
                EvaluationSender evaluationSender = new EvaluationSender(AnswersActivity.this);
                evaluationSender.sendEvaluation(false, SdkConfig.questionNumber, 10, "");

                // Hiding the buttons leaves this screen unable to send a second vote; the
                // thumbs-down listener below does the same.
                donateButtons.setVisibility(View.GONE);
                donateLabel.setText(Sdk.instance.api.localization.getText("FAQCENTRE.ANSWER.ANSWERS.DONATE.THANKYOU"));
            }
        });

        thumbDownButton = findViewById(R.id.thumb_down);
        thumbDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluationSender evaluationSender = new EvaluationSender(AnswersActivity.this);
                evaluationSender.sendEvaluation(false, SdkConfig.questionNumber, 0, "");

                donateButtons.setVisibility(View.GONE);
                donateLabel.setText(Sdk.instance.api.localization.getText("FAQCENTRE.ANSWER.ANSWERS.DONATE.THANKYOU"));
            }
        });

    }

    /**
     * Method that is called when the user selects a clickable menu option.
     *
     * @param item Identifies selected menu entry.
     * @return Boolean indicating if method ran successfully.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button, and the item is still passed on to super.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Method called before activity returns to foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Close the activity when the SDK flag is set
        if (Sdk.instance.ready) {
            // This activity only reads the flag and leaves it set.
            finish();
        }
    }
}
