// Stand-in for the RxFFmpeg library (not served): subscriber turning an ffmpeg run into simple callbacks.
package io.microshow.rxffmpeg;

import io.reactivex.rxjava3.subscribers.DisposableSubscriber;

public abstract class RxFFmpegSubscriber extends DisposableSubscriber<RxFFmpegProgress> {
    private volatile boolean done;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(RxFFmpegProgress p) {
        onProgress(p.progress, p.progressTime);
    }

    @Override
    public void onComplete() {
        done = true;
        onFinish();
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        onError(t.getMessage());
    }

    /** Called by RxFFmpegInvoke's Flowable when this subscriber is disposed (DisposableSubscriber.dispose() is final). */
    void cancelled() {
        if (done) return;
        done = true;
        onCancel();
    }
}
