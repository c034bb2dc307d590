package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BranchLinkProperties;

/**
 * Stand-in for the Branch deep-link SDK. There is no link server: a session opened with a URI hands
 * back that URI's query parameters (with "+clicked_branch_link"), once per intent; one without a URI (or with one
 * already handed over) hands back "+clicked_branch_link": false. The second callback argument is the error, null on success.
 */
public class Branch {
    private static Branch instance;
    public final Context context;

    private Branch(Context context) { this.context = context; }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) instance = new Branch(context.getApplicationContext());
        return instance;
    }

    public static synchronized Branch getInstance() { return instance; }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        // As the SDK does, a link is handed over once: the activity's intent is marked used, and a used one counts as none.
        Intent intent = activity != null ? activity.getIntent() : null;
        if (intent != null && data != null && intent.getBooleanExtra("branch_used_true", false)) data = null;
        if (intent != null && data != null) intent.putExtra("branch_used_true", true);
        JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", data != null);
            if (data != null && data.isHierarchical()) {
                for (String key : data.getQueryParameterNames()) params.put(key, data.getQueryParameter(key));
            }
        } catch (JSONException e) {
            if (callback != null) callback.onInitFinished(null, new BranchLinkProperties(e.getMessage()));
            return false;
        }
        if (callback != null) callback.onInitFinished(params, null);
        return true;
    }

    public boolean initSession(BranchReferralInitListener callback, Activity activity) {
        return initSession(callback, null, activity);
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchLinkProperties error);
    }
}
