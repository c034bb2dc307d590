/*
 * First theme step. It checks the size of the archive at path + "/" + updater.basePath and, when
 * the size is positive, clears any active theme and downloads the archive into "dynamic_theme".
 * ThemeDownloadListener ends the task, and ThemeDownloadCallbacks handles per-file failures.
 */
package unnamed;

class ThemeDownloadTask extends VoidTask {
    final ThemeUpdater updater;
    final String path;
    final String active;

    ThemeDownloadTask(ThemeUpdater parent, String themePath, String current) {

        updater = parent;
        path = themePath;
        active = current;
    }

    @Override
    public void process(final Object data) {

        final String remote = path + "/" + updater.basePath;
        Long size = updater.context.getRequestClient().getFileSize(remote);
        if ((size != null) && (size > 0)) {
            // The old theme is cleared only after the remote file proves present, so a missing
            // archive leaves it in place.
            if ((active != null) && !active.isEmpty()) {
                // we have an active theme that should be changed
                updater.clearTheme();
            }
            // The local name drops basePath up to its first '/': "a/b.zip" is saved as "b.zip",
            // and a basePath with no '/' is used whole.
            updater.context.getModel().downloadGameIcons(
                new ThemeDownloadListener(this),
                new ThemeDownloadCallbacks(this),
                remote,
                size, updater.basePath.substring(updater.basePath.indexOf("/") + 1),
                "dynamic_theme",
                true);
        } else {
            onFailure(null, "Could not find dynamic_theme remote file at " + remote);
        }
    }
}
