/*
 * Second theme step. It asks the request client for the size of the theme_config.zip that sits
 * next to the theme archive, downloads it into "dynamic_theme" when the size is positive, and
 * otherwise fails the task. ThemeConfigListener ends the task.
 */
package unnamed;

class ThemeConfigFetchTask extends VoidTask {
    final ThemeUpdater updater;
    final String path;

    ThemeConfigFetchTask(ThemeUpdater parent, String themePath) {

        updater = parent;
        path = themePath;
    }

    @Override
    public void process(final Object data) {
        // Keeps updater.basePath up to its last '/': base "B/T" and basePath "a/b.zip" give
        // "B/T/a/theme_config.zip", and a basePath with no '/' gives "B/T/theme_config.zip".
        final String remote = path + "/" + updater.basePath.substring(0, updater.basePath.lastIndexOf("/") + 1 ) + "theme_config.zip";
        Long size = updater.context.getRequestClient().getFileSize(remote);
        if ((size != null) && (size > 0)) {
            updater.context.getModel().downloadGameIcons(new ThemeConfigListener(this), null, remote, size, "theme_config.zip", "dynamic_theme", true);
        } else {
            onFailure(null, "Could not find dynamic_theme config remote file at " + remote);
        }
    }
}
