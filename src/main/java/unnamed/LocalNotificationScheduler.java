/*
 * Base for local notification scheduling that keeps per-type enabled flags and the user's nickname
 * in a SettingsStore. initialize obtains the store, subscribes to nickname changes on the user
 * model and saves the current nickname; collectDependencies then keeps the saved copy current.
 * Until initialize has run the store is null, so writes are ignored, isActive reports false and
 * getNickname returns the default. Subclasses do the actual scheduling and cancelling.
 */
package unnamed;

import java.util.Set;

public abstract class LocalNotificationScheduler implements DependencyCollector {

    /**
     * Null until initialize runs; every accessor checks it first.
     */
    private SettingsStore store;

    private static final String DEFAULT_NICKNAME = "user";
    private static final String LOCAL_NOTIFICATION_SERVICE = "LocalNotificationServiceModel";
    protected static final String NICKNAME = "NICKNAME";

    public void initialize(AppMvcController app) {
        store = app.showMessage(LOCAL_NOTIFICATION_SERVICE);

        // The cast assumes the component registered under this key is a UserComponent.
        UserComponent userComponent = (UserComponent) app.getComponents().getComponent(UserComponent.COMPONENT_KEY);
        UserModel userModel = userComponent.getModelsProvider().getUserModel();
        userModel.addObserver(this, "nickname");

        // Saved here as well, so a nickname already set before subscribing is stored too.
        saveNicknameFrom(userModel);
    }

    private void saveNicknameFrom(UserModel model) {
        if (store != null) {
            String nickname = model.getNickname();
            // A null or empty nickname leaves the previously saved value untouched.
            if (nickname != null && !nickname.isEmpty()) {
                store.setString(NICKNAME, nickname);
            }
        }
    }

    protected String getNickname() {
        if (store != null) {
            // Falls back to "user" when nothing has been saved yet.
            return store.getString(NICKNAME, DEFAULT_NICKNAME);
        }
        return DEFAULT_NICKNAME;
    }

    private String activeKey(NotificationType t) {
        // Built from the channel string: TIMED_BONUS gives "channel_timed_bonus_active". Renaming
        // a channel therefore leaves its saved flag under the old key.
        return (t != null) ? (t.toString().replace(".", "_") + "_active") : null;
    }

    public void setActive(NotificationType t, boolean active, boolean isActive) {
        if (store != null) {
            String key = activeKey(t);
            if (key != null) {
                store.setBoolean(key, active);
            }
        }
    }

    public boolean isActive(NotificationType t) {
        if (store != null) {
            String key = activeKey(t);
            if (key != null) {
                return store.getBoolean(key, false);
            }
        }
        return false;
    }

    public enum NotificationType {
        TIMED_BONUS("channel.timed_bonus", 111,
          "loc_localpush_timedbonus_title", "loc_localpush_timedbonus_message"),
        SHOP_BONUS("channel.shop_bonus", 112,
          "loc_localpush_shopbonus_title", "loc_localpush_shopbonus_message");

        private String channel;
        private int id;
        private String titleKey;
        private String messageKey;

        NotificationType(String channel, int id, String titleKey, String messageKey) {
            this.channel = channel;
            this.id = id;
            this.titleKey = titleKey;
            this.messageKey = messageKey;
        }

        @Override
        public String toString() {
            // Returns the channel string, which activeKey relies on for the stored key.
            return channel;
        }

        public int getId() {
            return id;
        }

        public String getTitleKey() {
            return titleKey;
        }

        public String getMessageKey() {
            return messageKey;
        }

        /**
         * Linear search over the two types; an id such as 113 that matches neither returns null.
         */
        public static NotificationType fromId(int id) {
            for (NotificationType t : values()) {
                if (t.getId() == id) {
                    return t;
                }
            }
            return null;
        }
    }

    protected abstract String getChannelName(NotificationType channel);

    public abstract void scheduleNotification(NotificationType type, long inSeconds);
    public abstract void cancelNotification(NotificationType type);

    /** Callers' names for isActive/setActive and scheduleNotification/cancelNotification. */
    public boolean isNotificationEnabled(NotificationType t) {
        return isActive(t);
    }

    public void setNotificationEnabled(NotificationType t, boolean active, boolean isActive) {
        setActive(t, active, isActive);
    }

    public void schedule(NotificationType type, long inSeconds) {
        scheduleNotification(type, inSeconds);
    }

    public void cancel(NotificationType type) {
        cancelNotification(type);
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public void collectDependencies(DataModel dataModel, Set<String> properties) {
        // Observer callback: only a UserModel change that includes the nickname property re-saves
        // it, and other models or properties are ignored.
        if (dataModel instanceof UserModel) {
            if (properties.contains("nickname")) {
                saveNicknameFrom((UserModel) dataModel);
            }
        }
    }

}
