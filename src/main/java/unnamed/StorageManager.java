/*
 * Picks one app storage directory when constructed and offers static helpers that resolve relative
 * paths against it for opening, searching, deleting and measuring free space. The constructor
 * stores itself in a static field, so the newest instance's directory serves every static method,
 * and calling them before any instance exists throws NullPointerException. External app storage is
 * preferred when it is mounted writable, internal app storage is used otherwise, and a .nomedia
 * marker is attempted in the chosen directory.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageManager {
    private File storageDir;

    private static StorageManager instance;

    public StorageManager(Context context) {
        instance = this;
        instance.selectStorage(context);
    }

    public void selectStorage(Context context) {
        Boolean externalStorageAvailable;
        Boolean externalStorageReadOnly;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalStorageAvailable = true;
            externalStorageReadOnly = false;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalStorageAvailable = true;
            externalStorageReadOnly = true;
        } else {
            externalStorageAvailable = false;
            externalStorageReadOnly = false;
        }

        // A read-only mount counts as unusable, the same as not mounted.
        if (externalStorageAvailable && !externalStorageReadOnly) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                // getExternalFilesDir can return null when storage is unavailable. The path is
                // then built by hand below.
                storageDir = context.getExternalFilesDir(null);
            }

            if (storageDir == null) {
                // Use the "old" method
                storageDir = Environment.getExternalStorageDirectory();
                // Builds <external root>/Android/data/<package>/files, the same layout
                // getExternalFilesDir uses.
                storageDir = new File(new File(new File(storageDir, "Android/data"), context.getPackageName()), "files");

                // If the directory cannot be created, selection stops with storageDir set to that
                // path and no .nomedia file is made.
                if (!ensureDirectory(storageDir)) return;

                if (!storageDir.toString().endsWith("/")) {
                    storageDir = new File(storageDir, "/");
                }
            }
        } else {
            // Fall back to internal storage
            LogFacade.info("ERROR> SD CARD STATE: " + state);
            // MODE_PRIVATE keeps the directory private to this app, and getDir creates it if it is
            // missing.
            storageDir = context.getDir("files", Context.MODE_PRIVATE);
        }

        ensureNoMedia(storageDir);
    }

    /**
     * A .nomedia file tells the media scanner to skip the directory, which keeps app files out of
     * galleries. An existing marker is left alone, because createNewFile just returns false for
     * it.
     */
    public void ensureNoMedia(File dir) {
        if (dir == null) {
            return;
        }

        if (dir.isFile()) {
            // in case we mistook a file to ensure no media
            dir = dir.getParentFile();

            if (dir == null) {
                // give up if we can't find the parent
                return;
            }
        }

        File nomedia = new File(dir, ".nomedia");

        try {
            nomedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean ensureDirectory(File directory) {
        if (!directory.exists()) {
            return directory.mkdirs();
        }

        return true;
    }

    /**
     * Throws instead of returning null when no directory was chosen.
     */
    public static File getStorageDir() {
        if (instance.storageDir == null) {
            throw new RuntimeException("You must init the storage system by calling checkStorage");
        }
        return instance.storageDir;
    }

    /**
     * Returns null instead of a File when nothing, file or directory, exists at the path.
     */
    public static File findFile(String path) {
        File file = new File(instance.storageDir, path);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public static boolean exists2(String path) {
        return (new File(instance.storageDir, path)).exists();
    }

    /**
     * Throws FileNotFoundException, an IOException, when the file is missing. FileFactory relies
     * on this to move to its next fallback.
     */
    public static InputStream openInput(String path) throws IOException {
        File file = new File(instance.storageDir, path);
        return new FileInputStream(file);
    }

    public static FileInputStream openFileDescriptor(String path) throws IOException {
        File file = new File(instance.storageDir, path);
        return new FileInputStream(file);
    }

    public static boolean delete2(String path) {
        File file = new File(instance.storageDir, path);
        return file.delete();
    }

    public static String findPath(String filename) {
        return findRelativePath(instance.storageDir, filename);
    }

    /**
     * Checks dir/filename first, then searches each child of dir depth-first. When several
     * children contain a match, the last one listed wins. The result is relative to the storage
     * dir, so <storage>/a/b/x.png gives "a/b/x.png".
     */
    private static String findRelativePath(File dir, String filename) {
        String ret = null;
        File potential = new File(dir, filename);
        if (potential.exists()) {
            // The +1 skips the separator that follows the storage path.
            ret = potential.getPath().substring(instance.storageDir.getPath().length() + 1);
        } else {
            String children[] = dir.list();

            if (children != null) {
                for (String element : children) {
                    String result = findRelativeInDir(new File(dir, element), filename);
                    if (result != null) {
                        ret = result;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Unlike the top level, this returns the first match found in its depth-first walk.
     */
    private static String findRelativeInDir(File dir, String filename) {
        String ret = null;
        File potential = new File(dir, filename);
        if (potential.exists()) {
            ret = potential.getPath().substring(instance.storageDir.getPath().length() + 1);
        } else {
            File children[] = dir.listFiles();

            if (children != null) {
                for (File element : children) {
                    if (element.isDirectory()) {
                        String result = findRelativeInDir(element, filename);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Deletes the file or directory at a path relative to the storage dir, and a missing path
     * counts as success. Subdirectories are removed by recursion, but their result does not feed
     * success directly. A failure there still shows when the parent is not empty and cannot be
     * deleted.
     */
    public static boolean deleteRecursive(String path) {
        boolean success = true;
        File relativePath = new File(path);
        File absolutePath = new File(instance.storageDir, path);


        String[] children = absolutePath.list();

        if (children == null) {
            return !absolutePath.isFile() || absolutePath.delete();
        }

        for (String child : children) {
            // The relative child path is passed on because the recursive call resolves it against
            // storageDir again.
            File relativeChild = new File(relativePath, child);
            File absoluteChild = new File(absolutePath, child);
            if (absoluteChild.isDirectory()) {
                deleteRecursive(relativeChild.toString());
            } else {
                success &= absoluteChild.delete();
            }
        }
        // The non-short-circuit & still tries to delete the directory even when a child failed.
        return success & absolutePath.delete();
    }

    /**
     * Free space is available blocks times block size, with both cast to long first so the product
     * does not overflow int. Any failure, including an uninitialized storage dir, reports a fixed
     * 100,000,000 bytes.
     */
    public static long getAvailableBytes() {
        try {
            String storageDir = getStorageDir().toString();
            StatFs stat = new StatFs(storageDir);
            stat.restat(storageDir);
            return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch(Exception e) {
            return 100_000_000;
        }
    }
}
