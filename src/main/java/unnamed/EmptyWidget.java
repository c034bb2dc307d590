/*
 * Marker type for a widget that adds nothing to Widget.
 */
package unnamed;

public interface EmptyWidget extends Widget {
}
