/*
 * Trims and crops a video. The video at videoPath plays looped; on the first prepare,
 * onVideoPrepared sizes the CropImageView to the video's aspect ratio within its bounds, gives it
 * a blank bitmap to crop over, and sets the slice bar to the duration in milliseconds. Slice
 * changes store whole-second start and end, and ratio picks fix or free the crop frame. doProcess
 * maps the crop edges from view pixels to video pixels and runs an EpEditor clip and crop into the
 * app save directory, reporting through ProcessActivity's callback. Launcher starts it with
 * "videoPath" and "title" extras.
 */
package tai.toupinno.vedioedit.activty;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.ratio.AspectRatioAdapter;
import com.edmodo.cropper.ratio.AspectRatioItem;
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
import tai.toupinno.vedioedit.view.VideoSliceSeekBar;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;

public final class CcActivity extends ProcessActivity {

    /**
     * Shared entry point, used as CcActivity.launcher.launch(context, path, title).
     */
    public static final CcActivity.Launcher launcher = new CcActivity.Launcher(null);
    /**
     * Set after the first prepared callback, so sizing and slice bar setup happen once even if the
     * listener fires again.
     */
    private boolean prepared;
    /**
     * Whole seconds, truncated from the slice bar's millisecond values.
     */
    private int startSec;
    private int endSec;
    /**
     * Playback position in milliseconds, saved on pause and sought back to on resume or prepare.
     */
    private int savedPosition;
    private int videoWidth;
    private int videoHeight;
    /**
     * Crop rectangle in video pixels, filled only in doProcess.
     */
    private float cropWidth;
    private float cropHeight;
    private float cropLeft;
    private float cropTop;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fun_cc;
    }

    @Override
    protected void init() {
       initTopBar((QMUITopBarLayout) findViewById(ViewIds.topBar));
        // The player is set up only when checkVideoPath, from ProcessActivity, reports success.
        if (checkVideoPath()) {
            initVideoPlayer();
        }
        showBannersIfDue((FrameLayout) findViewById(ViewIds.bannerView), (ViewGroup) findViewById(R.id.bannerView2));
    }

    private final void initVideoPlayer() {
        ((VideoView)this.findViewById(ViewIds.videoView)).setOnPreparedListener((p)->{
            onVideoPrepared(this, p);
        });
        playLooped((VideoView) findViewById(ViewIds.videoView), this.videoPath);
        ((RecyclerView)this.findViewById(ViewIds.cropRatioList)).setLayoutManager(new LinearLayoutManager((Context)this, LinearLayoutManager.HORIZONTAL, false));
        AspectRatioAdapter ratioAdapter = new AspectRatioAdapter();
        ratioAdapter.setSelectedColor(ContextCompat.getColor(this, R.color.colorPrimary));
        ratioAdapter.setOnItemClickListener((v)->{
            onAspectRatioSelected(this, v);
        });
        ((RecyclerView)this.findViewById(ViewIds.cropRatioList)).setAdapter(ratioAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts from the saved position only when the video is not already playing.
        if (!((VideoView)this.findViewById(ViewIds.videoView)).isPlaying()) {
            ((VideoView)this.findViewById(ViewIds.videoView)).seekTo(this.savedPosition);
            ((VideoView)this.findViewById(ViewIds.videoView)).start();
        }

    }

    @Override
    protected void onPause() {
        // The position is stored before pausing so onResume can seek back to it.
        if (((VideoView)this.findViewById(ViewIds.videoView)).isPlaying()) {
            this.savedPosition = ((VideoView)this.findViewById(ViewIds.videoView)).getCurrentPosition();
            ((VideoView)this.findViewById(ViewIds.videoView)).pause();
        }

        super.onPause();
    }

    @Override
    protected void doProcess() {
        this.showLoadingDialog();
        // Edge coordinates are view pixels scaled by video size over view size. For example, a
        // 1920-wide video in a 960-wide view with edges at 100 and 700 gives cropLeft 200 and
        // cropWidth 1400 − 200 = 1200. The view was sized to the video's ratio, so the same scale
        // holds vertically.
        this.cropLeft = (float)this.videoWidth * Edge.LEFT.getCoordinate() / (float)((CropImageView)this.findViewById(ViewIds.cropImageView)).getWidth();
        this.cropTop = (float)this.videoHeight * Edge.TOP.getCoordinate() / (float)((CropImageView)this.findViewById(ViewIds.cropImageView)).getHeight();
        this.cropWidth = (float)this.videoWidth * Edge.RIGHT.getCoordinate() / (float)((CropImageView)this.findViewById(ViewIds.cropImageView)).getWidth() - this.cropLeft;
        this.cropHeight = (float)this.videoHeight * Edge.BOTTOM.getCoordinate() / (float)((CropImageView)this.findViewById(ViewIds.cropImageView)).getHeight() - this.cropTop;
        String saveDir = String.valueOf(App.getContext().getSaveDir());
        String fileId = String.valueOf(MediaUtils.getUniqueName());
        String path = this.videoPath;
        // The output keeps the extension of the source file's name, so an .mp4 input gives an .mp4
        // output.
        String outPath = saveDir + "/video_" + fileId + "." + FilesKt.getExtension(new File(path));
        EpVideo videoCrop = new EpVideo(this.videoPath);
        int start = this.startSec;
        // clip takes a start and a length, so the length is endSec − startSec; a slice from 3 to
        // 10 gives 7 seconds.
        videoCrop.clip(start, this.endSec - start);
        videoCrop.crop(this.cropWidth, this.cropHeight, this.cropLeft, this.cropTop);
        EpEditor.exec(videoCrop, new EpEditor.OutputOption(outPath), this.createProcessCallback(outPath));
    }

    private static final void onVideoPrepared(CcActivity activity, MediaPlayer player) {
        if (!((VideoView)activity.findViewById(ViewIds.videoView)).isPlaying()) {
            ((VideoView)activity.findViewById(ViewIds.videoView)).seekTo(activity.savedPosition);
            ((VideoView)activity.findViewById(ViewIds.videoView)).start();
        }

        // The size fit below uses the view's current width and height, so it needs the view laid
        // out by the time the first prepare arrives.
        if (!activity.prepared) {
            activity.videoWidth = player.getVideoWidth();
            activity.videoHeight = player.getVideoHeight();
            ViewGroup.LayoutParams params = ((CropImageView)activity.findViewById(ViewIds.cropImageView)).getLayoutParams();
            // For example, a 1920x1080 video has ratio about 1.78; in a 1000x1000 view that beats
            // 1.0, so width stays 1000 and height becomes (int)(1000 / 1.78) = 562. A taller video
            // takes the else branch and fills the height.
            float ratio = (float)activity.videoWidth / (float)activity.videoHeight;
            if (ratio > (float)((CropImageView)activity.findViewById(ViewIds.cropImageView)).getWidth() / (float)((CropImageView)activity.findViewById(ViewIds.cropImageView)).getHeight()) {
                params.width = ((CropImageView)activity.findViewById(ViewIds.cropImageView)).getWidth();
                params.height = (int)((float)((CropImageView)activity.findViewById(ViewIds.cropImageView)).getWidth() / ratio);
            } else {
                params.width = (int)(ratio * (float)((CropImageView)activity.findViewById(ViewIds.cropImageView)).getHeight());
                params.height = ((CropImageView)activity.findViewById(ViewIds.cropImageView)).getHeight();
            }

            ((CropImageView)activity.findViewById(ViewIds.cropImageView)).setLayoutParams(params);
            ((CropImageView)activity.findViewById(ViewIds.cropImageView)).setImageBitmap(Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888));
            ((VideoSliceSeekBar)activity.findViewById(ViewIds.sliceSeekBar)).setSeekBarChangeListener((leftProgress,rightProgress)->{
               onSliceChanged(activity, leftProgress, rightProgress);
            });
            ((VideoSliceSeekBar)activity.findViewById(ViewIds.sliceSeekBar)).setMaxValue(player.getDuration());
            ((VideoSliceSeekBar)activity.findViewById(ViewIds.sliceSeekBar)).setLeftProgress(0);
            ((VideoSliceSeekBar)activity.findViewById(ViewIds.sliceSeekBar)).setRightProgress(player.getDuration());
            ((VideoSliceSeekBar)activity.findViewById(ViewIds.sliceSeekBar)).setProgressMinDiff(0);
            activity.prepared = true;
        }

    }

    private static final void onSliceChanged(CcActivity activity, int leftProgress, int rightProgress) {
        ((TextView)activity.findViewById(ViewIds.startTimeText)).setText(MediaUtils.formatTime(leftProgress));
        ((TextView)activity.findViewById(ViewIds.endTimeText)).setText(MediaUtils.formatTime(rightProgress));
        // Integer division truncates, so 12,999 ms becomes 12 seconds.
        activity.startSec = leftProgress / 1000;
        activity.endSec = rightProgress / 1000;
        ((TextView)activity.findViewById(ViewIds.durationText)).setText(MediaUtils.getClipDurationText("裁剪时长：", activity.endSec, activity.startSec));
    }

    private static final void onAspectRatioSelected(CcActivity activity, AspectRatioItem item) {
        ((CropImageView)activity.findViewById(ViewIds.cropImageView)).setFixedAspectRatio(item.isFixed());
        if (item.isFixed()) {
            ((CropImageView)activity.findViewById(ViewIds.cropImageView)).setAspectRatio(item.getAspectRatioX(), item.getAspectRatioY());
        }

    }

    public static final class Launcher {

        private Launcher() {
        }

        public final void launch(Context context, String path, String title) {
            AnkoInternals.internalStartActivity(context, CcActivity.class, new Pair[]{TuplesKt.to("videoPath", path), TuplesKt.to("title", title)});
        }

        /**
         * Ignores the marker and delegates to the private constructor.
         */
        public Launcher(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
