// Stand-in for the EpMedia video editor library (not served): media info read with Debian's ffprobe.
package Jni;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUitls {
    private static final Pattern TIME = Pattern.compile("time=(-?\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /** Reads ffmpeg's output to its end line by line (progress lines end in '\r'), passing on each one. */
    public static void readLines(InputStream in, Consumer<String> onLine) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = r.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() > 0) onLine.accept(line.toString());
                line.setLength(0);
            }
        }
    }

    /** The position an ffmpeg progress line reports ("time=00:00:01.50") in microseconds, -1 if none. */
    public static long progressTimeUs(String line) {
        Matcher m = TIME.matcher(line);
        if (!m.find()) return -1;
        return Math.max(0, (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1_000_000));
    }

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
