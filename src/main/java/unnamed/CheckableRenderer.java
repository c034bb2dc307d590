/*
 * Text sink that can also mark items checked and report check changes.
 */
package unnamed;

public interface CheckableRenderer extends TextSink {
    void setChecked(int index, boolean checked);

    void setOnCheckedListener(CheckedListener listener);
}
