package com.ixledor.gta.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixledor.gta.app.states.StateIconDownloadConfirmation;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.SettingsScreen;
import unnamed.StorageManager;

/**
 * With the remote setting icon_download_confirmation_dialog on, new game icons are downloaded on the user's word:
 * the asset host publishes a new icon after the start, settings, app settings tab, "download" shows their size and,
 * confirmed, fetches them.
 */
public class IconDownloadTest extends SettingsTestBase {

    /** The stand-in server's data with the app setting switched on (the server reads its data from standin.data). */
    private static Path data;

    @BeforeClass
    public static void iconDownloadConfirmationOn() throws Exception {
        Path from = Path.of("stubs/standin/server/data"), to = Files.createTempDirectory("standin-data");
        data = to;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!Files.isDirectory(f)) {
                    Files.createDirectories(to.resolve(from.relativize(f)).getParent());
                    Files.copy(f, to.resolve(from.relativize(f)));
                }
            }
        }
        Path settings = to.resolve("settings.json");
        Files.writeString(settings, Files.readString(settings).replace("\"settings\": [",
                "\"settings\": [\n  {\"Name\": \"icon_download_confirmation_dialog\", \"Value\": \"true\", \"Type\": \"bool\"},"));
        System.setProperty("standin.data", to.toString());
    }

    @Test
    public void iconsAreDownloadedFromTheSettings() throws Exception {
        NrgsApi.Player alice = registered("alice", "secret1");
        logIn(alice);
        closeLobbyPopups();
        File hashes = new File(StorageManager.getStorageDir(), "game_icons/hashes.json");
        // the asset host publishes a new version of the first slot's icons
        Path slotsFile = data.resolve("lobby-slots.json");
        JsonObject slots = JsonParser.parseString(Files.readString(slotsFile)).getAsJsonObject();
        slots.getAsJsonArray("Slots").get(0).getAsJsonObject().addProperty("version", "2.5");
        Files.writeString(slotsFile, slots.toString());
        openSettings();
        tapTab("App settings");
        waitUntil("the download size", () -> tappable(SettingsScreen.BUTTON_DOWNLOAD));

        tap(SettingsScreen.BUTTON_DOWNLOAD);
        waitForState(LobbyNavigator.StateKeys.ICON_DOWNLOAD_CONFIRMATION);
        tap(StateIconDownloadConfirmation.BUTTON_DOWNLOAD);

        waitForState(LobbyNavigator.StateKeys.SETTINGS);
        assertTrue(new String(Files.readAllBytes(hashes.toPath())).contains("2.5"));
        assertFalse(tappable(SettingsScreen.BUTTON_DOWNLOAD));
    }
}
