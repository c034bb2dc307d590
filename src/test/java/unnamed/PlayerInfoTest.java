/*
 * Checks that PlayerInfo, given a bare file name, finds the file in StorageManager's storage
 * directory and hands it to the MediaPlayer as its data source. It then checks that no file
 * descriptor on that file is still open afterwards. Open descriptors are counted from the links
 * under this process's /proc/self/fd.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A sound found in the app's storage is handed to its player by descriptor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerInfoTest {
    @Test
    public void aStoredSoundLeavesNoDescriptorOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new StorageManager(app);
        File sound = new File(StorageManager.getStorageDir(), "click.ogg");
        Files.write(sound.toPath(), new byte[] {1, 2, 3});
        // Robolectric's player refuses a data source it has no media info for; this provider
        // answers every source with empty info, so setDataSource can succeed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        MediaPlayer player = new MediaPlayer();
        PlayerInfo info = new PlayerInfo();
        info.init(app, player, null, 100, 0, 0, 0, 0);
        info.setDataSource("click.ogg");
        assertNotNull(shadowOf(player).getDataSource());
        // Zero means the descriptor given to the player was closed by the time setDataSource
        // returned.
        assertEquals(0, openDescriptors(sound));
    }

    /**
     * Counts the entries of /proc/self/fd whose link target equals the file's absolute path, so it
     * needs a Linux-style /proc. An entry that cannot be read, for example one closed while the
     * directory is listed, counts as no match.
     */
    private static long openDescriptors(File file) throws Exception {
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file.toPath().toAbsolutePath());
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }
}
