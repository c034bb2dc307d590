// Part of the stand-in server for the app's backends: the data files beside it.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Reads data/&lt;name&gt;.json afresh on each call, so the files may be edited while it runs. */
public class Data {
    private final Path dir;

    public Data(String dir) {
        this.dir = Path.of(dir);
    }

    public JsonElement get(String name) {
        try {
            return JsonParser.parseString(Files.readString(dir.resolve(name + ".json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public JsonObject object(String name) {
        return get(name).getAsJsonObject();
    }
}
