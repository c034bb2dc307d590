/*
 * Text sink that also accepts a ClickHandler for item clicks and long clicks.
 */
package unnamed;

public interface ClickableRenderer extends TextSink {
    void setOnClickHandler(ClickHandler listener);
}
