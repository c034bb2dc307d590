/*
 * Loads the list of custom fonts from the theme configuration. The constructor registers a
 * deserializer builder for the fonts key, which turns a Vector of Hashtable entries into a
 * FontSpec array. Each entry must have both name and path, or an IllegalArgumentException is
 * thrown. getFonts returns null when nothing has been loaded.
 */
package unnamed;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class ThemeConfigModel extends DataModel {
    public static final String MODEL_KEY = "ThemeConfig";

    public static final String CUSTOM_FONTS = "fonts";

    public static class FontSpec {
        public String name;
        public String path;
        public String baseName;
    }

    public ThemeConfigModel(StateStorage storage) {
        super(MODEL_KEY, storage);
        add(CUSTOM_FONTS, FontSpec[].class);

        DefaultDeserializer deserializer = new DefaultDeserializer();
        deserializer.addBuilder(CUSTOM_FONTS, new ModelBuilder() {
            @Override
            public Object build(Object input) {
                // Input that is not a Vector yields null.
                if (input instanceof Vector) {
                    Vector v = (Vector)input;
                    // The array has one slot per Vector element, and i advances only for Hashtable
                    // elements.
                    FontSpec[] fontSpecs = new FontSpec[v.size()];
                    int i = 0;
                    for (Object o : v) {
                        if (o instanceof Hashtable) {
                            ConfigReader r = new ConfigReader((Hashtable)o);
                            FontSpec s = new FontSpec();
                            s.name = r.getString("name", null);
                            s.path = r.getString("path", null);
                            if (s.name == null || s.path == null) {
                                throw new IllegalArgumentException("font specification in the theme_config.json is incomplete ( name AND path must be valid strings)");
                            }
                            // baseName is the file name up to its first dot, so
                            // "fonts/Title.Bold.ttf" gives "Title".
                            String name = new File(s.path).getName();
                            s.baseName = name.substring(0, name.indexOf("."));
                            fontSpecs[i] = s;
                            i++;
                        }
                    }
                    return fontSpecs;
                } else {
                    return null;
                }
            }
        });
        setDeserializer(deserializer);
    }

    public FontSpec[] getFonts() {
        return get(CUSTOM_FONTS, null);
    }
}
