/*
 * Writes each zip entry under outdir, creating directories as needed and rejecting entries whose
 * canonical path falls outside outdir. extractStream returns true when it finishes; problems
 * surface as IOException or IllegalArgumentException.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

  private static String TAG = "UNZIPPER";

  public static boolean extract(String filepath, String outdir) throws IOException {
    InputStream stream = new FileInputStream(filepath);
    return extractStream(stream, outdir);
  }

  public static boolean extractStream(InputStream input, String outdir) throws IOException {
    ZipInputStream inStream = new ZipInputStream(input);
    FileOutputStream outStream;
    byte[] buffer = new byte[1024];
    int count;

    ZipEntry zipEntry;
    try {
      while ((zipEntry = inStream.getNextEntry()) != null) {
        // Checked before anything is written, so an entry such as "../x" throws IOException and
        // stops the whole extraction.
        File entryFile = resolveEntry(outdir, zipEntry.getName());
        if (zipEntry.isDirectory()) {
          createDirectory(outdir, zipEntry.getName());
        } else {
          createParentDirectory(outdir, zipEntry.getName());
          outStream = new FileOutputStream(entryFile);
          try {
            while ((count = inStream.read(buffer, 0, buffer.length)) != -1) {
              outStream.write(buffer, 0, count);
            }
            inStream.closeEntry();
          } finally {
            outStream.close();
          }
        }
      }
    } finally {
      // Closing the ZipInputStream also closes the underlying file stream.
      inStream.close();
    }
    return true;
  }

  private static File resolveEntry(String outdir, String name) throws IOException {
    File target = new File(outdir, name);
    // A trailing separator on the prefix keeps a sibling such as "/data/out2" from matching the
    // base "/data/out".
    String base = new File(outdir, ".").getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    if (!targetPath.equals(base) && !targetPath.startsWith(prefix)) {
      Log.e(TAG, "ERROR> zip entry outside of target directory: " + name);
      throw new IOException("zip entry outside of target directory: " + name);
    }
    return target;
  }

  private static void createDirectory(String parentdir, String dirname) {
    File dir = new File(parentdir, dirname);
    // An existing regular file at a directory entry's path throws IllegalArgumentException.
    if (dir.isFile()) {
      Log.e(TAG, "ERROR> trying to create a folder with the same path as an existing file");
      throw new IllegalArgumentException("trying to create a folder with the same path as an existing file");
    }
    if (!dir.isDirectory()) {
      dir.mkdirs();
    }
  }

  private static void createParentDirectory(String parentdir, String dirname) {
    File file = new File(parentdir, dirname);
    if (!file.getParentFile().isDirectory()) {
      file.getParentFile().mkdirs();
    }
  }

}
