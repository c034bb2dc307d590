/*
 * Implements FileAccess on top of StorageManager, resolving most relative paths against its
 * storage directory. Writes create missing parent directories and overwrite the file with the
 * string's bytes. Reads return the file's text, sizes add up file lengths recursively, and
 * listings return full paths. Write and read failures come back as false or null rather than as
 * exceptions.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileManager implements FileAccess {

    @Override
    public boolean exists3(String path) {
        if (path != null)
            return new File(StorageManager.getStorageDir(), path).exists();
        else
            return false;
    }

    @Override
    public boolean existsAbsolute(String path) {
        if (path != null)
            return StorageManager.delete2(path);
        else
            return false;
    }

    @Override
    public boolean isPathValid(String path) {
        if (path != null)
            return StorageManager.deleteRecursive(path);
        else
            return false;
    }

    @Override
    public boolean writeFile(String path, String data) {
        if (path == null || path.length() == 0) {
            return false;
        }

        // Splits on the platform separator: for a/b/c.txt, the directory a/b is created under the
        // storage directory when absent.
        int last = path.lastIndexOf(File.separator);

        if (last != -1) {
            String dir = path.substring(0, last);

            if (!exists3(dir)) {
                new File(StorageManager.getStorageDir(), dir).mkdirs();
            }
        }

        final File file = new File(StorageManager.getStorageDir(), path);

        try {
            // createNewFile leaves an existing file in place and returns false, which is ignored
            // here; the stream below then truncates and rewrites the file.
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }

        // With null data the file is only created, or kept as it was, and the call still returns
        // true.
        if (data != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // getBytes uses the platform default charset.
                    fos.write(data.getBytes());
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String readFile(String path) {
        String result = null;

        if (path != null) {
            final File file = StorageManager.findFile(path);

            if (exists3(path)) {
                StringBuffer fileData = new StringBuffer("");
                String line;

                try {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);

                        // readLine strips line terminators, so the returned text joins all lines
                        // with no separators.
                        while ((line = bufferedReader.readLine()) != null) {
                            fileData.append(line);
                        }

                        isr.close();
                        result = fileData.toString();
                    } finally {
                        fis.close();
                    }
                } catch (Exception e) {
                    // Any read failure yields null, the same as a missing file.
                    return null;
                }

            }
        }

        return result;
    }

    @Override
    public boolean isFile2(String path) {
        if (path != null)
            return new File(StorageManager.getStorageDir(), path).isFile();
        else
            return false;
    }

    @Override
    public String[] listFiles2(String dir) {
        String path = StorageManager.getStorageDir().getPath();

        if (dir == null) {
            dir = path;
        }

        // A dir that differs from the storage path is appended to it, so dir saves lists the
        // storage path plus a separator plus saves. A null or equal dir lists the storage root.
        if (!path.equalsIgnoreCase(dir)) {
            dir = path + File.separator + dir;
        }

        // listFiles returns null when the path is not a readable directory, and this method then
        // returns null too.
        final File[] content = new File(dir).listFiles();

        if (content != null) {
            String[] result = new String[content.length];

            for (int f = 0; f < content.length; f++) {
                result[f] = content[f].getPath();
            }

            return result;
        } else {
            return null;
        }
    }

    @Override
    public long getTotalSize(String path) {
        long result = 0;

        if (path != null) {
            File file = new File(StorageManager.getStorageDir(), path);

            // A directory's size is the sum of its entries, found recursively through computeSize.
            // A file contributes its length, and a missing path gives 0.
            if (file.isDirectory()) {
                File[] list = file.listFiles();

                for (File entry : list) {
                    result += computeSize(entry);
                }
            } else {
                result += file.length();
            }
        }

        return result;
    }

    private long computeSize(File file) {
        long result = 0;

        if (file != null) {
            if (file.isDirectory()) {
                File[] list = file.listFiles();

                for (File entry : list) {
                    result += computeSize(entry);
                }
            } else {
                result += file.length();
            }
        }

        return result;
    }
}
