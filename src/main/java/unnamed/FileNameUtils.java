/*
 * Swaps a file's extension and returns the new path only if that file exists, otherwise null.
 */
package unnamed;

public class FileNameUtils {
    public static String replaceExtension(String filename, String newExtension) {
        int index = filename.lastIndexOf(46);
        // A name with no separator, or with its last one at position 0, yields null.
        if (index > 0) {
            String result = filename.substring(0, index) + newExtension;
            if (FileFactory.exists(result)) {
                return result;
            }
        }
        return null;
    }
}
