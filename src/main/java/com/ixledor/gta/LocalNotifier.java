package com.ixledor.gta;

/**
 * The legacy local notifier's contract (AndroidLocalNotification): schedules a notification of a
 * type for an absolute time in milliseconds, with the nickname its title shows.
 */
public interface LocalNotifier {
    enum NotificationType {
        TIMED_BONUS
    }

    void scheduleNotification(NotificationType type, long time, String nickname);
}
