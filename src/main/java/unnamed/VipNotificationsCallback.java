/*
 * Applies a notifications reply to the task's user profile and yields the profile's notification
 * array. A non-200 reply fails with the server's error message.
 */
package unnamed;

import java.net.HttpURLConnection;

class VipNotificationsCallback implements ResponseStatusListener {
    final VipNotificationsTask task;

    VipNotificationsCallback(VipNotificationsTask parentTask) {
        task = parentTask;
    }

    @Override
    public void onResult(ResponseStatus resource) {
        String errorMessage = null;
        int status = resource.getStatusCode();

        if (resource instanceof NotificationsResponse) {
            NotificationsResponse response = (NotificationsResponse) resource;

            if (status == HttpURLConnection.HTTP_OK) {
                // When applyNotifications returns false, a 200 reply falls through to failure with
                // no message.
                if (ModelMapper.applyNotifications(response, task.userData)) {
                    task.onSuccess(task.userData.getNotifications());
                    return;
                }
            } else {
                errorMessage = response.getErrorMessage();
            }
        }

        task.onFailure(resource, errorMessage);
    }
}
