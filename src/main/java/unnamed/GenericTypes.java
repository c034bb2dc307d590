package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the type argument a factory object gives its generic superclass.
 */
public class GenericTypes {

    /**
     * For new ResponseFactory&lt;Hashtable&gt;() {...} this is Hashtable. Null for a null object or
     * one whose class has no type argument.
     */
    public static Type resolveType(Object factory) {
        if (factory == null) return null;
        Type type = factory.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return null;
    }
}
