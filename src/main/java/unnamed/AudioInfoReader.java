/*
 * Finds a sidecar file with the .audio extension beside an audio file and reads the file size from
 * its first non-blank line. readAudioInfo swaps the extension, and replaceExtension yields null
 * when that file does not exist. parseAudioInfo also returns null when the file cannot be opened,
 * has no content or hits a read error.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AudioInfoReader {
    public static AudioFormats.AudioFileInfo readAudioInfo(String filename) {
        return parseAudioInfo(FileNameUtils.replaceExtension(filename, ".audio"));
    }

    private static AudioFormats.AudioFileInfo parseAudioInfo(String filename) {
        if (filename != null) {
            InputStream in;
            try {
                in = FileFactory.open2(filename, false);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
            while (true) {
                try {
                    String line = reader.readLine();
                    if (line == null) {
                        return null;
                    }
                    line = line.trim();
                    // Blank lines are skipped and the first non-blank one decides the result, e.g.
                    // '  4096 ' trims to '4096' and gives size 4096.
                    if (!line.equals("")) {
                        String[] words = line.split("\\s");
                        // The split is on single whitespace characters, so '12 34' and '12  34'
                        // both fail here. A non-numeric single token instead makes Integer.valueOf
                        // throw NumberFormatException, which is not caught.
                        if (words.length != 1) {
                            throw new IllegalArgumentException("Illegal file size format");
                        }
                        AudioFormats.AudioFileInfo fi = new AudioFormats.AudioFileInfo();
                        fi.size = Integer.valueOf(words[0]).intValue();
                        return fi;
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return null;
                }
            }
            } finally {
                try {
                    reader.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } else {
            return null;
        }
    }
}
