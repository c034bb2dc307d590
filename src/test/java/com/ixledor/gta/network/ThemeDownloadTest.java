package com.ixledor.gta.network;

import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import unnamed.StorageManager;

/** A dynamic theme whose time window is on: the startup downloads its drawables and its config from the theme host. */
public class ThemeDownloadTest extends AppTestBase {

    @Test
    public void activeThemeIsDownloadedAndUnpackedAtStartup() {
        server.mobileCore.settings.put("dynamic_themes", "01.01.2020 00:00:00,31.12.2099 23:59:59,winter");
        server.mobileCore.settings.put("theme_base_url", server.baseUrl() + "/themes");
        server.mobileCore.settings.put("dynamic_theme_config_key", "dynamic_themes");
        start();

        File theme = new File(StorageManager.getStorageDir(), "dynamic_theme");
        String listing = Arrays.toString(theme.list());
        assertTrue(listing, new File(theme, "theme_config.json").isFile());
        assertTrue(listing, new File(theme, "lobby_background.png").isFile());
    }
}
