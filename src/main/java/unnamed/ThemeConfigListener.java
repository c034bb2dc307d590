/*
 * Ends a ThemeConfigFetchTask once its download finishes. On completion it reads
 * dynamic_theme/theme_config.json if present and, when the file parses to a Hashtable,
 * reinitializes the root data model from it. The task succeeds even when the file is missing or is
 * not a table. Errors fail the task with the action id as data.
 */
package unnamed;

import java.util.Hashtable;

class ThemeConfigListener implements AbortableEventListener {
    final ThemeConfigFetchTask task;

    ThemeConfigListener(ThemeConfigFetchTask parent) {
        task = parent;
    }

    @Override
    public void onComplete(int action, Object data) {
        // check if file exists
        if (task.updater.context.provide().exists3("dynamic_theme/theme_config.json")) {
            // read the file and apply it to the theme configuration
            Object json = JsonCodec.fromJson(task.updater.context.provide().readFile("dynamic_theme/theme_config.json"));
            if (json instanceof Hashtable) {
                // The second argument is false here, as in ThemeUpdater.clearTheme, where the
                // bundled config is loaded the same way.
                DataModel.getRootModel().initFromJson((Hashtable)json, false);
            }
        } else {
            LogFacade.error("Firebase/RemoteConfig:dynamic_theme: Downloaded theme config was not found in file system!");
        }
        task.onSuccess(null);
    }

    @Override
    public void onError(int action, int status, String msg) {
        task.onFailure(Integer.valueOf(action), msg);
    }
}
