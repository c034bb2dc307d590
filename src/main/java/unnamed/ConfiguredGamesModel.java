/*
 * Declares the persisted "ConfiguredGames" data model, whose only registered entry is a Hashtable
 * stored under the "games" key.
 */
package unnamed;

import java.util.Hashtable;

public class ConfiguredGamesModel extends DataModel {

    public static final String MODEL_KEY = "ConfiguredGames";
    public static final String GAMES = "games";

    public ConfiguredGamesModel(StateStorage stateStorage) {
        super(MODEL_KEY, stateStorage);
        add(GAMES, Hashtable.class);
    }

}
