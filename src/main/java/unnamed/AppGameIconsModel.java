/*
 * Registers one key holding a String array under the AppGameIcons scope, and installs a
 * deserializer whose builder turns a stored Vector into that array.
 */
package unnamed;

import java.util.Vector;

public class AppGameIconsModel extends DataModel {
    public static final String MODEL_KEY = "AppGameIcons";
    private static final String INCLUDED_GAMES = "games_included";

    public AppGameIconsModel(StateStorage dataStore) {
        super(MODEL_KEY, dataStore);

        add(INCLUDED_GAMES, String[].class);

        DefaultDeserializer d = new DefaultDeserializer();
        d.addBuilder(INCLUDED_GAMES, new StringListBuilder());

        setDeserializer(d);
    }

    static class StringListBuilder implements ModelBuilder {
        private StringListBuilder() {}

        @Override
        public Object build(Object input) {
            // Any input that is not a Vector, null included, yields null; a Vector is copied into
            // a new array sized exactly to its element count.
            if (input instanceof Vector) {
                Vector<String> vec = (Vector<String>)input;
                String[] o = new String[vec.size()];
                return vec.toArray(o);
            } else {
                return null;
            }
        }
    }
}
