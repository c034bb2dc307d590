/*
 * Receives the boosters response for a BoosterFetchTask and settles that task. It fails the task
 * for a wrong response type, or for a non-200 status when the task has an error formatter.
 * Otherwise it maps the entries to Booster objects and completes the task with them.
 */
package com.ixledor.gta.app.usecases;

import java.util.List;

import unnamed.Booster;
import unnamed.BoostersResponse;
import unnamed.Lists;
import unnamed.Response;
import unnamed.ResponseListener;

public class BoosterFetchCallback implements ResponseListener {

    public final BoosterFetchTask task;

    public BoosterFetchCallback(BoosterFetchTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(final Response response) {
        if (response instanceof BoostersResponse) {
            List<Booster> boosters = null;

            // Without an error formatter a non-200 response is still parsed
            if (response.getStatusCode() != 200 && task.errorFormatter != null) {
                task.fail(response, task.errorFormatter.format(response.getStatusCode(), BoosterUseCases.class) + "#1");
                return;
            } else {
                // A single timestamp is taken for the whole list, so every booster's expiry is
                // counted from the same moment.
                final long now = System.currentTimeMillis();
                boosters = Lists.map(((BoostersResponse) response).entries, new BoosterEntryMapper(this, now));

                task.complete(boosters);

                return;
            }
        }
        task.fail(response, "Unexpected response type. #BOUSCA#2");
    }
}
