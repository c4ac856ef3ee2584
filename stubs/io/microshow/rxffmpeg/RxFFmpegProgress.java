// Stand-in for the RxFFmpeg library (not served): one progress report of a running ffmpeg command.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_FINISH = 2;
    public static final int STATE_CANCEL = 3;

    public int state;
    /** Percent done, 0..100 (0 while the input's duration is unknown). */
    public int progress;
    /** Media time processed so far, in microseconds. */
    public long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
