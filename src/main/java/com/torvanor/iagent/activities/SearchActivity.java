/*
 * Shows a tree of context nodes as a list, one screen per level, and routes search and view
 * intents to the matching screen. The first instance loads the root node through ContextFetcher,
 * which calls back onContext or onError. Later instances get their node from the "context" extra
 * or from the copy cached in Sdk.instance.agentContext. The static instanceCount is shared by all
 * instances and decides which one fetches. When Sdk.instance.ready is set, onResume makes every
 * resumed instance finish, and only the first one relaunches itself.
 */
package com.torvanor.iagent.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torvanor.iagent.R;
import com.torvanor.iagent.util.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContextCallback;
import unnamed.ContextFetcher;
import unnamed.ContextNode;
import unnamed.SdkLog;
import unnamed.SearchResultAdapter;
import unnamed.Sdk;
import unnamed.ThemeConfig;

public class SearchActivity extends AppCompatActivity implements ContextCallback {
    /**
     * Counts live instances across the process. onCreate increments it and onDestroy decrements
     * it, and only a count of 1 fetches the root or relaunches in onResume.
     */
    private static int instanceCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        instanceCount++;

        // The fetch runs only for the sole instance with nothing cached yet, and its result
        // arrives asynchronously in onContext or onError, which both end in handleIntent.
        if (instanceCount == 1 && null == Sdk.instance.agentContext) {
            ContextFetcher contextFetcher = new ContextFetcher(this);
            contextFetcher.fetchContext(Sdk.instance.api.faqRootContextId);
        } else {
            // Child screens started by showContexts or openSearchResult carry their node here.
            // Without the extra, the cached root is used instead.
            ContextNode contextNode = (ContextNode) getIntent().getSerializableExtra("context");
            handleIntent(contextNode != null ? contextNode : Sdk.instance.agentContext);
        }

        setupActionBar();
        applyBackgroundColor();
    }

    @Override
    public void onContext(ContextNode result) {
        // Caching the root lets later instances and SearchSuggestion work from it without fetching
        // again.
        Sdk.instance.agentContext = result;
        handleIntent(result);
    }

    @Override
    public void onError(int statusCode) {
        // On failure an empty root with blank names and no children is cached. showContexts then
        // renders an empty list, and later instances skip the fetch because agentContext is no
        // longer null. The status code is not used.
        Sdk.instance.agentContext = new ContextNode();
        Sdk.instance.agentContext.contextName = "";
        Sdk.instance.agentContext.displayName = "";
        Sdk.instance.agentContext.subcontexts = new ArrayList<>(0);
        handleIntent(Sdk.instance.agentContext);
    }

    /**
     * Dispatches on the launching intent's action: a search query opens QuestionsActivity, a view
     * intent opens the node named by its data URI, and anything else lists the children of
     * contextNode. Only that last case uses the argument.
     */
    private void handleIntent(final ContextNode contextNode) {
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            SdkLog.logDebug(query);
            openQuestionsSearch(query);

        } else if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                // The last path segment is taken as a contextName and resolved by
                // openSearchResult.
                String questionId = data.getLastPathSegment();
                openSearchResult(questionId);
            }
        } else {
            showContexts(contextNode);
        }
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable ab = getResources().getDrawable(R.drawable.ic_back);
            DrawableCompat.setTint(ab, getResources().getColor(R.color.secondaryColor));
            getSupportActionBar().setHomeAsUpIndicator(ab);
            getSupportActionBar().setTitle(Sdk.instance.api.localization.getText("FAQCENTRE.NAVIGATIONBAR.TITLE"));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    /**
     * Labels are added in child order, so a list position is also an index into
     * contextNode.subcontexts. A child with no children of its own opens QuestionsActivity; any
     * other child stacks a new SearchActivity, which sees a count above 1 and skips the fetch.
     */
    public void showContexts(final ContextNode contextNode) {
        ListView listView = findViewById(R.id.chatListview);
        List<String> list = new ArrayList<>(contextNode.subcontexts.size());
        int subcontexts = contextNode.subcontexts.size();
        for (int i = 0; i < subcontexts; i++) {
            list.add(contextNode.subcontexts.get(i).getLabel());
        }

        listView.setAdapter(new SearchResultAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                Intent openSearchIntent;
                if (contextNode.subcontexts.get(position).subcontexts.isEmpty()) {
                    openSearchIntent = new Intent(getApplicationContext(), QuestionsActivity.class);
                } else {
                    openSearchIntent = new Intent(getApplicationContext(), SearchActivity.class);
                }
                openSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The node travels as a Serializable extra and is read back by
                // getSerializableExtra in onCreate.
                openSearchIntent.putExtra("context", contextNode.subcontexts.get(position));
                openSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openSearchIntent);
            }
        });
    }

    private void applyBackgroundColor() {
        ThemeConfig themeConfig = Sdk.instance.api.style;
        View rootView = findViewById(R.id.activity_search).getRootView();
        rootView.setBackgroundColor(themeConfig.faqCentreViewBackgroundColor);
    }

    /**
     * Looks through the whole cached tree for nodes whose contextName equals the id, in
     * depth-first pre-order, and takes the first one. This screen finishes before the target
     * opens. The target is started from the application context, so it needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    void openSearchResult(String searchsuggestContextid) {
        SearchSuggestion filtering = new SearchSuggestion();
        ContextNode searchsuggestContext = SearchSuggestion.filterContexts(Sdk.instance.agentContext, searchsuggestContextid, SearchSuggestion.FilterMode.ContextIdFilter).get(0);
        finish();
        Intent openSearchIntent;
        if (searchsuggestContext.subcontexts.isEmpty()) {
            openSearchIntent = new Intent(getApplicationContext(), QuestionsActivity.class);
            openSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            openSearchIntent = new Intent(getApplicationContext(), SearchActivity.class);
            openSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        openSearchIntent.putExtra("context", searchsuggestContext);
        getApplicationContext().startActivity(openSearchIntent);
    }

    /**
     * Hands the raw query to QuestionsActivity under "searchString", after finishing this screen.
     */
    void openQuestionsSearch(String query) {
        finish();
        Intent openSearchIntent = new Intent(getApplicationContext(), QuestionsActivity.class);
        openSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openSearchIntent.putExtra("searchString", query);
        getApplicationContext().startActivity(openSearchIntent);
    }

    public void startSearch() {
        onSearchRequested();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.faq_appbar, menu);

        // Expects the first menu item to have an icon, which gets the same tint as the back arrow.
        Drawable ab = menu.getItem(0).getIcon();
        DrawableCompat.setTint(ab, getResources().getColor(R.color.secondaryColor));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_search == item.getItemId()) {
            startSearch();
        } else if (android.R.id.home == item.getItemId()) {
            // Up behaves as back here, returning to whatever screen is below this one.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // LocaleChangeReceiver sets the ready flag before it reinitialises the SDK. Every instance
        // that resumes while the flag is set finishes. Only an instance with a count of 1 clears
        // the flag and restarts with its own intent, so the other instances close without a
        // relaunch.
        if (Sdk.instance.ready) {
            Intent intent = getIntent();
            finish();
            if (instanceCount == 1) {
                Sdk.instance.ready = false;
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the count paired with the increment in onCreate, so the fetch and relaunch checks
        // see the number of live screens.
        instanceCount--;
    }
}
