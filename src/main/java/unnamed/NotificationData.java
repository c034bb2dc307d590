/*
 * One notification with an id, type, message, date and an untyped table of extra values. toString
 * shows only the message.
 */
package unnamed;

import java.util.Hashtable;

public class NotificationData
{
    public Integer id;
    public String type;
    public String message;
    public String date;
    public Hashtable extras;

    @Override
    public String toString()
    {
        return "Notification - message: " + this.message;
    }

}
