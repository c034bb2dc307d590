package unnamed;

import ie.nordavex.extremepush.api.model.Message;

/** Stand-in for the push SDK's older message receiver. */
public interface MessageReceiver {
    void onMessageReceived(Message message);
}
