package tai.toupinno.vedioedit.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * Passes an ffmpeg run's outcome to a Callback while the activity that started it is alive.
 */
public class ConvertSubscriber extends RxFFmpegSubscriber {
    private final WeakReference<Activity> activityRef;
    private Callback callback;

    public interface Callback {
        /** outputPath is empty: the run reports no path, the caller knows the file it asked for. */
        void onSuccess(String outputPath);

        void onProgress(int progress);

        void cancel();

        void onFail(String errorMessage, String hint);
    }

    public ConvertSubscriber(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private boolean alive() {
        Activity activity = activityRef.get();
        return callback != null && activity != null && !activity.isFinishing();
    }

    @Override
    public void onFinish() {
        if (alive()) callback.onSuccess("");
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        if (alive()) callback.onProgress(progress);
    }

    @Override
    public void onCancel() {
        if (alive()) callback.cancel();
    }

    @Override
    public void onError(String message) {
        if (alive()) callback.onFail(message, "");
    }
}
