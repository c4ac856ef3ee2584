// Stand-in for EpMedia's FFmpegCmd (not served): runs Debian's ffmpeg program with an argument list
// on a worker thread; the listener is called from that thread.
package Jni;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegCmd {

    /** Runs ffmpeg with cmds, one argument each ("ffmpeg" first or not); duration is the input's length in microseconds (0 = unknown). */
    public static void exec(String[] cmds, long duration, OnEditorListener listener) {
        new Thread(() -> {
            List<String> given = new ArrayList<>(Arrays.asList(cmds));
            if (!given.isEmpty() && given.get(0).equals("ffmpeg")) given.remove(0);
            List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
            if (!given.contains("-y")) args.add("-y");
            args.addAll(given);
            long durationUs = duration;
            int in = given.indexOf("-i");
            if (durationUs <= 0 && in >= 0 && in + 1 < given.size()) {
                durationUs = VideoUitls.getDuration(given.get(in + 1));
            }
            EpEditor.run(args, given.get(given.size() - 1), durationUs, listener);
        }, "EpEditor").start();
    }
}
