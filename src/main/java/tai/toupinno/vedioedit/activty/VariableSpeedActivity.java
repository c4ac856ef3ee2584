/*
 * Previews a video and writes a speed-changed copy of it. init wires the top bar, the VideoView,
 * the play button and the speed seek bar, whose StepChangeListener stores the chosen factor in
 * speed. ProgressHandler polls the VideoView every 50 ms while it plays, updating the play icon
 * and the position/duration text. The complete button refuses a factor of 1.0 and otherwise shows
 * an ad; onAdFinished posts checkPermissionThenProcess, and doProcess pauses playback and calls
 * EpEditor.changePTS. The top bar's back button asks whether to record the source path as a
 * LitePal draft.
 */
package tai.toupinno.vedioedit.activty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jaygoo.widget.RangeSeekBar;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.quexin.pickmedialib.MediaUtils;

import java.io.File;
import java.util.ArrayList;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import org.jetbrains.anko.internals.AnkoInternals;
import org.litepal.LitePal;

import VideoHandle.EpEditor;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.ViewIds;
import tai.toupinno.vedioedit.entity.ZpModel;
import tai.toupinno.vedioedit.util.TimeUtils;

public final class VariableSpeedActivity extends ParamsProcessActivity {

    /**
     * Bound to the main looper, so handleMessage may touch views directly.
     */
    private final ProgressHandler progressHandler;
    /**
     * Last position read while playing; onResume seeks back to it.
     */
    private int currentPosition;
    /**
     * The factor passed to changePTS; set to 1.0 in the constructor and changed only through
     * setSpeed.
     */
    private float speed;
    /**
     * Formatted length of the video; stays "00:00" until the first prepare.
     */
    private String duration = "00:00";

    public VariableSpeedActivity() {
        Looper mainLooper = Looper.getMainLooper();
        progressHandler = new ProgressHandler(mainLooper);
        this.speed = 1.0f;
    }

    /**
     * 播放时定时刷新播放按钮和进度时间
     */
    private final class ProgressHandler extends Handler {
        /**
         * Posted from handleMessage to schedule the next poll.
         */
        private final Runnable tickRunnable = () -> tick();

        ProgressHandler(Looper looper) {
            super(looper);
        }

        /**
         * Each tick sends one message; the handler then decides whether to continue polling.
         */
        public final void tick() {
            sendEmptyMessage(0);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While playing it refreshes the icon and the "position/duration" text and posts the
            // next tick after 50 ms. Once playback stops it shows the play icon and posts nothing,
            // so the loop ends until tick() is called again.
            if (((VideoView) VariableSpeedActivity.this.findViewById(ViewIds.videoView)).isPlaying()) {
                ((QMUIAlphaImageButton) VariableSpeedActivity.this.findViewById(ViewIds.playButton)).setImageResource(R.mipmap.ic_video_pause);
                VariableSpeedActivity.this.currentPosition = ((VideoView) VariableSpeedActivity.this.findViewById(ViewIds.videoView)).getCurrentPosition();
                ((TextView) VariableSpeedActivity.this.findViewById(ViewIds.timeText)).setText(MediaUtils.formatTime(VariableSpeedActivity.this.currentPosition) + "/" + VariableSpeedActivity.this.duration);
                postDelayed(tickRunnable, 50L);
            } else {
                ((QMUIAlphaImageButton) VariableSpeedActivity.this.findViewById(ViewIds.playButton)).setImageResource(R.mipmap.ic_video_play);
            }
        }
    }

    /**
     * Static helper used by the runnable posted in onAdFinished.
     */
    private static final void startProcessing(VariableSpeedActivity activity) {
        activity.checkPermissionThenProcess();
    }

    /**
     * Asks whether to save a draft: cancel closes the screen without saving, confirm saves and
     * then closes.
     */
    private static final void onBackClick(VariableSpeedActivity activity, View v) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setMessage("是否保存到草稿箱？");
        builder.addAction("取消", (dialog, index) -> onDraftCancel(activity, dialog, index));
        builder.addAction(
                "确定",
                (dialog, index) -> onDraftConfirm(activity, dialog, index));

        builder.show();
    }

    private static final void onDraftCancel(VariableSpeedActivity activity, QMUIDialog dialog, int index) {
        dialog.dismiss();
        activity.finish();
    }

    private static final void onDraftConfirm(VariableSpeedActivity activity, QMUIDialog dialog, int index) {
        // The existing row for this path is reused, so saving the same video twice updates one
        // draft rather than adding another.
        ZpModel zpModel = LitePal.where("path = ?", activity.videoPath).findFirst(ZpModel.class);
        if (zpModel == null) {
            zpModel = new ZpModel();
        }
        zpModel.path = activity.videoPath;
        zpModel.type = 0;
        // The timestamp is refreshed on every save, including when an existing draft is updated.
        zpModel.time = TimeUtils.getCurrentTime();
        zpModel.save();
        activity.finish();
        activity.dismissProgressDialog();
    }

    /**
     * The exact comparison holds because setSpeed is only given the literal factors, so 1.0 is
     * stored exactly.
     */
    private static final void onCompleteClick(VariableSpeedActivity activity, View v) {
        if (activity.speed == 1.0f) {
            Toast.makeText(activity, "没有变速，无需保存！", Toast.LENGTH_SHORT).show();
        } else {
            activity.showAdThenContinue();
        }
    }

    private static final void onVideoPrepared(Ref.BooleanRef isPrepared,
                                 VariableSpeedActivity activity, MediaPlayer it) {
        // Only the first prepare sets the duration, starts playback and starts polling; any later
        // prepare leaves the view as it is.
        if (!isPrepared.element) {
            String durationText = MediaUtils.formatTime(it.getDuration());
            activity.duration = durationText;
            ((TextView) activity.findViewById(ViewIds.timeText)).setText("00:00/" + activity.duration);
            isPrepared.element = true;
            ((VideoView) activity.findViewById(ViewIds.videoView)).start();
            activity.progressHandler.tick();
        }
    }

    private static final void onVideoCompletion(VariableSpeedActivity activity,
                                 MediaPlayer it) {
        ((VideoView) activity.findViewById(ViewIds.videoView)).seekTo(0);
        ((VideoView) activity.findViewById(ViewIds.videoView)).start();
        // The tick loop may have stopped at the end: it restarts, once.
        activity.progressHandler.removeCallbacksAndMessages(null);
        activity.progressHandler.tick();
    }

    /**
     * Starting calls tick() to restart polling; pausing needs no call, because the next poll sees
     * the view stopped and ends the loop.
     */
    private static final void onPlayClick(VariableSpeedActivity activity, View v) {
        if (((VideoView) activity.findViewById(ViewIds.videoView)).isPlaying()) {
            ((VideoView) activity.findViewById(ViewIds.videoView)).pause();
        } else {
            ((VideoView) activity.findViewById(ViewIds.videoView)).start();
            activity.progressHandler.tick();
        }
    }
    /**
     * Called by StepChangeListener, which has no other access to the private field.
     */
    public static final void setSpeed(VariableSpeedActivity host, float arg) {host.speed = arg;}

    /**
     * Holds launch(), the entry point that passes the video path in.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_variable_speed;
    }

    @Override
    protected void onAdFinished() {
        // Processing is queued on the top bar's UI thread instead of running inside the ad
        // callback.
        super.onAdFinished();
        ((QMUITopBarLayout) this.findViewById(ViewIds.topBar)).post(() ->
                startProcessing(this));
    }

    @Override
    protected void doProcess() {
        // Pausing goes through the play button so that onPlayClick's path runs, the same path a
        // user tap takes.
        if (((VideoView) this.findViewById(ViewIds.videoView)).isPlaying()) {
            ((QMUIAlphaImageButton) this.findViewById(ViewIds.playButton)).performClick();
        }

        // The dialog cannot be dismissed while the speed change runs.
        this.showProgressDialogNotCancelable("正在处理变速...");
        String outDir = App.getContext().getVideoDir();
        String name = MediaUtils.getUniqueName();
        // The suffix is the extension of the file's name. For example, "/x/clip.mp4" gives the
        // suffix ".mp4", so the output is outDir + "/video_" + name + ".mp4".
        String suffix = "." + FilesKt.getExtension(new File(this.videoPath));
        String output = outDir + "/video_" + name + suffix;
        // The output path and the input path are both passed to createProcessCallback for the
        // finish handling.
        String input = this.videoPath;
        EpEditor.changePTS(input, output, this.speed, EpEditor.PTS.ALL,
                createProcessCallback(output, input));
    }

    @Override
    protected void init() {
        // When checkVideoPath returns false, none of the screen is set up.
        if (this.checkVideoPath()) {
            ((QMUITopBarLayout) this.findViewById(ViewIds.topBar)).setTitle("视频变速").setTextColor(Color.WHITE);
            ((QMUITopBarLayout) this.findViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener((v) ->
                    onBackClick(this, v));
            ImageButton rightIb = ((QMUITopBarLayout) this.findViewById(ViewIds.topBar)).addRightImageButton(R.mipmap.ic_complete, R.id.topbar_right_btn);
            rightIb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rightIb.setOnClickListener((v) -> onCompleteClick(this, v));
            // Shared with the prepared listener so that its first-prepare work runs once.
            Ref.BooleanRef isPrepared = new Ref.BooleanRef();
            ((VideoView) this.findViewById(ViewIds.videoView)).setVideoPath(this.videoPath);
            ((VideoView) this.findViewById(ViewIds.videoView)).setOnPreparedListener((it) ->
                    onVideoPrepared(isPrepared, this, it));
            ((VideoView) this.findViewById(ViewIds.videoView)).setOnCompletionListener((it) -> onVideoCompletion(this, it));
            ((QMUIAlphaImageButton) this.findViewById(ViewIds.playButton)).setOnClickListener((v) -> onPlayClick(this, v));
            // Owned here and filled by StepChangeListener on every banded change.
            ArrayList<Integer> steps = new ArrayList<>();
            ((RangeSeekBar) this.findViewById(ViewIds.speedSeekBar)).setOnRangeChangedListener(new StepChangeListener(steps, this));
            ((RangeSeekBar) this.findViewById(ViewIds.speedSeekBar)).setProgress(3.0F);
            showBannersIfDue(
                    (FrameLayout)this.findViewById(ViewIds.bannerView),
                    (FrameLayout) this.findViewById(ViewIds.bannerView2));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses through the play button, so onPlayClick handles it the same way as a tap.
        if (((VideoView) this.findViewById(ViewIds.videoView)).isPlaying()) {
            ((QMUIAlphaImageButton) this.findViewById(ViewIds.playButton)).performClick();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onResume() {
        super.onResume();
        // Returns a stopped view to the last polled position, so the frame shown matches the time
        // text.
        if (!((VideoView) this.findViewById(ViewIds.videoView)).isPlaying()) {
            ((VideoView) this.findViewById(ViewIds.videoView)).seekTo(this.currentPosition);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Starts the activity with the path under the "paramsPath1" extra key.
         */
        public final void launch(Context context, String path) {
            AnkoInternals.internalStartActivity(context, VariableSpeedActivity.class, new Pair[]{TuplesKt.to("paramsPath1", path)});
        }

        /**
         * Takes a marker argument only to call the private constructor; the static field builds
         * the single Companion this way.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
