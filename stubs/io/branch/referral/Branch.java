package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BranchLinkProperties;

/**
 * Stand-in for the Branch deep-link SDK. There is no link server: a session opened with a URI hands
 * back that URI's query parameters (with "+clicked_branch_link"), one without a URI hands back
 * "+clicked_branch_link": false. The second callback argument is the error, null on success.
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
