// Stand-in for the RxFFmpeg library (not served): runs a command with Debian's ffmpeg program on
// Schedulers.io() and delivers progress/finish/error on the Android main thread.
package io.microshow.rxffmpeg;

import Jni.VideoUitls;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.reactivestreams.Subscriber;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final int TAIL_LINES = 10;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** command[0] is "ffmpeg". Cancelling the subscription kills the process. */
    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        Flowable<RxFFmpegProgress> source = Flowable.<RxFFmpegProgress>create(e -> run(command, e), BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(r -> new Handler(Looper.getMainLooper()).post(r)));
        return new Flowable<RxFFmpegProgress>() {
            @Override
            protected void subscribeActual(Subscriber<? super RxFFmpegProgress> s) {
                if (s instanceof RxFFmpegSubscriber) {
                    source.doOnCancel(((RxFFmpegSubscriber) s)::cancelled).subscribe(s);
                } else {
                    source.subscribe(s);
                }
            }
        };
    }

    /** Runs the command to its end on the calling thread, emitting progress, then completion or an error. */
    static void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) {
        ArrayDeque<String> tail = new ArrayDeque<>();
        try {
            List<String> args = new ArrayList<>(Arrays.asList(command));
            args.add(1, "-nostdin");
            int in = args.indexOf("-i");
            long durationUs = in >= 0 && in + 1 < args.size() ? VideoUitls.getDuration(args.get(in + 1)) : 0;

            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            emitter.setCancellable(p::destroyForcibly);
            VideoUitls.readLines(p.getInputStream(), line -> {
                if (tail.size() == TAIL_LINES) tail.removeFirst();
                tail.addLast(line);
                long us = VideoUitls.progressTimeUs(line);
                if (us >= 0) {
                    int percent = durationUs > 0 ? (int) Math.min(100, us * 100 / durationUs) : 0;
                    emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_PROGRESS, percent, us));
                }
            });
            int code = p.waitFor();
            if (code == 0) {
                emitter.onComplete();
            } else {
                emitter.tryOnError(new RuntimeException("ffmpeg exited with " + code + ":\n" + String.join("\n", tail)));
            }
        } catch (Exception e) {
            // Also reached when a cancel kills the process; tryOnError then drops the error.
            emitter.tryOnError(new RuntimeException(e.getMessage() + "\n" + String.join("\n", tail), e));
        }
    }
}
