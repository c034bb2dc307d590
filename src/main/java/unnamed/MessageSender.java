/*
 * Posts one chat message to chats/<chatId>/messages on the ICHAT endpoint with the chat token
 * header and the body {"message": ..., "reqid": 1}. Only failures are reported: a non-zero arg1
 * reaches the ChatListener's onError, and a successful send produces no callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageSender
{
    final ChatListener listener;

    public MessageSender(ChatListener context)
    {
        this.listener = context;
    }

    public void sendMessage(String chatId, String chatToken, String message)
    {
        String url = "chats/" + chatId + "/messages";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        if (chatToken != null)
        {
            headers.put("X-torvanor-iAGENT-chat-token", chatToken);
        }
        else
        {
            headers.put("X-torvanor-iAGENT-chat-token", "");
        }

        try
        {
            JSONObject body = new JSONObject();
            body.put("message", message);

            body.put("reqid", 1);

            // The reply arrives on a Handler built on the calling thread and is passed straight
            // into responseHandler.handleMessage, so handleResponse runs on that thread's Looper.
            HttpRequestTask.create(HttpRequestTask.Endpoint.ICHAT).postForm(url, body.toString(), headers, new Handler() {
                public void handleMessage(Message msg)
                {
                    responseHandler.handleMessage(msg);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private final Handler responseHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            handleResponse(msg);
        }
    };

    private void handleResponse(Message msg)
    {
        if (msg.arg1 != 0)
            listener.onError(msg.arg1);
    }
}
