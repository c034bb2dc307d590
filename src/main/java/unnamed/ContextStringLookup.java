/*
 * Resolves text by resource name through a weakly held Android Context and fills [key]
 * placeholders via PlaceholderReplacer. Text read by file identifier goes through FileFactory
 * instead.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class ContextStringLookup implements StringLookup {
    /**
     * Weak, so holding this lookup does not keep the Context alive. Once the Context is collected,
     * name lookups return the COULDN'T LOOKUP text.
     */
    private WeakReference<Context> contextRef;

    public ContextStringLookup(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public String lookup(String identifier) {
        return FileFactory.readText(identifier);
    }

    @Override
    public String lookupInContext(String name) {
        Context context = contextRef.get();

        // Null values means no placeholders are replaced.
        return lookupWithContext(name, null, context);
    }

    @Override
    public String lookup(String input, Hashtable values) {
        Context context = contextRef.get();

        return lookupWithContext(input, values, context);
    }

    private static String lookupWithContext(String name, Hashtable values, Context context) {
        if (context != null) {
            String structure = ResourceStringHelper.getStringByName(context, name);

            return PlaceholderReplacer.replacePlaceholders(structure, values, name);
        }

        return "COULDN'T LOOKUP (context == null): " + name;
    }
}
