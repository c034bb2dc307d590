package com.torvanor.iagent.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torvanor.iagent.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContextNode;
import unnamed.FaqFetcher;
import unnamed.FaqItem;
import unnamed.FaqList;
import unnamed.FaqListener;
import unnamed.QuestionAdapter;
import unnamed.Sdk;
import unnamed.ThemeConfig;

/**
 * Shows list of FAQ items after search or selected context.
 */
public class QuestionsActivity extends AppCompatActivity implements FaqListener {

    /**
     * Method called when activity is created.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);

        // Either context node or search string selected
        ContextNode contextNode = (ContextNode) getIntent().getSerializableExtra("context");
        // A context node takes precedence over a search string; with neither, no fetch starts and
        // the title stays empty.
        String searchString = getIntent().getStringExtra("searchString");

        CharSequence title = "";

        // Request questions
        FaqFetcher faqFetcher = new FaqFetcher(this);
        // Check if context selected and show as title
        if(contextNode != null){
            title = contextNode.getLabel();
            // The third argument of fetchFaqs carries the context name and the fourth the search
            // string; the others stay empty.
            faqFetcher.fetchFaqs("", "", contextNode.contextName, "");
        }else if(searchString != null){
            title = searchString;
            faqFetcher.fetchFaqs("", "", "", searchString);
        }

        setupToolbar(title);

        applyBackground();
    }

    private void setupToolbar(CharSequence title){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Drawable backButtonDrawable = getResources().getDrawable(R.drawable.ic_back);
            DrawableCompat.setTint(backButtonDrawable, getResources().getColor(R.color.secondaryColor));
            getSupportActionBar().setHomeAsUpIndicator(backButtonDrawable);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    /**
     * Called, when results of search request are returned.
     *
     * @param results List of found FAQs.
     */
    @Override
    public void onFaqs(FaqList results) {
        showResults(results);
    }

    /**
     * Show error message when faq search fails.
     *
     * @param errorCode Error code received.
     */
    @Override
    public void onError(int errorCode) {
        // The error is shown but the screen stays open with whatever list it had.
        Sdk.showError(errorCode, getApplicationContext());
    }

    /**
     * Display list of found FAQs.
     *
     * @param faqList List of found FAQs.
     */
    void showResults(FaqList faqList) {
        ListView chatListView = findViewById(R.id.chatListview);

        // Questions are added in item order, so a list position is also an index into
        // faqList.items.
        List<String> searchResults = new ArrayList<>(faqList.items.size());

        // Check if empty result and display no result message
        if(faqList.items.isEmpty()){
            // The label is only shown here; a non-empty result never hides it again.
            TextView emptyText = findViewById(R.id.empty_search_label);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(Sdk.instance.api.localization.getText("FAQCENTRE.SEARCH.RESULT.EMPTY"));
        }else {
            for (int i = 0, j = faqList.items.size(); i < j; i++) {
                searchResults.add(faqList.items.get(i).question);
            }

            QuestionAdapter questionAdapter = new QuestionAdapter(this, searchResults);
            chatListView.setAdapter(questionAdapter);
            chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Relies on the position matching the item index, as built above.
                    FaqItem clickedFaq = faqList.items.get(position);
                    // Read again from the intent and forwarded; it is null on the search path.
                    ContextNode contextNode = (ContextNode) getIntent().getSerializableExtra("context");

                    // Start answers activity with clicked faq
                    Intent questionIntent = new Intent(getApplicationContext(), AnswersActivity.class);
                    questionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    questionIntent.putExtra("faq", clickedFaq);
                    questionIntent.putExtra("context", contextNode);
                    startActivity(questionIntent);
                }
            });
        }
    }

    /**
     * Set background color accordingly to theme.
     */
    private void applyBackground(){
        ThemeConfig theme = Sdk.instance.api.style;

        // Colours the window's top view, so the FAQ background covers the whole screen.
        findViewById(R.id.activity_questions)
                .getRootView()
                .setBackgroundColor(theme.faqCentreViewBackgroundColor);
    }

    /**
     * Method for building the app bar menu.
     *
     * @param menu Menu used in app bar.
     * @return Boolean signalizing if menu has been successfully built or not.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.faq_appbar, menu);

        DrawableCompat.setTint(menu.getItem(0).getIcon(), getResources().getColor(R.color.secondaryColor));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Method that is called when the user selects a clickable menu option.
     *
     * @param item Identifies selected menu entry.
     * @return Boolean indicating if method ran successfully.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (R.id.action_search == id) {

        }else if(android.R.id.home == item.getItemId()){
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
        if(Sdk.instance.ready){
            finish();
        }
    }
}
