package unnamed;

/**
 * One entry of a chat's change list, as read by ChangeList.
 */
public class ChatChange {
    public String type;
    public String chatId;
    public String token;
    public int chatstepType;
    public String timestamp;
    public String origin;
    public String nickname;
    public String message;
    public String data;
}
