/*
 * Parses a notifications array into NotificationData with id, type, message, date and an optional
 * parameters table. With a valid status the vector always exists; a missing key sets status state
 * 2.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class NotificationsResponse extends BaseResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new NotificationsResponse(data, headers, httpStatusCode);
        }
    };
    public Vector<NotificationData> notifications;

    public NotificationsResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);

            initValues(data);
            if (status.isValid()) {
                notifications = new Vector<>();
                if (!isMissingIgnoreCase("notifications")) {
                    Vector arr = getVector2("notifications");
                    for (int i = 0; i < arr.size() && status.isValid(); i++) {
                        NotificationData result = parseNotification(arr.get(i));
                        // A null result from a non-table entry is skipped without changing the
                        // status, unlike the missing-key case.
                        if (result != null && status.isValid()) {
                            notifications.add(result);
                        }
                    }
                } else {
                    status.setState(2);
                }
            }
    }

    private NotificationData parseNotification(Object data) {
        NotificationData notification = null;
        if (status.isValid() && data != null && data instanceof Hashtable) {
            // Repoints the shared lookup at the entry and leaves it there, so reads after the loop
            // see the last entry.
            initValues((Hashtable) data);
            notification = new NotificationData();
            notification.id = getInt2("id", (Integer) null);
            notification.type = getString2("type", (String) null);
            notification.message = getString2("message", (String) null);
            notification.date = getString2("date", (String) null);
            // extras stays null unless parameters is present.
            if (!isMissingIgnoreCase("parameters")) {
                notification.extras = getHashtable("parameters");
            }
        }
        return notification;
    }
}
