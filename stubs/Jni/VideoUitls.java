// Stand-in for the EpMedia video editor library (not served): media info read with Debian's ffprobe.
package Jni;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class VideoUitls {
    /** The media's duration in microseconds, 0 if unknown. Blocks while ffprobe runs. */
    public static long getDuration(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).redirectErrorStream(true).start();
            String line;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                line = r.readLine();
            }
            if (p.waitFor() != 0 || line == null) return 0;
            return (long) (Double.parseDouble(line.trim()) * 1_000_000);
        } catch (Exception e) { // not found, unreadable or "N/A"
            return 0;
        }
    }
}
