/*
 * Checks DownloadController with one game listed under a capitalised name. A storage directory of
 * that exact name makes the game playable. Loading the list a second time after onRefresh leaves
 * one bound download service connection, not two.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lobby's game downloads: a game found by its name as the list gives it, and the list loaded again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<GameInfo> games = Collections.singletonList(new GameInfo("1", 7, "BookOfRa", "Book of Ra", null, "3",
            "http://127.0.0.1:8765/g/BookOfRa_3.zip", "BookOfRa_3.zip", false, true, true));

    private DownloadController controller() {
        // This object is built only for what its constructor sets up. The instance is dropped, and
        // the storage directory is read later through the static getStorageDir.
        new StorageManager(app);
        return new DownloadController(app, () -> null, null, new FileManager());
    }

    @Test
    public void aGameWithCapitalsInItsNameIsPlayableOnceOnDisk() {
        DownloadController downloads = controller();
        // The directory keeps the capitals the list gives, so the lookup has to match the name as
        // listed.
        new File(StorageManager.getStorageDir(), "BookOfRa").mkdirs();
        downloads.init(games, null);
        assertTrue(downloads.isPlayable("BookOfRa"));
    }

    @Test
    public void loadingTheGamesAgainBindsTheDownloadServiceAgain() {
        DownloadController downloads = controller();
        downloads.init(games, null);
        downloads.onRefresh();
        downloads.init(games, null);
        // Exactly one connection after two loads means the second load did not leave an extra
        // binding next to the first.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
