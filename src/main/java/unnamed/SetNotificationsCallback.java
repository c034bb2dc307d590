/*
 * Completes a SetNotificationsStep on HTTP 200 and then unregisters its notification id; any other
 * reply fails with the server's error message when one is present.
 */
package unnamed;

import java.net.HttpURLConnection;

class SetNotificationsCallback implements ResponseStatusListener {
    final SetNotificationsStep task;

    SetNotificationsCallback(SetNotificationsStep parentTask) {
        task = parentTask;
    }

    @Override
    public void onResult(ResponseStatus resource) {
        String errorMessage = null;

        if (resource instanceof MinimalResponse) {
            MinimalResponse response = (MinimalResponse) resource;

            if (resource.getStatusCode() == HttpURLConnection.HTTP_OK) {
                // The task is completed before the id is unregistered.
                task.complete();
                VipNotification.unregister(task.id);
                return;
            } else {
                errorMessage = response.getErrorMessage();
            }
        }

        task.onFailure(resource, errorMessage);
    }
}
