package unnamed;

import java.util.HashMap;
import java.util.Map;

public class PlayerParams {
    public PlayerParams() {
    }

    /**
     * Builds a new mutable map with only the playerId entry, which holds null if null is passed.
     */
    public static Map<String, String> playerParams(String playerId) {
        Map<String, String> params = new HashMap<>();
        params.put("playerId", playerId);
        return params;
    }
}
