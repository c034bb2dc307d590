/*
 * Base for clearing stored game data. deleteGameData wraps the platform-data and game-icon steps
 * in one task that fails only when the icon step returns false.
 */
package unnamed;

public abstract class GameDataCleaner {

  public abstract void initialize(UserSettingsModel usm, UserModel userModel, SessionTracker st, LocalNotificationScheduler lss);

  public abstract void deleteGameFolder(String guid);

  public final VoidTask deleteGameData(final FileAccess fileAccess,
                                       final VersionInfoModel versionInfo,
                                       final PlatformSettings platformSettings) {
    return ResultTask.fromThrowing(new ThrowingAction() {
      @Override
      public void call() throws Exception {
        // A platform-data failure, including the exception thrown just below, is caught and only
        // logged, so the task always goes on to the icon step.
        try {
          if (!deletePlatformData()) {
            throw new Exception("Deleting old platform data failed");
          }
        } catch (Throwable t) {
          LogFacade.info(t.getMessage());
        }
        if (!deleteGameIconsIfNeeded(fileAccess, versionInfo, platformSettings)) {
          throw new Exception("Deleting old game icons failed");
        }
      }
    });
  }

  protected abstract boolean deletePlatformData();

  protected boolean deleteGameIconsIfNeeded(
    FileAccess fileAccess,
    VersionInfoModel versionInfo,
    PlatformSettings platformSettings) {
    final int currentVersion = versionInfo.getCurrentVersion();
    final int previousVersion = versionInfo.getPreviousVersion();
    final boolean runFirstTime = versionInfo.isRunFirstTime();
    final int minimumVersion = platformSettings.getMinimumAppVersionForGameIcons();

    // Icons are checked only when game_icons exists on the first run after an upgrade that crosses
    // the minimum version. With minimum 50, previous 40 and current 55 the path is checked, while
    // previous 50 or current 45 returns true at once.
    if (!fileAccess.exists3("game_icons") ||
        currentVersion < minimumVersion ||
        !runFirstTime ||
        previousVersion >= minimumVersion) {
      // We don't need to do anything here, so just resolve
      return true;
    }

    return fileAccess.isPathValid("game_icons");
  }

}
