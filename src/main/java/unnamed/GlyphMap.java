/*
 * Loads a JSON object that maps sheet names to objects of glyph keys, each holding an [x, y, w, h]
 * array. The constructor stores a rect per character. bindSheets later maps each sheet's
 * characters to that sheet's renderer image index. getIndex returns -1 for every character until
 * bindSheets runs, and if the lookup returns null all maps stay empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class GlyphMap {

    /**
     * Sheet names in the key order of the parsed table, which bindSheets walks.
     */
    private ArrayList<String> glyphNames;
    private HashMap<String, Set> sheetGlyphs;
    /**
     * Keyed by the first character of each glyph key, so a later duplicate overwrites an earlier
     * one.
     */
    private HashMap<Character, FloatRect> glyphRects;
    private HashMap<Character, Integer> glyphIndices;

    public GlyphMap( StringLookup stringLookup, String mapName ) {

        glyphNames = new ArrayList<String>();
        sheetGlyphs = new HashMap<>();
        glyphRects = new HashMap<>();
        glyphIndices = new HashMap<>();

        String json = stringLookup.lookup(mapName);
        if (json != null) {
            // This cast is outside loadGlyphs' handler. A non-object top level throws
            // ClassCastException straight out of the constructor.
            Hashtable table = (Hashtable) JsonCodec.fromJson(json);
            loadGlyphs(table);
        }
    }

    private void loadGlyphs(Hashtable table) {
        try {
            glyphNames = new ArrayList<String>( table.keySet() );

            for( String name : glyphNames ) {
                Hashtable h = (Hashtable)table.get( name );
                Set set = h.keySet();
                sheetGlyphs.put( name, set );
                // Non-string glyph keys are skipped without error.
                for( Object o : set ) {
                    if( o instanceof String ) {
                        String s = (String)o;
                        Vector v = (Vector)h.get( s );
                        if( v.size() == 4 ) {
                            // These casts require the parser to have produced Double values. Any
                            // other type lands in the ClassCastException handler, which rethrows.
                            double x = (double)v.get(0);
                            double y = (double)v.get(1);
                            double w = (double)v.get(2);
                            double d = (double)v.get(3);
                            // Only the key's first character is used, so "ab" is stored as 'a'.
                            // The doubles are narrowed to floats.
                            glyphRects.put( s.charAt(0), new FloatRect( (float)x, (float)y, (float)w, (float)d ) );
                        }
                        else {
                            // This is thrown out of the constructor, like a wrongly typed entry.
                            throw new IllegalArgumentException( "illegal rect specifier found. needs to be an array of four doubles" );
                        }
                    }
                }
            }
        }
        catch( ClassCastException e ) {
            // A wrongly typed sheet or glyph entry is reported like a wrong rect size, rather
            // than leaving a half loaded map.
            throw new IllegalArgumentException( "illegal glyph entry found. sheets need to be objects of four-double arrays", e );
        }
    }

    /**
     * Returns false at the first sheet whose size is null. Characters of earlier sheets, and of
     * that sheet itself, are already mapped, while later sheets are not.
     */
    public boolean bindSheets( Renderer r ) {

        for( String s : glyphNames ) {
            int index = r.getImageIndex( s );
            Set set = sheetGlyphs.get( s );
            for( Object o : set ) {
                if( o instanceof  String ) {
                    glyphIndices.put( ((String)o).charAt(0), index );
                }
            }
            // Checked after mapping, so the failing sheet's characters still carry its index.
            if( r.getSize(index) == null ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns -1 for unmapped characters, which BitmapText then skips.
     */
    public int  getIndex( char c ) {
        if( !glyphIndices.containsKey( c ) ) {
            return -1;
        }
        return glyphIndices.get(c);
    }

    /**
     * Null for characters without a loaded rect.
     */
    public FloatRect getRect( char c ) {
        return glyphRects.get( c );
    }
}
