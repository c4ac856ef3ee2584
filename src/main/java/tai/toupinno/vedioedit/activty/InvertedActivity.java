/*
 * Shows a looping preview of the chosen video and, on request, reverses its picture, its sound or
 * both with ffmpeg, writing a new file to the app's save directory. The source path arrives as the
 * "videoPath" extra. init plays the preview when the path check passes. doProcess builds the
 * command from two checkboxes and hands the output path to the shared processing callback. onPause
 * and onResume share savedPosition, so the preview resumes where it stopped.
 */
package tai.toupinno.vedioedit.activty;

import Jni.FFmpegCmd;
import Jni.VideoUitls;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaUtils;

import java.io.File;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.io.FilesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.ViewIds;

public final class InvertedActivity extends ProcessActivity {
    /**
     * Preview position in milliseconds captured in onPause. It stays 0 until the first pause, so
     * the first resume seeks to the start.
     */
    private int savedPosition;

    public static final Companion Companion = new Companion(null);
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Starts this activity with the given path stored under the key "videoPath", the key the
         * path is read back from.
         */
        public final void launch(Context context, String path) {
            AnkoInternals.internalStartActivity(context, InvertedActivity.class, new Pair[]{TuplesKt.to("videoPath", path)});
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fun_inverted;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topbar = (QMUITopBarLayout) findViewById(ViewIds.topBar);
        initTopBar(topbar);
        ((QMUITopBarLayout) findViewById(ViewIds.topBar)).setTitle("视频倒放");
        // The preview and both banners are set up only when the path check passes; otherwise the
        // screen stays empty.
        if (checkVideoPath()) {
            playLooped((VideoView) findViewById(ViewIds.videoView), this.videoPath);
            showBannersIfDue((FrameLayout) findViewById(ViewIds.firstBannerContainer),
                    (FrameLayout) findViewById(ViewIds.secondBannerContainer));
        }
    }

    @Override
    protected void doProcess() {
        // With neither box checked there is nothing to reverse, so the user gets a message and no
        // command runs.
        if (!((CheckBox) findViewById(ViewIds.audioReverse)).isChecked() && !((CheckBox) findViewById(ViewIds.videoReverse)).isChecked()) {
            Toast.makeText(this, "至少有一个视频或音频倒放！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Pausing the preview first keeps it from playing while the conversion runs.
        if (((VideoView) findViewById(ViewIds.videoView)).isPlaying()) {
            ((VideoView) findViewById(ViewIds.videoView)).pause();
        }
        showProgressDialog("");
        // The output name is unique per run, sits under the save directory and ends with a suffix
        // taken from the source file's name.
        String path = App.getContext().getSaveDir() + "/video_" + MediaUtils.getUniqueName() + "." + FilesKt.getExtension(new File(videoPath));
        // This default covers the case where both boxes are checked. The two checks below replace
        // it for the single-box cases, and the case with no box checked has already returned. For
        // example, with only the audio box checked the first replacement is skipped and the second
        // one applies.
        String[] cmd = {"ffmpeg", "-i", this.videoPath, "-vf", "reverse", "-af", "areverse", "-preset", "superfast", path};
        // video only: reverse the picture, keep the audio as is
        if (((CheckBox) findViewById(ViewIds.videoReverse)).isChecked() && !((CheckBox) findViewById(ViewIds.audioReverse)).isChecked()) {
            cmd = new String[]{"ffmpeg", "-i", this.videoPath, "-vf", "reverse", path};
        }
        // audio only: copy the video stream and reverse the audio
        if (!((CheckBox) findViewById(ViewIds.videoReverse)).isChecked() && ((CheckBox) findViewById(ViewIds.audioReverse)).isChecked()) {
            cmd = new String[]{"ffmpeg", "-i", this.videoPath, "-map", "0", "-c:v", "copy", "-af", "areverse", path};
        }
        // The arguments go as a list, so a path with spaces stays one argument.
        FFmpegCmd.exec(cmd, VideoUitls.getDuration(this.videoPath), createProcessCallback(path));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview only if it is not already playing, seeking first to the position
        // saved on pause.
        if (!((VideoView) findViewById(ViewIds.videoView)).isPlaying()) {
            ((VideoView) findViewById(ViewIds.videoView)).seekTo(this.savedPosition);
            ((VideoView) findViewById(ViewIds.videoView)).start();
        }
    }

    @Override
    protected void onPause() {
        // The position is saved only while playing, so pausing a stopped preview keeps the earlier
        // value.
        if (((VideoView) findViewById(ViewIds.videoView)).isPlaying()) {
            this.savedPosition = ((VideoView) findViewById(ViewIds.videoView)).getCurrentPosition();
            ((VideoView) findViewById(ViewIds.videoView)).pause();
        }
        super.onPause();
    }
}
