/*
 * Supplies search suggestions as a content provider. query filters the cached context tree by
 * label and returns one cursor row per match, with the node's contextName as intent data.
 * SearchActivity later resolves that contextName back to a node through filterContexts in
 * ContextIdFilter mode. The write methods and getType return null or 0.
 */
package com.torvanor.iagent.util;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContextNode;
import unnamed.Sdk;

public class SearchSuggestion extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // "_ID" holds the row index, text 1 is the label shown to the user, and the intent data is
        // the contextName.
        String[] columns = {"_ID", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Both the URI's last segment and each label are lowercased, so matching ignores case. For
        // example, "pay" matches the label "Payment Options".
        List<ContextNode> filteredContexts = filterContexts(Sdk.instance.agentContext, uri.getLastPathSegment().toLowerCase(), FilterMode.DisplayNameFilter);
        int size = filteredContexts.size();
        for (int i = 0; i < size; i++) {
            String[] tmp = {i + "", filteredContexts.get(i).getLabel(), filteredContexts.get(i).contextName};
            cursor.addRow(tmp);
        }

        return cursor;
    }

    public enum FilterMode {
        DisplayNameFilter,
        ContextIdFilter
    }

    /**
     * Walks the tree depth-first, adding each node before its descendants, so results follow tree
     * order and include the starting node itself. For example, the filter "bill" over root "Help",
     * with children "Billing" (child "Bill dates") and "Login", gives [Billing, Bill dates]. With
     * no match the result is an empty list. Every node must have a non-null subcontexts list.
     */
    public static List<ContextNode> filterContexts(ContextNode contextNode, String filter, FilterMode mode) {
        List<ContextNode> newChildren = new ArrayList<>(0);
        if (mode == FilterMode.DisplayNameFilter && contextNode.getLabel().toLowerCase().contains(filter)) {
            newChildren.add(contextNode);
        }
        // The id mode compares contextName exactly and with case, and it collects every node that
        // has that name.
        if (mode == FilterMode.ContextIdFilter && contextNode.contextName.equals(filter)) {
            newChildren.add(contextNode);
        }

        int size = contextNode.subcontexts.size();
        for (int i = 0; i < size; i++) {
            newChildren.addAll(filterContexts(contextNode.subcontexts.get(i), filter, mode));
        }
        return newChildren;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
