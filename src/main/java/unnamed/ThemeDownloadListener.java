/*
 * Ends a ThemeDownloadTask. On completion it marks updater.themeName as the active theme and
 * succeeds; on error it fails with the action id as data.
 */
package unnamed;

class ThemeDownloadListener implements AbortableEventListener {
    final ThemeDownloadTask task;

    ThemeDownloadListener(ThemeDownloadTask parent) {
        task = parent;
    }

    @Override
    public void onComplete(int action, Object data) {
        task.updater.theme.setActiveTheme(task.updater.themeName);
        task.onSuccess(null);
    }

    @Override
    public void onError(int action, int status, String msg) {
        task.onFailure(Integer.valueOf(action), msg);
    }
}
