// Part of the stand-in server for the app's backends: the game packages of the asset hosts, which can't be had.
// The asset host's index.json lists the slots (data/lobby-slots.json); each slot's package
// <shortID>_<version>.zip is built on request and holds the stand-in game page data/lobby-game/game.html,
// whose script calls the app's game bridges as a game does. The page is also served as is.
// The game icons of the slots and the linked jackpots' group icons are served under game_icons/ (see icons()).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Answers paths under /assets/ and /games/; anything else there goes to the server's other handler. */
public class GamePackages implements HttpHandler {
    private final Path dataDir;
    private final HttpHandler fallback;

    public GamePackages(String dataDir, HttpHandler fallback) {
        this.dataDir = Path.of(dataDir);
        this.fallback = fallback;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Path page = dataDir.resolve("lobby-game/game.html");
        if (path.startsWith("/assets/game_icons/") && (path.endsWith(".json") || path.endsWith(".zip"))) {
            icons(ex, path);
        } else if (path.endsWith("/index.json") && path.startsWith("/assets/")) {
            send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(dataDir.resolve("lobby-slots.json")));
        } else if (path.endsWith(".zip")) {
            send(ex, 200, "application/zip", zip(Files.readAllBytes(page), soundsKB(path)));
        } else if (path.endsWith("/game.html")) {
            send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(page));
        } else {
            fallback.handle(ex);
        }
    }

    /**
     * The game icons of the slots in data/lobby-slots.json (by their iconName): game_icons/<platform>_<hd|sd>[@lang]@<format>.json
     * gives each icon's hashes, the zip of the same name all icons, <platform>_<hd|sd>/<iconName>[@lang]@<small|hero>@<format>.zip
     * the one icon. The icons in a zip are <iconName>@small.png and <iconName>@hero.png (data/game_icon.png).
     */
    private void icons(HttpExchange ex, String path) throws IOException {
        JsonArray slots = JsonParser.parseString(Files.readString(dataDir.resolve("lobby-slots.json"))).getAsJsonObject().getAsJsonArray("Slots");
        String file = path.substring(path.lastIndexOf('/') + 1);
        boolean one = path.substring("/assets/game_icons/".length()).contains("/");
        if (path.endsWith(".json")) {
            JsonObject hashes = new JsonObject();
            for (JsonElement slot : slots) {
                JsonObject h = new JsonObject();
                h.addProperty("small", slot.getAsJsonObject().get("version").getAsString());
                h.addProperty("hero", slot.getAsJsonObject().get("version").getAsString());
                hashes.add(slot.getAsJsonObject().get("iconName").getAsString(), h);
            }
            for (String key : jackpotIcons()) {
                JsonObject h = new JsonObject();
                h.addProperty("hero", "1.0");
                hashes.add(key, h);
            }
            send(ex, 200, "application/json; charset=utf-8", hashes.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] icon = Files.readAllBytes(dataDir.resolve("game_icon.png"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (JsonElement slot : slots) {
                String name = slot.getAsJsonObject().get("iconName").getAsString();
                if (one && !file.startsWith(name + "@")) continue;
                for (String size : new String[]{"small", "hero"}) {
                    if (one && !file.contains("@" + size + "@")) continue;
                    out.putNextEntry(new ZipEntry(name + "@" + size + ".png"));
                    out.write(icon);
                    out.closeEntry();
                }
            }
            for (String key : jackpotIcons()) {
                if (one && !file.startsWith(key + "@")) continue;
                for (String entry : new String[]{key + "@hero.png", key + "@hero@thumbnail.png"}) {
                    out.putNextEntry(new ZipEntry(entry));
                    out.write(icon);
                    out.closeEntry();
                }
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    /**
     * The layers of each linked jackpot's group icon, "$<name>$<layer>" (hero size and its thumbnail), for the
     * jackpot names of the games tagged linkedjackpot_<name> in data/games.json.
     */
    private java.util.Set<String> jackpotIcons() throws IOException {
        java.util.Set<String> keys = new java.util.TreeSet<>();
        for (JsonElement game : JsonParser.parseString(Files.readString(dataDir.resolve("games.json"))).getAsJsonArray()) {
            for (JsonElement tag : game.getAsJsonObject().getAsJsonArray("Tags")) {
                String t = tag.getAsJsonObject().get("Type").getAsString();
                if (!t.startsWith("linkedjackpot_")) continue;
                for (String layer : new String[]{"title", "icon_connector", "icon_top_connector", "icon_frame", "icon_frame_overlay_bottom", "icon_frame_overlay_top"}) {
                    keys.add("$" + t.substring("linkedjackpot_".length()) + "$" + layer);
                }
            }
        }
        return keys;
    }

    /** The KB of sounds a slot's package carries ("soundsKB" in data/lobby-slots.json; none when absent). */
    private int soundsKB(String path) throws IOException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        for (JsonElement slot : JsonParser.parseString(Files.readString(dataDir.resolve("lobby-slots.json"))).getAsJsonObject().getAsJsonArray("Slots")) {
            JsonObject o = slot.getAsJsonObject();
            if (file.startsWith(o.get("shortID").getAsString() + "_") && o.has("soundsKB")) return o.get("soundsKB").getAsInt();
        }
        return 0;
    }

    private static byte[] zip(byte[] page, int soundsKB) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("game.html"));
            out.write(page);
            out.closeEntry();
            if (soundsKB > 0) {
                // The game's sounds: noise that does not shrink in the zip, so the package is as big as the slot says.
                byte[] sound = new byte[soundsKB * 1024];
                new java.util.Random(soundsKB).nextBytes(sound);
                out.putNextEntry(new ZipEntry("sounds_mp3/reels.mp3"));
                out.write(sound);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
