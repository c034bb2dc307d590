// Part of the stand-in server for the app's backends: the game packages of the asset hosts, which can't be had.
// The asset host's index.json lists the slots (data/lobby-slots.json); each slot's package
// <shortID>_<version>.zip is built on request and holds the stand-in game page data/lobby-game/game.html,
// whose script calls the app's game bridges as a game does. The page is also served as is.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
        if (path.endsWith("/index.json") && path.startsWith("/assets/")) {
            send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(dataDir.resolve("lobby-slots.json")));
        } else if (path.endsWith(".zip")) {
            send(ex, 200, "application/zip", zip(Files.readAllBytes(page)));
        } else if (path.endsWith("/game.html")) {
            send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(page));
        } else {
            fallback.handle(ex);
        }
    }

    private static byte[] zip(byte[] page) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("game.html"));
            out.write(page);
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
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
