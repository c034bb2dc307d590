/*
 * Holds app-wide state in one data model scope: preparation flags, GTC HTML, game error text, deep
 * link parts, app version, startup count and icon download flags, plus two priority queues of
 * messages, one for the lobby and one for the game. Each queue method locks on the model, fetches
 * the queue by key, changes it and stores it again through a committed transaction. postMessage
 * picks the game queue when the state machine holds the game state, else the lobby queue. Messages
 * come out in their type's declaration order, and a comparable payload breaks ties.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

import java.util.concurrent.PriorityBlockingQueue;

public class AppStateModel extends DataModel {

	// the model's scope key
	public static final String MODEL_KEY = "GtaModel";
	
	private static final String ICON_DOWNLOAD_CONSENT = "iconDownloadConsent";
	private static final String ICON_DOWNLOAD_LOBBY_TRIGGER = "iconDownloadLobbyTrigger";

	// keys
	public static final String PREPARE_SETTINGS = "prepareSettings";
	public static final String PREPARE_TIMED_BONUS = "prepareTimedBonus";
	public static final String GTC_HTML = "gtcHtml";
	public static final String APP_VERSION = "appVersion";
	public static final String GAME_ERROR_MSG = "gameErrorMsg";
	// the message queue for the lobby
	public static final String LOBBY_MESSAGE_QUEUE = "lobbyMessageQueue";
	// the message queue for the game
	public static final String GAME_MESSAGE_QUEUE = "gameMessageQueue";
	// the target for the deep link
	public static final String DEEP_LINK_TARGET = "linkTarget";
	// the value for the deep link
	public static final String DEEP_LINK_VALUE = "linkValue";
	public static final String DEEP_LINK_NRGS_TOKEN = "linkNrgsToken";
	public static final String ADJUST_DEEPLINK = "adjustLink";
	// the app start count
	public static final String STARTUP_COUNT = "appStartupCount";

	public AppStateModel(StateStorage ds) {
		super(MODEL_KEY, ds);

		add(PREPARE_SETTINGS, Boolean.class);
		add(PREPARE_TIMED_BONUS, Boolean.class);
		add(GTC_HTML, String.class);
		// App version, startup count and the two icon download flags use addPersistent; the
		// remaining keys use add.
		addPersistent(APP_VERSION, String.class);
		add(GAME_ERROR_MSG, String.class);
		// Both queues are created empty here, so the queue methods cast and use the stored value
		// without a null check.
		add(LOBBY_MESSAGE_QUEUE, PriorityBlockingQueue.class);
		set(LOBBY_MESSAGE_QUEUE, new PriorityBlockingQueue<QueuedMessage>());
		add(GAME_MESSAGE_QUEUE, PriorityBlockingQueue.class);
		set(GAME_MESSAGE_QUEUE, new PriorityBlockingQueue<QueuedMessage>());
		add(DEEP_LINK_TARGET, String.class);
		add(DEEP_LINK_VALUE, String.class);
		add(DEEP_LINK_NRGS_TOKEN, String.class);
        add(ADJUST_DEEPLINK, String.class);
		addPersistent(STARTUP_COUNT, Integer.class);
		addPersistent(ICON_DOWNLOAD_CONSENT, Boolean.class);
		addPersistent(ICON_DOWNLOAD_LOBBY_TRIGGER, Boolean.class);
	}

	public void setAppVersion(String v) {
		beginTransaction().put(APP_VERSION, v).commit();
	}

	public void setGameErrorMsg(String m) {
		beginTransaction().put(GAME_ERROR_MSG, m).commit();
	}

	public String getGameErrorMsg() {
		return (String)get(GAME_ERROR_MSG);
	}

	/**
	 * Only GAME maps to the game queue; LOBBY takes the default branch.
	 */
	private String queueKeyFor(MessageQueueType t) {
		switch (t) {
		case GAME:
			return GAME_MESSAGE_QUEUE;
		default:
			return LOBBY_MESSAGE_QUEUE;
		}
	}

	/**
	 * Returns the head, the message whose type is earliest in MessageType's order, or null when
	 * the queue is empty; the queue is stored and committed again even when nothing was removed.
	 */
	@SuppressWarnings("unchecked")
	public QueuedMessage pollQueue(MessageQueueType qt) {
		synchronized (this) {
			String qk = queueKeyFor(qt);
			PriorityBlockingQueue<QueuedMessage> q = (PriorityBlockingQueue<QueuedMessage>)get(qk);
			QueuedMessage msg = q.poll();
			beginTransaction().put(qk, q).commit();
			return msg;
		}
	}

	/**
	 * Returns the payload of a message of the given type, or null when none matches or the match
	 * has a null payload, and leaves the queue unchanged. With several matches, which one is found
	 * depends on the queue's iteration order, which PriorityBlockingQueue does not tie to
	 * priority.
	 */
	@SuppressWarnings("unchecked")
	public Object findPayload(MessageType t, MessageQueueType qt) {
		synchronized (this) {
			PriorityBlockingQueue<QueuedMessage> q =
					(PriorityBlockingQueue<QueuedMessage>)get(queueKeyFor(qt));
			for (QueuedMessage msg: q) {
				if (msg.type == t) {
					return msg.payload;
				}
			}
			return null;
		}
	}

	/**
	 * Does nothing when the bootstrap or its state machine is not available, so a message posted
	 * that early is dropped.
	 */
	public void postMessage(MessageType type) {
		MvcBootstrap b = MvcBootstrap.getInstance();
		if (b == null)
			return;

		StateMachine sm = b.getStateMachine();
		if (sm == null)
			return;

		// For example, a DAILY_BONUS goes to the game queue while the GAME state is present, and
		// to the lobby queue otherwise.
		MessageQueueType qt =
				sm.containsStateId(LobbyNavigator.StateKeys.GAME) ?
						MessageQueueType.GAME : MessageQueueType.LOBBY;
		postMessageTo(type, qt);
	}

	public enum MessageQueueType {
		LOBBY, GAME
	}

	public void postMessageTo(MessageType type, MessageQueueType qt) {
		addMessage(type, null, qt);
	}

	/** The lobby's name for {@link #postMessageTo}. */
	public void queueMessage(MessageType type, MessageQueueType qt) {
		postMessageTo(type, qt);
	}

	/**
	 * Holding the lock across the duplicate check and the add stops two callers from both
	 * inserting the same persistent type; the nested hasMessage call re-enters the same monitor.
	 * Non-persistent types may be queued any number of times.
	 */
	@SuppressWarnings("unchecked")
	public void addMessage(MessageType type, Object payload, MessageQueueType qt) {
		synchronized (this) {
			String qk = queueKeyFor(qt);
			PriorityBlockingQueue<QueuedMessage> q = (PriorityBlockingQueue<QueuedMessage>)get(qk);
			// do not add duplicate messages if the type is persistent
			if (type != null && type.isPersistent() && hasMessage(type, qt))
				return;

			// add the message..
			q.add(new QueuedMessage(type, payload));
			// ...so that we can commit
			beginTransaction().put(qk, q).commit();
		}
	}

	@SuppressWarnings("unchecked")
	public boolean hasMessage(MessageType type, MessageQueueType qt) {
		synchronized (this) {
			PriorityBlockingQueue<QueuedMessage> q =
					(PriorityBlockingQueue<QueuedMessage>)get(queueKeyFor(qt));
			for (QueuedMessage msg: q) {
				if (msg.type == type)
					return true;
			}
			return false;
		}
	}

	/**
	 * Copies every message of another type into a fresh queue and stores that in place of the old
	 * one; the old queue object is left as it was.
	 */
	@SuppressWarnings("unchecked")
	public void removeMessages(MessageType type, MessageQueueType qt) {
		synchronized (this) {
			String qk = queueKeyFor(qt);
			PriorityBlockingQueue<QueuedMessage> q = (PriorityBlockingQueue<QueuedMessage>)get(qk);
			PriorityBlockingQueue<QueuedMessage> c =
					new PriorityBlockingQueue<QueuedMessage>();
			for (QueuedMessage msg: q) {
				if (msg.type != type)
					c.add(msg);
			}

			beginTransaction().put(qk, c).commit();
		}
	}

	/**
	 * Stores a new empty queue rather than emptying the stored instance.
	 */
	public void clearQueue(MessageQueueType qt) {
		synchronized (this) {
			beginTransaction().put(queueKeyFor(qt), new PriorityBlockingQueue<QueuedMessage>())
					.commit();
		}
	}

	public String getLinkTarget() {
		return get(DEEP_LINK_TARGET, null);
	}

	public String getLinkValue() {
		return get(DEEP_LINK_VALUE, null);
	}

	/**
	 * Target and value are stored in two commits, target first.
	 */
	public void setDeepLink(String target, String value) {
		beginTransaction().put(DEEP_LINK_TARGET, target).commit();
		beginTransaction().put(DEEP_LINK_VALUE, value).commit();
	}
	public String getAdjustLink() { return get(ADJUST_DEEPLINK, null); }
	public void setAdjustLink(String adjustLink) {
		beginTransaction().put(ADJUST_DEEPLINK, adjustLink).commit();
	}
	public String getDeepLinkNrgsToken() { return get(DEEP_LINK_NRGS_TOKEN, null); }
	public void setDeepLinkNrgsToken(String token) {
		beginTransaction().put(DEEP_LINK_NRGS_TOKEN, token).commit();
	}
	public int getStartupCount() {
		return get(STARTUP_COUNT, 0);
	}

	public void setStartupCount(int value) {
		beginTransaction().put(STARTUP_COUNT, value).commit();
	}

	/**
	 * Consent defaults to true when never stored, while the lobby trigger defaults to false and
	 * triggerIconDownloadLobby only ever sets it to true.
	 */
	public boolean getIconDownloadConsent() {
		return get(ICON_DOWNLOAD_CONSENT, true);
	}

	public void setIconDownloadConsent(boolean value) {
		beginTransaction().put(ICON_DOWNLOAD_CONSENT, value).commit();
	}

	public void triggerIconDownloadLobby() {
		beginTransaction().put(ICON_DOWNLOAD_LOBBY_TRIGGER, true).commit();
	}

	public boolean getIconDownloadLobbyTrigger() {
		return get(ICON_DOWNLOAD_LOBBY_TRIGGER, false);
	}

	/**
	 * Declaration order sets queue priority, because QueuedMessage compares types by ordinal, so
	 * moving a constant changes which messages are polled first. The flag marks types that
	 * addMessage keeps to one entry per queue.
	 */
	public enum MessageType  {
		FREE_SPIN_PACKAGE_FINISHED(false),
		DAILY_BONUS(false),
		WHATS_NEW(false),
		STAMP_COLLECTED(true),
		CLAIMABLE_BONUS(false),
		NEW_TIMED_COINPACK_STAGE(false),
		CHALLENGE_COMPLETE(false),
		PUSH_NOTIFICATIONS(false),
		PENDING_PURCHASE_SUCCESS(false),
		PENDING_PURCHASE_FAILURE(false),
		GAME_ERROR(false),
		UPGRADE_ACCOUNT_REMINDER(false),
		UNFINISHED_SESSION(false),
		PROMOTION(false),
		GAMELIST_LOADING_ERROR(false),
		VIP_NOTIFICATION(false),
		BOOSTER_EXPIRED(true),
		RATE_THE_APP(true),
		CONSENT_REMINDER(true),
		ICON_DOWNLOAD_CONFIRMATION(true),
		RACES_REWARD(false);

		private final boolean persistent;
		private MessageType(boolean isPersistent) {
			persistent = isPersistent;
		}

		public final boolean isPersistent() {
			return persistent;
		}
	}

	public class QueuedMessage implements Comparable {
		public MessageType type;
		public Object payload;

		public QueuedMessage(MessageType type, Object payload) {
			this.type = type;
			this.payload = payload;
		}

		@Override public int compareTo(Object k) {
			QueuedMessage other = (QueuedMessage)k;
			return compareEntry(other);
		}

		/**
		 * Compares types by ordinal first; for equal types, a Comparable payload decides, and the
		 * result stays 0 if either payload is null or not Comparable. CHALLENGE_COMPLETE against
		 * PROMOTION gives a negative value, so CHALLENGE_COMPLETE is polled first.
		 */
		public int compareEntry(QueuedMessage other) {
			int result = type.compareTo(other.type);
			if (result == 0 && payload != null && other.payload != null) {
				// check if we may use the payload, no simple identity here
				if (payload instanceof Comparable) {
					result = ((Comparable)payload).compareTo(other.payload);
				}
				// else: result remains 0!
			}
			return result;
		}
	}

}
