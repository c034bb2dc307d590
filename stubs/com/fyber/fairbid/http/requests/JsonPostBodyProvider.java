// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.http.requests;

import org.json.JSONObject;

public class JsonPostBodyProvider {
    public final JSONObject body;

    public JsonPostBodyProvider(JSONObject body) {
        this.body = body;
    }
}
