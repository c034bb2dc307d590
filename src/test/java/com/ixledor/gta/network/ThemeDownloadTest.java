package com.ixledor.gta.network;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import unnamed.ActivityDrawableCache;
import unnamed.StorageManager;

/** A dynamic theme whose time window is on: the startup downloads its drawables and its config from the theme host. */
public class ThemeDownloadTest extends AppTestBase {

    @Test
    public void activeThemeIsDownloadedAndUnpackedAtStartup() throws Exception {
        server.mobileCore.settings.put("dynamic_themes", "01.01.2020 00:00:00,31.12.2099 23:59:59,winter");
        server.mobileCore.settings.put("theme_base_url", server.baseUrl() + "/themes");
        server.mobileCore.settings.put("dynamic_theme_config_key", "dynamic_themes");
        start();

        File theme = new File(StorageManager.getStorageDir(), "dynamic_theme");
        String listing = Arrays.toString(theme.list());
        assertTrue(listing, new File(theme, "theme_config.json").isFile());
        assertTrue(listing, new File(theme, "lobby_background.png").isFile());

        // a plain name that the theme lacks, found as a file: the second load gets the cached bitmap
        java.nio.file.Files.copy(new File(theme, "lobby_background.png").toPath(), new File(StorageManager.getStorageDir(), "winter_probe").toPath());
        android.graphics.drawable.Drawable loaded = ActivityDrawableCache.getInstance().loadDrawable(activity, "winter_probe", true);
        assertNotNull(loaded);
        assertSame(loaded, ActivityDrawableCache.getInstance().loadDrawable(activity, "winter_probe", true));
    }
}
