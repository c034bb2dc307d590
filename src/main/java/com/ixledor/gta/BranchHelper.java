/*
 * Starts a Branch session for an activity, using the intent's data URI when there is one.
 * handleDeepLink passes a listener that turns the returned JSON into config and applies it with
 * the link's deep-link path, or null when no link properties arrive. It dispatches deep links only
 * when applyDeepLinkParams returns true. initBranch starts the session with no listener.
 */
package com.ixledor.gta;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.branch.referral.Branch;

import org.json.JSONObject;

import unnamed.JsonConfigParser;
import unnamed.BranchLinkProperties;
import unnamed.AppMvcController;

public class BranchHelper {

    public static void handleDeepLink(final AppMvcController controller, Activity context) {
        BranchHelper.initBranchSession(context, new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject jsonObject, BranchLinkProperties branchLinkProperties) {
                if (DeepLinkHelper.applyDeepLinkParams(controller, JsonConfigParser.parseConfig(jsonObject),
                        (branchLinkProperties != null) ? branchLinkProperties.getDeepLinkPath() : null)) {
                    DeepLinkHelper.dispatchDeepLinks(controller);
                }
            }
        });
    }

    public static void initBranch(Activity context) {
        BranchHelper.initBranchSession(context, null);
    }

    private static void initBranchSession(Activity context, Branch.BranchReferralInitListener callback) {
        Branch branch = Branch.getInstance();
        Intent intent = context.getIntent();
        Uri data = (intent != null) ? intent.getData() : null;
        // Without a Branch instance nothing happens, and no callback fires.
        if (branch != null) {
            if (data != null) {
                branch.initSession(callback, data, context);
            } else {
                branch.initSession(callback, context);
            }
        }
    }
}
