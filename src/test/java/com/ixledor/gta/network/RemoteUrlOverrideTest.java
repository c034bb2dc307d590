/*
 * Checks that a settings value moves the NRGS calls to another base path: the geo check, made
 * before the settings arrive, keeps the default path, and every later NRGS call uses the moved
 * one.
 */
package com.ixledor.gta.network;

import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.server.Call;

/** The settings can move an NRGS category to another URL: the calls after the settings go there. */
public class RemoteUrlOverrideTest extends AppTestBase {

    @Test
    public void settingsOverrideMovesTheNrgsCallsToTheGivenUrl() {
        // The spaces around the URL mean the app must trim the value, or the moved paths below
        // would not match.
        server.mobileCore.settings.put("api_url_override_nrgs_nrgs", "  " + server.baseUrl() + "/nrgs-moved ");
        startAsGuest();

        List<String> paths = new ArrayList<>();
        synchronized (server.nrgs.received) {
            for (Call c : server.nrgs.calls) paths.add(c.path);
        }
        assertTrue("the geo check runs before the settings: " + paths, paths.get(0).matches("/nrgs/gta/\\w+/api/geoip-v1/"));
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.matches("/nrgs-moved/gta/\\w+/api/userstate-v1")));
        // Index 0 is the geo check, so only it may keep the old prefix.
        for (String p : paths.subList(1, paths.size())) assertTrue(p, !p.startsWith("/nrgs/gta/"));
    }
}
