package ie.nordavex.extremepush.api.model;

import java.util.List;

/** Stand-in for the push SDK's server reply carrying pushes: code, message and the parsed pushes. */
public class ResponseMessage {
    public final String code;
    public final String message;
    private final List<Message> messages;

    public ResponseMessage(String code, String message, List<Message> messages) {
        this.code = code;
        this.message = message;
        this.messages = messages;
    }

    public List<Message> getMessages() { return messages; }
}
