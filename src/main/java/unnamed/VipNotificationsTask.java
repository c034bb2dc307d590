/*
 * Task that fetches VIP notifications into userData; unlike the other requests, it passes
 * lifecycle to the client instead of null.
 */
package unnamed;

final class VipNotificationsTask extends ResultTask<VipNotification[]> {
    final NrgsClient client;
    final UserProfile userData;
    final Lifecycle lifecycle;

    VipNotificationsTask(NrgsClient nrgsClient, UserProfile data, Lifecycle cycle) {
        client = nrgsClient;
        userData = data;
        lifecycle = cycle;
    }

    @Override
    public void process(Object data) {
        // The callback updates userData before this task ends, so the result is read from
        // userData.
        client.getNotifications(new VipNotificationsCallback(this), lifecycle);
    }
}
