/*
 * Turns a connection response into a task outcome. Only a ForgotPasswordResponse with HTTP 200
 * counts as success; anything else, such as status 404 or another response type, goes to onFailure
 * with the response and a null message.
 */
package com.rennonex.app.mvc.components.nrgs_user_core.states;

import java.net.HttpURLConnection;
import unnamed.ForgotPasswordResponse;
import unnamed.ResponseStatus;
import unnamed.ResponseStatusListener;

class StateForgotPasswordTaskListener implements ResponseStatusListener {

    final StateForgotPasswordTask owner;

    StateForgotPasswordTaskListener(StateForgotPasswordTask task) {
        super();
        this.owner = task;
    }

    @Override
    public void onResult(ResponseStatus resp) {
        // resp is used before the type check, so a null response would throw here.
        int code = resp.getStatusCode();
        if (resp instanceof ForgotPasswordResponse && code == HttpURLConnection.HTTP_OK) {
            owner.onSuccess((ForgotPasswordResponse)resp);
        } else {
            owner.onFailure(resp, null);
        }
    }
}
