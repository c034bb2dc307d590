/*
 * Holds two boolean settings per int key, written by setFlag and setDefault and read by isEnabled
 * and isVisible.
 */
package unnamed;

public interface BooleanFlagStore
{
        void setFlag(int k, boolean enabled);
    
        void setDefault(int k, boolean b);

        boolean isVisible(int field);

        boolean isEnabled(int field);

        /** Callers' names: setVisible is setDefault, setEnabled is setFlag. */
        default void setVisible(int k, boolean visible) { setDefault(k, visible); }

        default void setEnabled(int k, boolean enabled) { setFlag(k, enabled); }
}
