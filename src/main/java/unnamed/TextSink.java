/*
 * Visibility sink that also accepts text through setText.
 */
package unnamed;

public interface TextSink extends VisibilitySink {
    void setText(int x, String text);
}
