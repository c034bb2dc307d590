/*
 * Task that requests the boosters list from the session when run. The BoosterFetchCallback it
 * passes along later completes or fails the task, and that callback reads errorFormatter to decide
 * how a non-200 response is handled.
 */
package com.ixledor.gta.app.usecases;

import java.util.List;

import unnamed.Booster;
import unnamed.ErrorFormatter;
import unnamed.RequestOptions;
import unnamed.ResultTask;
import unnamed.Session;

public class BoosterFetchTask extends ResultTask<List<Booster>> {

    public final Session session;
    public final ErrorFormatter errorFormatter;
    public final RequestOptions options;

    public BoosterFetchTask(Session session, ErrorFormatter errorFormatter, RequestOptions options) {
        this.session = session;
        this.errorFormatter = errorFormatter;
        this.options = options;
    }

    @Override
    public void run(final Object data) {
        session.requestBoosters(new BoosterFetchCallback(this), options);
    }
}
