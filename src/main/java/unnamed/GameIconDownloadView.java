/*
 * Keeps a game icon's download decorations in step with the visibility of download-related
 * component keys. After the superclass applies the change, the download image is shown while any
 * of the download label, the update label or the progress selector is visible. When the root is a
 * GameIconControl, the arc background follows isBusy for the progress key and the size background
 * follows it for the size label.
 */
package unnamed;

import android.view.View;

import com.ixledor.gta.app.views.GameIconControl;
import com.rennonex.app.mvc.views.ViewBase;

public class GameIconDownloadView extends ViewBase {
    public GameIconDownloadView(ActivityProvider window, StateBase state) {
        super(window, state);
    }

    @Override
    public void setViewVisible(int key, View value, boolean isBusy) {
        super.setViewVisible(key, value, isBusy);
        // This is read after the superclass call, so it already reflects the change being applied.
        boolean downloadVisible = isVisible(GameDownloadComponent.LABEL_DOWNLOAD)
                || isVisible(GameDownloadComponent.LABEL_UPDATE)
                || isVisible(GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS);
        View root = getView();
        if (null != root) {
            if (key == GameDownloadComponent.LABEL_DOWNLOAD
                    || key == GameDownloadComponent.LABEL_UPDATE
                    || key == GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS) {

                if (root instanceof GameIconControl) {
                    ((GameIconControl)root).setVisible(RoomTileRenderer.IMAGE_DOWNLOAD, downloadVisible);
                } else {
                    // For a plain view root, the download image is found by its tag and hidden
                    // with GONE rather than INVISIBLE.
                    View button = root.findViewWithTag(RoomTileRenderer.IMAGE_DOWNLOAD);
                    button.setVisibility(downloadVisible ? View.VISIBLE : View.GONE);
                }
            }
            if (key == GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS) {
                if (root instanceof GameIconControl) {
                    ((GameIconControl) root).setVisible(RoomTileRenderer.ARC_BACKGROUND, isBusy);
                }
            }
            if (key == GameDownloadComponent.LABEL_DOWNLOAD_SIZE && root instanceof GameIconControl) {
                ((GameIconControl) root).setVisible(RoomTileRenderer.LABEL_SIZE_BACKGROUND, isBusy);
            }
        }

    }
}
