/*
 * Visibility sink that also accepts label text through setLabel.
 */
package unnamed;

public interface LabelSink extends VisibilitySink {
    void setLabel(int x, String text);
}
