package unnamed;

import java.util.Hashtable;

import org.junit.Test;

/** Bitmap font maps: a wrongly typed entry in the font JSON is reported, not loaded in part. */
public class GlyphMapTest {

    private static StringLookup file(final String json) {
        return new StringLookup() {
            public String lookup(String input) { return json; }
            public String lookupInContext(String name) { return json; }
            public String lookup(String input, Hashtable values) { return json; }
        };
    }

    @Test(expected = IllegalArgumentException.class)
    public void aSheetThatIsNoObjectIsReported() {
        new GlyphMap(file("{\"font_orange\": 5}"), "fontspec_orange.json");
    }
}
