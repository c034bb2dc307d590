/*
 * Abstract base for push settings that tracks the user id and stores the promotions-channel flag.
 * It watches the user model's "userId" attribute and calls onUserIdChanged only when the id
 * differs from the cached one. The "channel.promotions" flag is mirrored into the settings store
 * under CHANNEL_PROMOTIONS_ACTIVE. Badge levels are forwarded to the user model.
 */
package unnamed;

import java.util.Set;

public abstract class PushSettingsBase implements SessionTracker, DependencyCollector {

    public static final String PUSH_SERVICE = "PushServiceModel";
    public static final String CHANNEL_PROMOTIONS_ACTIVE = "xtremePushChannelPromotionsActive";
    protected static final String USER_EXTERNAL_ID = "user.external_id";

    private SettingsStore pushModel;
    private UserModel userModel;

    private String cachedUserId;

    public PushSettingsBase(AppMvcController app) {
        pushModel = app.showMessage(PUSH_SERVICE);
        userModel = ((UserComponent) app.getScreenProvider().getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getUserModel();
        userModel.addObserver(this, "userId");
    }

    protected void refreshUserId() {
        String externalUserId = userModel.getUserId();
        // Null or empty ids are skipped here, unlike the observer path in collectDependencies,
        // which passes any id on.
        if (externalUserId != null && !externalUserId.isEmpty()) {
            updateUserId(userModel);
        }
    }

    private void updateUserId(UserModel user) {
        // A null cache forces the first call through; repeating the same id does not notify
        // subclasses again.
        boolean idHasChangedSinceSchedule = cachedUserId == null || !cachedUserId.equals(user.getUserId());
        if (idHasChangedSinceSchedule) {
            cachedUserId = user.getUserId();
            onUserIdChanged(cachedUserId);
        }
    }

    protected abstract void onUserIdChanged(String cachedUserId);

    @Override
    public void setFlags(String key, boolean activated, boolean mustBeSynced) {
        setValue(key, activated ? "true" : "false");

        // All keys go through setValue, but only "channel.promotions" is also written to the
        // store; mustBeSynced is not read.
        if (pushModel != null && key.equals("channel.promotions")) {
            pushModel.setBoolean(CHANNEL_PROMOTIONS_ACTIVE, activated);
        }
    }

    @Override
    public boolean hasKey(String key) {
        // Any other key, a missing store, or an unset value yields false.
        if (pushModel != null && key.equals("channel.promotions")) {
            return pushModel.getBoolean(CHANNEL_PROMOTIONS_ACTIVE, false);
        }
        return false;
    }

    @Override
    public void collectDependencies(DataModel sender, Set<String> changedAttributes) {

        if (sender instanceof UserModel && changedAttributes.contains("userId")) {
            UserModel user = (UserModel) sender;
            updateUserId(user);
        }
    }

    @Override
    public void setLevel(int level) {
        userModel.setInboxBadgeCount(level);
    }
}
