package com.ixledor.gta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.rennonex.app.mvc.states.StateMachine;
import com.rennonex.downloader.base.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.PreferenceStore;
import unnamed.StateBase;
import unnamed.StorageManager;

/**
 * The start as a first-time user has it: MainActivity builds the app core, the startup sequence
 * runs its steps against the stand-in server, and without stored credentials the login step
 * shows the welcome screen over the splash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land-xhdpi")
public class StartupTest {

    @Test
    public void firstStartRunsTheSequenceToTheWelcomeScreen() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.start(0);
        try {
            // The config assets point the backends at port 8765; local copies in the app's storage,
            // which the config loading reads before the assets, point them at this server.
            Application app = RuntimeEnvironment.getApplication();
            for (String name : new String[] {"apiconfig.json", "appconfig.json"}) {
                String text = new String(app.getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8);
                Files.write(new File(StorageManager.getStorageDir(), name).toPath(),
                        text.replace("127.0.0.1:8765", "127.0.0.1:" + server.port()).getBytes(StandardCharsets.UTF_8));
            }
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's part: the game downloader service is bound by the app core.
        Intent downloader = new Intent(app, DownloaderService.class);
        Service service = Robolectric.buildService(DownloaderService.class, downloader).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(downloader, downloader.getComponent(), service.onBind(downloader));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull("the app core is built", MvcBootstrap.getInstance());
        StateMachine machine = MvcBootstrap.getInstance().getStateMachine();

        StateBase state = null;
        for (int i = 0; i < 1000 && (state == null || state.getStateId() != LoginComponent.StateIds.WELCOME); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            state = machine.getCurrentState();
        }
        assertEquals(LoginComponent.StateIds.WELCOME, state.getStateId());
        // The device alias the sequence waited for is the advertising id, now cached.
        String alias = PreferenceStore.getString("cached_ad_id", null);
        assertTrue(alias != null && !alias.isEmpty());
    }
}
