/*
 * Exercises the single-purpose edit screens (speed, reverse, rotate, mute and crop) through the
 * launch calls other code uses, plus the works and drafts list and the LitePal draft records. Each
 * screen is opened from the intent its launch call recorded on the application. Playback is faked
 * with prepare, while taps and drags go through the real views. Saves finish on another thread, so
 * written waits for the screen to close and then finds its single video_ file. The host's ffmpeg
 * and ffprobe then check that file's duration, streams, size and pixels against the source. setUp
 * resets statics with ads removed, grants storage, audio and location permissions, and makes a
 * 2-second clip whose folder and file names contain a dot and a space.
 */
package red.phones.tpop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.activty.*;
import tai.toupinno.vedioedit.entity.ZpModel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video editing screens, opened by their launch calls, and the ffmpeg engine behind them. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {
    /**
     * The application context the launch calls are given; they start screens from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private File clip;
    private String path;

    @Before
    public void setUp() throws Exception {
        TestSupport.coldStart(true);
        // Also allows the manage-external-storage app op, so saving to shared storage is not
        // refused.
        TestSupport.grantPermissions();
        // a dot in the folder and a space in the name, as shared storage has them
        clip = TestSupport.makeVideo(new File(Environment.getExternalStorageDirectory(), "my.videos"), "a clip.mp4", 2);
        path = clip.getPath();
        // Registers the clip as 2000 ms for the shadow player; prepare's player takes its duration
        // from this.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The screen a launch call started. */
    static <T extends Activity> T opened(Class<T> cls) {
        // Launch calls start screens from the application context, so the intent is read from the
        // application's shadow; each read consumes the intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** Robolectric's VideoView never opens its file: the player it would have gets ready here. */
    static MediaPlayer prepare(VideoView view, int width, int height) throws Exception {
        MediaPlayer mp = new MediaPlayer();
        // Uses the path the view was given, so the player's duration is the one registered for
        // that path in setUp.
        mp.setDataSource(shadowOf(view).getVideoPath());
        mp.prepare();
        // The picture size is written into the shadow's fields by reflection, and the screen takes
        // it as the video's size; the failure test uses this with 640x480.
        ReflectionHelpers.setField(shadowOf(mp), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(mp), "videoHeight", height);
        // Sets the view's duration and fires the view's own prepared listener, so the screen runs
        // its ready-to-play code with this player.
        shadowOf(view).setDuration(mp.getDuration());
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
        TestSupport.idle();
        return mp;
    }

    static void drag(View view, float fromX, float toX) {
        // Touches at mid-height; a single move event jumps straight from fromX to toX, at event
        // times 0, 10 and 20 ms.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
        TestSupport.idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The one file an edit wrote into dir, once the screen has closed. */
    private static File written(Activity a, String dir) {
        // The screen finishes only once its save is done, so finishing marks the end of the run;
        // the wait is up to 30 s.
        TestSupport.waitFor("the edit", 30000, a::isFinishing);
        // Only files whose names start with video_ count, and there must be exactly one, so a
        // leftover from another run also fails here.
        File[] out = new File(dir).listFiles((d, n) -> n.startsWith("video_"));
        assertEquals(1, out.length);
        return out[0];
    }

    static double duration(File f) throws Exception {
        // ffprobe's compact output includes "duration=<seconds>", and the first such match is the
        // container's duration.
        Matcher m = Pattern.compile("duration=([0-9.]+)").matcher(TestSupport.probe(f));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    static BufferedImage frame(File video, String at) throws Exception {
        File png = File.createTempFile("frame", ".png");
        // -ss seeks to the given second and -frames:v 1 writes one frame to a temporary PNG; a
        // nonzero exit fails the test.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-ss", at, "-i", video.getPath(), "-frames:v", "1",
                png.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        return ImageIO.read(png);
    }

    /** Mean difference per colour (0..255) from b turned 0, 1 or 3 quarter turns clockwise. */
    private static double diff(BufferedImage a, BufferedImage b, int quarterTurns) {
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // Maps a's (x, y) to a pixel of b. One quarter turn reads b at (y, h-1-x); three
                // read b at (w-1-y, x). Example: with a 240x320 a and a 320x240 b turned three
                // times, a's (0, 0) reads b's (319, 0).
                int bx = quarterTurns == 0 ? x : quarterTurns == 1 ? y : b.getWidth() - 1 - y;
                int by = quarterTurns == 0 ? y : quarterTurns == 1 ? b.getHeight() - 1 - x : x;
                int p = a.getRGB(x, y), q = b.getRGB(bx, by);
                // Shifts of 0, 8 and 16 take blue, green and red; alpha is never compared.
                for (int s = 0; s < 24; s += 8) sum += Math.abs((p >> s & 255) - (q >> s & 255));
            }
        }
        // Divides by 3 channels times the pixel count of a, so the result is a mean on the 0..255
        // scale.
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }

    @Test
    public void speedBarChangesTheSpeedAndSavingWritesAWork() throws Exception {
        VariableSpeedActivity.Companion.launch(app, path);
        VariableSpeedActivity a = opened(VariableSpeedActivity.class);
        prepare(a.findViewById(R.id.videoView), 320, 240);
        // The clock shows the prepared 2000 ms as 00:02, with the position still at 00:00.
        assertEquals("00:00/00:02", text(a, R.id.timeText));
        assertTrue(((VideoView) a.findViewById(R.id.videoView)).isPlaying());

        // Saving with the speed unchanged is refused with a toast, and no file is written.
        click(a, R.id.topbar_right_btn);
        assertEquals("没有变速，无需保存！", ShadowToast.getTextOfLatestToast());
        View bar = a.findViewById(R.id.speedSeekBar);
        // From the middle to three quarters of the bar, so the 2 s clip saves at twice the speed
        // as 1 s.
        drag(bar, bar.getWidth() / 2f, bar.getWidth() * 3 / 4f); // the 2x step
        click(a, R.id.topbar_right_btn);
        assertEquals(1.0, duration(written(a, App.getContext().getVideoDir())), 0.15);

        // Type 1 opens the list of works, which now holds the one saved video.
        WdzpActivity.start(app, 1);
        WdzpActivity works = opened(WdzpActivity.class);
        assertEquals(1, works.getAdapter().getData().size());
    }

    @Test
    public void reverseNeedsABoxThenReversesThePicture() throws Exception {
        InvertedActivity.Companion.launch(app, path);
        InvertedActivity a = opened(InvertedActivity.class);
        // Both boxes start on; these two taps turn both off, and saving is then refused.
        click(a, R.id.videoReverse);
        click(a, R.id.audioReverse);
        click(a, R.id.topbar_right_btn);
        assertEquals("至少有一个视频或音频倒放！", ShadowToast.getTextOfLatestToast());

        // Turning only picture reverse back on is enough to save.
        click(a, R.id.videoReverse);
        click(a, R.id.topbar_right_btn);
        File out = written(a, App.getContext().getSaveDir());
        // Reversing keeps the 2 s length, and the sound stream is still present.
        assertEquals(2.0, duration(out), 0.15);
        assertTrue(TestSupport.probe(out).contains("codec_type=audio"));
        BufferedImage first = frame(out, "0");
        // 1.96 s is one 25 fps frame before the clip's end, so the output's first frame must match
        // the source's last frame more closely than its first.
        assertTrue(diff(first, frame(clip, "1.96"), 0) < diff(first, frame(clip, "0"), 0));
    }

    @Test
    public void eachTapTurnsThePreviewAndSavingTurnsTheVideoTheSameWay() throws Exception {
        RotateActivity.Companion.launch(app, path, "视频旋转");
        // Kept as a controller so the test can pause and resume the screen.
        ActivityController<RotateActivity> screen = Robolectric.buildActivity(RotateActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        RotateActivity a = screen.get();
        TextureView preview = a.findViewById(R.id.texture_view);
        // Robolectric never creates the texture's surface, so the available callback is fired by
        // hand, 320x320, which starts the player.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        TestSupport.idle();
        // leaving releases the paused player; coming back plays on a new one
        MediaPlayer first = ReflectionHelpers.getField(a, "player");
        screen.pause();
        preview.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        screen.resume();
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        TestSupport.idle();
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(a, "player")).isPlaying());
        // Four taps make a full turn back to 0, which counts as no change.
        for (int i = 0; i < 4; i++) click(a, R.id.iv_rotate);
        assertEquals(0f, preview.getRotation(), 0f);
        click(a, R.id.qmui_dialog_edit_right_icon);
        assertEquals("未操作，无需保存！", ShadowToast.getTextOfLatestToast());

        // A single tap from 0 leaves the preview at 270 degrees.
        click(a, R.id.iv_rotate);
        assertEquals(270f, preview.getRotation(), 0f); // a quarter turn counterclockwise
        click(a, R.id.qmui_dialog_edit_right_icon);
        File out = written(a, App.getContext().getVideoDir());
        // A quarter turn swaps the sides, so 320x240 becomes 240 wide and 320 high.
        assertTrue(TestSupport.probe(out).contains("width=240|height=320"));
        BufferedImage turned = frame(out, "0.5"), source = frame(clip, "0.5");
        // Turned by three quarters, the output must match the source closely (a mean under 10 of
        // 255) and better than the opposite turn; together these fix the direction of the turn.
        assertTrue(diff(turned, source, 3) < 10);
        assertTrue(diff(turned, source, 3) < diff(turned, source, 1));
    }

    @Test
    public void muteTogglesThePreviewAndSavingDropsTheSound() throws Exception {
        MuteActivity.launch(app, path, "视频静音");
        MuteActivity a = opened(MuteActivity.class);
        // Saving before any change is refused, even before the player is prepared.
        click(a, R.id.topbar_right_btn);
        assertEquals("未修改，无需保存！", ShadowToast.getTextOfLatestToast());
        MediaPlayer player = prepare(a.findViewById(R.id.videoView), 320, 240);
        click(a, R.id.ibMute);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        click(a, R.id.ibMute);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f); // relative to the stream's volume
        // A third tap mutes again, so the saved file should have no sound.
        click(a, R.id.ibMute);

        click(a, R.id.topbar_right_btn);
        String streams = TestSupport.probe(written(a, App.getContext().getSaveDir()));
        assertTrue(streams.contains("codec_type=video"));
        assertFalse(streams.contains("codec_type=audio"));
    }

    @Test
    public void cropKeepsTheSliceAndTheChosenRatio() throws Exception {
        CcActivity.launcher.launch(app, path, "视频裁剪");
        CcActivity a = opened(CcActivity.class);
        prepare(a.findViewById(R.id.videoView), 320, 240);
        // The end label shows the full 2000 ms.
        assertEquals("00:02", text(a, R.id.endTimeText));
        View slice = a.findViewById(R.id.sliceSeekBar);
        // Dragging the start from x 10 to 55% of the width puts the start near 1.1 s of the 2 s
        // clip, shown as 00:01, with 00:01 left to keep.
        drag(slice, 10, slice.getWidth() * 0.55f);
        assertEquals("00:01", text(a, R.id.startTimeText));
        assertEquals("裁剪时长：00:01", text(a, R.id.durationText));
        ((RecyclerView) a.findViewById(R.id.cropRatioList)).getChildAt(1).performClick(); // 1:1
        TestSupport.idle();

        click(a, R.id.topbar_right_btn);
        File out = written(a, App.getContext().getSaveDir());
        assertEquals(1.0, duration(out), 0.15);
        Matcher size = Pattern.compile("width=(\\d+)\\|height=(\\d+)").matcher(TestSupport.probe(out));
        assertTrue(size.find());
        // A 1:1 crop gives width equal to height, within 2 pixels.
        assertEquals(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)), 2);
    }

    /** Back on the screen, then the draft prompt's answer. */
    private static void back(Activity a, String answer) {
        // The top bar's back button opens the prompt that asks whether to keep a draft.
        click(a, R.id.qmui_topbar_item_left_back);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        dialog.findViewsWithText(found, "是否保存到草稿箱？", View.FIND_VIEWS_WITH_TEXT);
        // Both searches must hit once each, so found holds the question and then the answer
        // button; index 1 is the button to tap.
        dialog.findViewsWithText(found, answer, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, found.size());
        found.get(1).performClick();
        TestSupport.idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOffersToKeepTheSourceAsOneDraft() throws Exception {
        InvertedActivity.Companion.launch(app, path);
        back(opened(InvertedActivity.class), "取消");
        // Declining stores no type 0 record.
        assertEquals(0, LitePal.where("type = ?", "0").count(ZpModel.class));

        VariableSpeedActivity.Companion.launch(app, path);
        // Each of the five screens is left with the same source and an answer of yes.
        back(opened(VariableSpeedActivity.class), "确定");
        InvertedActivity.Companion.launch(app, path);
        back(opened(InvertedActivity.class), "确定");
        RotateActivity.Companion.launch(app, path, "视频旋转");
        back(opened(RotateActivity.class), "确定");
        MuteActivity.launch(app, path, "视频静音");
        back(opened(MuteActivity.class), "确定");
        CcActivity.launcher.launch(app, path, "视频裁剪");
        back(opened(CcActivity.class), "确定");

        WdzpActivity.start(app, 0);
        WdzpActivity drafts = opened(WdzpActivity.class);
        // Type 0 opens the drafts; after five saves of one path the list holds a single entry, for
        // that path.
        assertEquals(1, drafts.getAdapter().getData().size());
        assertEquals(path, drafts.getAdapter().getData().get(0).path);
    }

    @Test
    public void aMissingVideoClosesAndAFailedRunLeavesNoFile() throws Exception {
        // A path with no file closes the screen at once with a toast; the speed and mute screens
        // use different messages.
        VariableSpeedActivity.Companion.launch(app, "/none.mp4");
        assertTrue(opened(VariableSpeedActivity.class).isFinishing());
        assertEquals("视频错误或不存在！", ShadowToast.getTextOfLatestToast());
        MuteActivity.launch(app, "/none.mp4", "视频静音");
        assertTrue(opened(MuteActivity.class).isFinishing());
        assertEquals("视频有误或不存在！", ShadowToast.getTextOfLatestToast());

        // The player reports twice the picture the file has: ffmpeg opens the output, then the crop fails.
        CcActivity.launcher.launch(app, path, "视频裁剪");
        CcActivity a = opened(CcActivity.class);
        prepare(a.findViewById(R.id.videoView), 640, 480);
        click(a, R.id.topbar_right_btn);
        TestSupport.waitFor("the failure", 30000, () -> "处理失败，可能格式不支持或已处理过！".equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast shows, the screen stays open, and no video_ file is left in the save
        // directory.
        assertFalse(a.isFinishing());
        assertEquals(0, new File(App.getContext().getSaveDir()).listFiles((d, n) -> n.startsWith("video_")).length);

        // a screen closed while it crops takes its loading dialog with it
        CcActivity.launcher.launch(app, path, "视频裁剪");
        // Kept as a controller so the screen can be taken through pause, stop and destroy while
        // the crop runs.
        ActivityController<CcActivity> closing = Robolectric.buildActivity(CcActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        prepare(closing.get().findViewById(R.id.videoView), 320, 240);
        click(closing.get(), R.id.topbar_right_btn);
        // The latest dialog after tapping save is the loading dialog.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        closing.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Waits for the background run to end before the test returns.
        TestSupport.waitFor("the run", 30000, closing.get()::isFinishing);
    }
}
