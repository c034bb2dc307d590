/*
 * Background task that sends the forgot-password request through the owning component's
 * connection, using the state and the form values captured at submit time. The request's listener
 * reports back to this task, and the task's onSuccess or onFailure reaches the handlers set up in
 * StateForgotPassword.
 */
package com.rennonex.app.mvc.components.nrgs_user_core.states;

import unnamed.ForgotPasswordResponse;
import unnamed.ResultTask;

class StateForgotPasswordTask extends ResultTask<ForgotPasswordResponse> {

    final StateForgotPassword owner;

    final String nickname;
    final String email;
    final String landingPageUrl;

    StateForgotPasswordTask(StateForgotPassword state, String nickname, String email, String landingPage) {
        super();
        this.owner = state;

        this.nickname = nickname;
        this.email = email;
        this.landingPageUrl = landingPage;
    }

    @Override
    public void process(Object callback) {
        // The callback argument is not used; the listener wraps this task so it can report the
        // outcome, and the last argument is passed as null.
        owner.getOwnerComponent().getConnection().forgotPassword(
                nickname,
                email,
                landingPageUrl,
                new StateForgotPasswordTaskListener(
                        this
                ),
                null
        );
    }
}
