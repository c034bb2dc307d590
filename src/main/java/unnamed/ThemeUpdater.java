/*
 * Brings the locally stored dynamic theme in line with a requested theme name. checkForUpdate
 * compares the name with the active key, ignoring case. An empty name clears the theme, a
 * different name downloads the archive and then its config through two chained tasks, and an equal
 * or null name does nothing. The listener is only ever given onComplete, never onError, and each
 * call to finish also runs the localizer's onEnter.
 */
package unnamed;

import java.util.Hashtable;

public class ThemeUpdater {

    final AppMvcController context;

    final AppConfig theme;
    final String themeName;
    /**
     * Holds the localizer's screen name, which the tasks use as the archive's relative path. It is
     * not the local basePath in checkForUpdate.
     */
    final String basePath;

    public ThemeUpdater(AppMvcController controller, AppConfig themeConfig, String name) {
        context = controller;
        theme = themeConfig;
        themeName = name;

        basePath = context.getLocalizer().getScreenName();
    }

    public void checkForUpdate(final AbortableEventListener listener) {
        final String active = theme.getActiveThemeKey();
        if ((themeName != null) && !themeName.equalsIgnoreCase(active)) {
            // an empty theme name clears the local theme and stops all further operations
            if (themeName.isEmpty()) {
                // clean complete theme before return
                clearTheme();
                // reports completion to the listener
                finish(listener);
                return;
            }

            // This local shadows the field: it is the remote theme folder, while the tasks still
            // read the field for the file part.
            final String basePath = theme.getThemeBaseUrl() + "/" + themeName;

            // The config task is chained after the theme task. Errors are only logged, and the
            // finalizer reports completion to the listener.
            createThemeTask(basePath, active)
                .then(createConfigTask(basePath))
                .setErrorHandler(new ValueCallback() {
                    @Override
                    public void onValue(final Object data, final String reason) {
                        LogFacade.error("Theme download error: " + (reason == null ? "" : reason) + "(" + ClassNameAbbreviator.abbreviate(ThemeUpdater.class) + ")");
                    }
                })
                .setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        finish(listener);
                    }
                }).start();
        } else {
            // nothing to do, just finish the theme updater
            finish(listener);
        }
    }

    /**
     * Reports completion with action 0 and null data, then runs the localizer's onEnter. On the
     * empty-name path, clearTheme has already run onEnter once before this.
     */
    private void finish(final AbortableEventListener listener) {
        listener.onComplete(0, null);
        context.getLocalizer().onEnter();
    }

    private VoidTask createThemeTask(final String path, final String active) {
        return new ThemeDownloadTask(this, path, active);
    }

    private VoidTask createConfigTask(final String path) {
        return new ThemeConfigFetchTask(this, path);
    }

    /**
     * Resets to the bundled theme. It handles each listed file under the platform folder, clears
     * the active theme key, reloads the bundled theme_config.json into the root model and
     * re-enters the localizer.
     */
    final void clearTheme() {
        // We want to clean the whole theme directory
        if (context.provide().exists3(theme.getDynamicThemePlatformFolder())) {
            final String[] keys = context.provide().listFiles2(theme.getDynamicThemePlatformFolder());
            if (keys != null) {
                for (String key : keys) {
                    // Each listed name must contain the folder path, because the part after it is
                    // taken; split reads that path as a regular expression.
                    final String file = theme.getDynamicThemePlatformFolder() + "/" + key.split(theme.getDynamicThemePlatformFolder())[1];
                    if (context.provide().exists3(file)) {
                        context.provide().existsAbsolute(file);
                    }
                }
            }
        }

        // clean the theme
        theme.setActiveTheme(null);

        // Reinit ThemeConfig
        Object json = JsonCodec.fromJson(context.getTimeline().readResource("theme_config.json"));
        if (json instanceof Hashtable) {
            DataModel.getRootModel().initFromJson((Hashtable) json, false);
        }

        // Reinit localizer
        context.getLocalizer().onEnter();
    }
}
