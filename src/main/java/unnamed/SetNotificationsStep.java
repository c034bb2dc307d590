/*
 * Task that sends setNotifications for one notification id; the callback reads id back from it.
 */
package unnamed;

final class SetNotificationsStep extends VoidTask {
    final NrgsClient client;
    final int id;

    SetNotificationsStep(NrgsClient nrgsClient, int notificationId) {
        client = nrgsClient;
        id = notificationId;
    }

    @Override
    public void process(Object data) {
        client.setNotifications(id, new SetNotificationsCallback(this), null);
    }
}
