/*
 * Holds a global flag and a record carrying an audio file's size.
 */
package unnamed;

public class AudioFormats {
    public static boolean enabled;

    public static class AudioFileInfo {
        public int size;
    }
}
