/*
 * Receives animation steps and per-id visibility states from builders.
 */
package unnamed;

public interface AnimationSink {
    void addEntry( AnimationStep step );
    void setState( VisibilityState visibilityState, int id );
}
