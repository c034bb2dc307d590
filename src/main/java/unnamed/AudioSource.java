/*
 * Base for a playable sound that wraps an arbitrary source object and carries a name, an index and
 * optional size info.
 */
package unnamed;

public abstract class AudioSource extends TimedEvent {
    public static boolean enabled;
    public static int count;
    public int index;
    public String name;
    protected AudioFormats.AudioFileInfo info;
    protected final Object source;

    public AudioSource(Object source) {
        this.source = source;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setInfo(AudioFormats.AudioFileInfo info) {
        this.info = info;
    }

    @Override
    public boolean equals(Object object) {
        // Objects that are not AudioSource instances are never equal; otherwise the comparison is
        // left to TimedEvent.equals.
        if (object instanceof AudioSource) {
            return super.equals(object);
        }
        return false;
    }
}
