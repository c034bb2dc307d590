/*
 * Path-based file operations on strings: existence checks, writing and reading text, listing, and
 * total size; FileManager implements them over StorageManager.
 */
package unnamed;

public interface FileAccess {
    public boolean exists3(String path);
    public boolean existsAbsolute(String path);
    public boolean isPathValid(String path);
    public boolean writeFile(String path, String data);
    public String readFile(String path);
    public boolean isFile2(String path);
    public String[] listFiles2(String path);
    public long getTotalSize(String path);
}
