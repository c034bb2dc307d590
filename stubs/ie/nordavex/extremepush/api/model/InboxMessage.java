package ie.nordavex.extremepush.api.model;

/** Stand-in for the push SDK's inbox event: the inbox html, or null. */
public class InboxMessage {
    public final String mInbox;

    public InboxMessage(String inbox) { mInbox = inbox; }
}
