// Part of the stand-in server for the app's backends: the theme host of the dynamic themes (the settings' theme_base_url),
// which can't be had. /themes/<theme>/<platform>/<archive>.zip is built on request: theme_config.zip holds the theme's
// theme_config.json, any other archive (the drawables of one density, e.g. drawable-xhdpi.zip) the theme's images
// (data/game_icon.png under the names of data/themes.json). A theme that data/themes.json does not list is not there.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ThemeFiles implements HttpHandler {
    private final Path dataDir;
    private final Data data;

    public ThemeFiles(String dataDir, Data data) {
        this.dataDir = Path.of(dataDir);
        this.data = data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getPath().substring("/themes/".length()).split("/");
        JsonObject themes = data.object("themes");
        String file = seg[seg.length - 1];
        if (seg.length < 2 || !themes.has(seg[0]) || !file.endsWith(".zip")) {
            GamePackages.send(ex, 404, "application/zip", new byte[0]);
            return;
        }
        JsonObject theme = themes.getAsJsonObject(seg[0]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            if (file.equals("theme_config.zip")) {
                out.putNextEntry(new ZipEntry("theme_config.json"));
                out.write(theme.get("config").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] image = Files.readAllBytes(dataDir.resolve("game_icon.png"));
                for (JsonElement name : theme.getAsJsonArray("images")) {
                    out.putNextEntry(new ZipEntry(name.getAsString()));
                    out.write(image);
                }
            }
        }
        GamePackages.send(ex, 200, "application/zip", bytes.toByteArray());
    }
}
