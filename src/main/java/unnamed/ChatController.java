/*
 * Runs a chat session and feeds its events to a ChatView. startChat sends the start request
 * through ChatStarter, and onChatStarted records chatId, sets polling and fetches changes through
 * ChatChangeFetcher. onChanges passes each change to handleChange and, while polling stays true,
 * schedules the next fetch. chatId and token are read by every fetch, send and stop request. Stop
 * changes, a Nack and stopChat clear polling, which ends the loop after the current batch.
 */
package unnamed;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatController implements ChatListener
{
	// controller state
	public String chatId = "";
	public String token = "";
	public boolean polling = false;
	/**
	 * Created with the no-argument constructor, so polls run on the Looper of the thread that
	 * builds the controller.
	 */
	private final Handler pollHandler = new Handler();
	/**
	 * Makes onStarted fire at most once per controller, on the first chatstep of type 0.
	 */
	private boolean startNotified = false;

	public final ChatView view;

	public ChatController(ChatView view)
	{
		this.view = view;
	}

	// Starting the chat
	public void startChat(String category,
						  String nickname,
						  String language,
						  String salesforceUserToken,
						  boolean cobrowseAvailable)
	{
		ChatStarter starter = new ChatStarter(this);
		try
		{
			// create json request
			JSONObject params = new JSONObject();
			params.put("category", category);
			params.put("nickname", nickname);
			params.put("language", language);
			params.put("channel", salesforceUserToken);
			params.put("cobrowseAvailable", cobrowseAvailable);

			// start chat session. On success onChatStarted will be called.
			starter.startChat(params);
		}
		catch (JSONException e)
		{
			onError(2);
		}
	}
	// ChatListener protocol
	@Override public void onError(int messageId)					{ view.onError(messageId); }
	@Override public void onChatStarted(ChatSession session)	{ chatId = session.chatId; polling = true; pollChanges(); }
	@Override public void onChanges(ChangeList changes) 		{ for (ChatChange change: changes.changes) handleChange(change); if (polling) schedulePoll(changes.changes.size()); }

	// Polling the change list
	private void schedulePoll(int changeCount)
	{
		// A batch of three changes gives a delay of 0 and an immediate refetch; an empty batch
		// waits 5000 ms.
		long delayMilliseconds = (changeCount > 0) ? 0: 5000;
		pollHandler.postDelayed(new Runnable() { public void run() { pollChanges(); } }, delayMilliseconds);
	}
	private void pollChanges()
	{
		new ChatChangeFetcher(this).fetchChanges(chatId, token);
	}

	// Handling Changes

	public void handleChange(ChatChange change)
	{
		if (change.type.contentEquals("ChatChangeInitAck"))
		{
			// Ack is ignored
		}
		else if (change.type.contentEquals("ChatChangeInitNack"))
		{
			// Some Nacks are actually errors
			if (change.message.equals("11")) // Agent not found
				view.onNotice(Sdk.instance.api.localization.getString("CHAT.AGENT.NOTFOUND"));
			polling = false;
			view.onStopped();
		}
		else if (change.type.contentEquals("ChatChangeInitChatId"))
		{
			// Replaces the id taken from the start response; later requests use this id and token.
			chatId = change.chatId;
			token = change.token;
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.WAITFOR.AGENT"));
		}
		else if (change.type.contentEquals("ChatChangeChatstep"))
		{
			handleChatstep(change);
		}
		else if (change.type.contentEquals("ChatChangeStop"))
		{
			polling = false;
			view.onStopped();
		}
		else if (change.type.contentEquals("ChatChangeStopPolling"))
		{
			polling = false;
		}
		else if (change.type.contentEquals("ChatChangeMetainformation"))
		{
			if (change.message != null)
			{
				TypingInfo typingInfo = new TypingInfo(change.message);
				if (typingInfo.typing)
					view.onTypingOn();
				else
					view.onTypingOff();
			}
		}
	}

	public void handleChatstep(ChatChange change)
	{
		// Stays 0 when timestamp is null or not a number, so a message is still shown, with
		// timestamp 0.
		long timestamp = 0;
		try
		{
			timestamp = Long.parseLong(change.timestamp);
		}
		catch (Exception ignored)
		{
			SdkLog.logDebug("Error parsing timestamp");
		}

		// These are separate ifs, but a change has one type, so at most one branch runs; unlisted
		// types are ignored.
		if (change.chatstepType == 0)
		{
			if (!startNotified)
			{
				view.onStarted();
				startNotified = true;
			}

			if (change.origin.contains("agent"))
				view.onNotice(change.nickname + " " + Sdk.instance.api.localization.getString("CHAT.STARTED"));
		}
		if (change.chatstepType == 1 && change.message != null)
		{
			view.onMessage(change.message, timestamp);
		}
		if (change.chatstepType == 3)
		{
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.AGENT.LEFT"));
		}
		if (change.chatstepType == 10)
		{
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.CLOSED.BYAGENT"));
		}
		if (change.chatstepType == 11)
		{
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.AGENT.UNAVAILABLE"));
		}
		if (change.chatstepType == 12)
		{
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.CLOSED"));
		}
		if (change.chatstepType == 13)
		{
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.AGENT.NOTFOUND"));
		}
		if (change.chatstepType == 14)
		{
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.TECH.ERROR"));
		}
		if (change.chatstepType == 15)
		{
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.CUSTOMER.BLOCK"));
		}
		if (change.chatstepType == 17)
		{
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.MISSING.PERMISSION"));
		}
		if (change.chatstepType == 18)
		{
			// Type 18 shows the same notice as type 12.
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.CLOSED"));
		}
		if (change.chatstepType == 32)
		{
			view.onNotice(Sdk.instance.api.localization.getString("CHAT.TOPIC.CHANGED"));
		}
	}


	// Stopping and sending messages

	public void stopChat()
	{
		// A poll that is already posted still runs once; clearing polling only stops it from being
		// rescheduled.
		polling = false;
		// ChatStopper gets no response handler, so the stop result is not observed, and the view
		// is told at once that the chat stopped.
		new ChatStopper().stopChat(chatId, token);
		view.onStopped();
	}

	public void sendMessage(String message)
	{
		// Send errors come back to this controller's onError; a successful send produces no
		// callback.
		new MessageSender(this).sendMessage(chatId, token, message);
	}

}
