/*
 * File helpers for the screenshot and device screens.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.brivelia.wifianalyze.utils.Util;

/**
 * Static helpers only: making a folder, filtering picture files and reading a text file into
 * lines.
 */
public class FileUtil {

    /**
     * Makes the folder and its parents when missing.
     */
    public static void createDirectory(Context context, String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Accepts the picture files (png, jpg, jpeg) of a folder.
     */
    public static FileFilter imageFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Lowercased with Locale.US so that "SHOT.PNG" also matches. isFile leaves out a
                // folder whose name ends in a picture suffix.
                String name = file.getName().toLowerCase(Locale.US);
                return file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"));
            }
        };
    }

    /**
     * The lines of a text file such as /proc/cpuinfo; none when it cannot be read.
     */
    public static List<String> readLines(String path) {
        // Lines read before an IOException are still returned. A file that fails midway therefore
        // gives a partial list, not an empty one.
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // A missing file (no cpufreq, no device tree) gives no lines.
        } finally {
            // Runs on every path, including when the FileReader constructor fails and reader is
            // still null.
            Util.closeIO(reader);
        }
        return lines;
    }
}
