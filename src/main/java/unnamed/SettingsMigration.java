/*
 * Moves values from an older storage layout into the current models and deletes old files.
 * initialize runs a fixed sequence: cache the legacy device id, then migrate sound, credentials,
 * push promotions, the timed-bonus and shop-bonus notifications, app settings and user settings.
 * Most steps read a PreferenceStore key, apply it to a model and remove the key, so the step does
 * nothing on later runs. The promotion and shop-bonus steps instead write a marker key. Stored
 * booleans pass through decodeBoolean, and the delete methods work on files under StorageManager's
 * storage directory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class SettingsMigration extends GameDataCleaner {

    /**
     * Legacy preference keys. The sound key is applied to settings, while the music key is only
     * removed.
     */
    public static final String SOUNDENABLED = "soundenabled";
    public static final String MUSICENABLED = "musicenabled";
    /**
     * These are the key and the SharedPreferences file name that hold the legacy device id read by
     * cacheDeviceId.
     */
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static final String PREFS_FILE = "device_id.xml";

    private final Context context;

    public SettingsMigration(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings({"squid:MethodCyclomaticComplexity", "squid:S134"})
    public void initialize(UserSettingsModel userSettings, UserModel userModel, SessionTracker pushSettings,
                           LocalNotificationScheduler scheduler) {

        // Sound is written by three steps in this order: migrateSoundSettings, migrateAppSettings,
        // then migrateUserSettings. When several legacy keys are present, the last one wins, so
        // reordering these calls changes the final sound value.
        cacheDeviceId();

        migrateSoundSettings(userSettings);
        migrateCredentials(userModel);
        migrateChannelPromotions(pushSettings);
        migrateTimedBonus(scheduler);
        migrateShopBonusNotification(scheduler, pushSettings);
        migrateAppSettings(userSettings);
        migrateUserSettings(userSettings);
    }

    @Override
    public boolean deletePlatformData() {
        // Because && short-circuits, a failed directory delete skips the zip cleanup and the
        // method returns false.
        return deleteDirectory(StorageManager.getStorageDir() + "/com/") && deleteZipFiles();
    }

    @Override
    public void deleteGameFolder(final String folderName) {
        File storageDir = new File(String.valueOf(StorageManager.getStorageDir()));
        // Only direct children whose name equals folderName exactly are matched. If the storage
        // directory can't be listed, listFiles gives null and the loop's NullPointerException is
        // caught, so nothing is deleted.
        File[] folders = storageDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return folderName.equals(name);
            }
        });
        try {
            for (File f : folders) {
                // forceDelete removes a directory together with everything inside it.
                FileUtils.forceDelete(f);
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the .zip files lying directly in the storage directory. The null directory filter
     * keeps listFiles from descending into subfolders. On the first failure it returns false,
     * though matches handled before that point are already gone.
     */
    private boolean deleteZipFiles() {
        try {
            File storageDir = new File(String.valueOf(StorageManager.getStorageDir()));
            List<File> zips = (List<File>) FileUtils.listFiles(storageDir, new IOFileFilter() {
                // IOFileFilter requires both accept overloads, and both test the same .zip suffix.
                @Override
                public boolean accept(File file) {
                    return file.getName().endsWith(".zip");
                }

                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".zip");
                }
            }, null);
            for (File file : zips) {
                FileUtils.forceDelete(file);
            }
            return true;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * FileUtils.deleteDirectory treats a missing path as success, so an absent directory returns
     * true. Any Throwable is logged by its message and gives false.
     */
    private boolean deleteDirectory(String path) {
        try {
            File directory = new File(path);
            FileUtils.deleteDirectory(directory);
            return true;
        } catch (Throwable e) {
            AppLog.info(e.getMessage());
        }
        return false;
    }

    /**
     * The legacy password becomes the user's device token and the legacy username becomes the
     * nickname. Each key is removed only after a non-null value has been copied.
     */
    private void migrateCredentials(UserModel user) {
        String password;
        String username;

        if (PreferenceStore.contains("password")) {
            password = PreferenceStore.getString("password", null);

            if (password != null) {
                user.setDeviceToken(password);
                PreferenceStore.remove("password");
            }
        }
        if (PreferenceStore.contains("username")) {
            username = PreferenceStore.getString("username", null);

            if (username != null) {
                user.setNickname(username);
                PreferenceStore.remove("username");
            }
        }
    }


    private void migrateSoundSettings(UserSettingsModel settings) {
        if (PreferenceStore.contains(SOUNDENABLED)) {
            // true is the fallback passed to the store for this read. The key is removed
            // afterwards, so the step runs once.
            settings.setSound(PreferenceStore.getBoolean(SOUNDENABLED, true));
            PreferenceStore.remove(SOUNDENABLED);
        }
        if (PreferenceStore.contains(MUSICENABLED)) {
            // The music flag is discarded rather than applied to the settings.
            PreferenceStore.remove(MUSICENABLED);
        }
    }

    // Copies the legacy device id into the ad id cache unless an id is already cached
    private void cacheDeviceId() {
        String existingId = null;
        if (PreferenceStore.contains("cached_ad_id")) {
            existingId = PreferenceStore.getString("cached_ad_id", null);

            // An empty cached id counts as absent, so the legacy device id overwrites it.
            if (existingId != null && existingId.length() > 0) {
                return;
            }
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(PREFS_DEVICE_ID, null);

        // When there is no legacy id either, nothing is written and a later run tries again.
        if (deviceId != null) {
            PreferenceStore.putString("cached_ad_id", deviceId);
        }
    }

    /**
     * Runs once. The marker is written before the null check, so a run with null pushSettings
     * still counts as done. The promotions flag is then set to whether pushSettings already has
     * the key, with save=false; for example, a missing key stores false.
     */
    private void migrateChannelPromotions(SessionTracker pushSettings) {
        if (PreferenceStore.contains("xtremePushMigrate")) {
            return;
        }
        PreferenceStore.putBoolean("xtremePushMigrate", true);
        if (pushSettings != null) {
            if (pushSettings.hasKey("channel.promotions")) {
                pushSettings.setFlags("channel.promotions", true, false);
            } else {
                pushSettings.setFlags("channel.promotions", false, false);
            }
        }
    }

    private void migrateTimedBonus(LocalNotificationScheduler scheduler) {
        if (PreferenceStore.contains("TimedBonus_settingsPushTime")) {
            boolean pushTimedBonus;
            String value = PreferenceStore.getString("TimedBonus_settingsPushTime", null);
            Boolean decoded = decodeBoolean(value);

            // decodeBoolean returns null for unreadable data, and null counts as false here.
            if (decoded != null && decoded) {
                pushTimedBonus = true;
            } else {
                pushTimedBonus = false;
            }
            // Only an enabled timed bonus is passed to the scheduler, so false leaves the
            // scheduler's current state. The key is removed in both cases.
            if (pushTimedBonus) {
                scheduler.setActive(LocalNotificationScheduler.NotificationType.TIMED_BONUS, pushTimedBonus, false);
            }
            PreferenceStore.remove("TimedBonus_settingsPushTime");
        }
    }

    private void migrateShopBonusNotification(LocalNotificationScheduler scheduler, SessionTracker pushSettings) {
        if (PreferenceStore.contains("shopBonusNotificationMigrate")) {
            return;
        }
        // The marker is written before the null check, so the step is marked done even when a
        // dependency is missing.
        PreferenceStore.putBoolean("shopBonusNotificationMigrate", true);
        if (scheduler == null || pushSettings == null) {
            return;
        }
        // The shop bonus is turned on only when AdvantageHelper reports promotions. Otherwise the
        // scheduler is left unchanged.
        if (AdvantageHelper.hasPromotions(pushSettings, scheduler)) {
            scheduler.setActive(LocalNotificationScheduler.NotificationType.SHOP_BONUS, true, false);
        }
    }

    private void migrateAppSettings(UserSettingsModel settings) {
        String value;
        if (PreferenceStore.contains("AppSettingsModel_settingsMegaBigWin")) {
            // Each legacy app setting defaults to true when present but undecodable. For example,
            // Boolean.FALSE turns the setting off, while unreadable text turns it on.
            Boolean settingsMegaBigWin = true;
            value = PreferenceStore.getString("AppSettingsModel_settingsMegaBigWin", null);
            Boolean tempValue = decodeBoolean(value);

            if (tempValue != null) {
                settingsMegaBigWin = tempValue;
            }
            settings.setMegaBigWin(settingsMegaBigWin);
            PreferenceStore.remove("AppSettingsModel_settingsMegaBigWin");
        }
        if (PreferenceStore.contains("AppSettingsModel_settingsMaxBet")) {
            Boolean settingsMaxBet = true;
            value = PreferenceStore.getString("AppSettingsModel_settingsMaxBet", null);
            Boolean tempValue = decodeBoolean(value);

            if (tempValue != null) {
                settingsMaxBet = tempValue;
            }
            settings.setMaxBet(settingsMaxBet);
            PreferenceStore.remove("AppSettingsModel_settingsMaxBet");
        }
        if (PreferenceStore.contains("AppSettingsModel_settingsAudio")) {
            boolean settingsAudio = true;
            value = PreferenceStore.getString("AppSettingsModel_settingsAudio", null);
            Boolean tempValue = decodeBoolean(value);

            if (tempValue != null) {
                settingsAudio = tempValue;
            }
            settings.setSound(settingsAudio);
            PreferenceStore.remove("AppSettingsModel_settingsAudio");
        }
    }

    private void migrateUserSettings(UserSettingsModel settings) {
        String value;
        if (PreferenceStore.contains("UserSettingsModel_settingsAudio")) {
            value = PreferenceStore.getString("UserSettingsModel_settingsAudio", null);
            Boolean tempValue = decodeBoolean(value);
            // An unreadable value counts as true, and the one value sets both sound and music.
            boolean settingsAudio = tempValue == null || tempValue;

            settings.setSound(settingsAudio);
            settings.setMusic(settingsAudio);
            PreferenceStore.remove("UserSettingsModel_settingsAudio");
        }
    }

    // Values were stored as Base64 of a Java-serialized Boolean
    private Boolean decodeBoolean(String encoded) {
        // Returns null for anything that isn't a serialized Boolean. IO and class-lookup errors
        // are printed, not thrown. Flag 0 selects Base64 DEFAULT decoding.
        Boolean result = null;
        byte[] bytes = {};

        try {
            bytes = Base64.decode(encoded, 0);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream in = new ObjectInputStream(bis);
            Object decoded = in.readObject();

            if (decoded instanceof Boolean) {
                result = (Boolean) decoded;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
