/*
 * Tests VideoTPActivity, the screen that plays a picked video, toggles play, mute and a crop
 * range, adds watermark and text stickers, and hands a video to TPActivity for casting. Each test
 * starts from coldStart(true), with ads removed, and a 2-second 320x240 clip that ffmpeg writes to
 * external storage. Screens open with the parcelled list the video picker would send. prepare
 * readies a shadow MediaPlayer, because Robolectric's VideoView never loads the file itself. An
 * uncut cast passes the source path through. A cut range makes the screen write a new clip, which
 * is then compared with the source frame by frame using ffmpeg.
 */
package red.phones.tpop;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.quexin.pickmedialib.MediaModel;
import com.zero.magicshow.stickers.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.activty.TPActivity;
import tai.toupinno.vedioedit.activty.VideoTPActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static red.phones.tpop.VideoEditTest.click;

/** The video casting screen. Stickers are drawn for real (native graphics) to reach the file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCastTest {
    /**
     * The 2-second clip made fresh in setUp for each test.
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        // Ads removed, so no ad screens come between the edit screen and TPActivity.
        TestSupport.coldStart(true);
        clip = TestSupport.makeVideo(Environment.getExternalStorageDirectory(), "clip.mp4", 2);
    }

    /** The screen as the video picker opens it, with the video (320x240, 2 s) or with none. */
    private static VideoTPActivity open(File video) {
        ArrayList<MediaModel> picked = new ArrayList<>();
        if (video != null) {
            // The shadow player needs media info for each data source: here 2000 ms long with no
            // prepare delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
            // MediaModel is built from a hand-written parcel, so the write order must match what
            // its CREATOR reads: path, name, width, height, then duration in ms.
            Parcel p = Parcel.obtain();
            p.writeString(video.getPath());
            p.writeString(video.getName());
            p.writeInt(320);
            p.writeInt(240);
            p.writeLong(2000);
            // Rewinds the parcel so the CREATOR reads from the first value.
            p.setDataPosition(0);
            picked.add(MediaModel.CREATOR.createFromParcel(p));
        }
        // With no video, the "MODEL_LIST" extra is an empty list, not a missing extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTPActivity.class).putParcelableArrayListExtra("MODEL_LIST", picked);
        VideoTPActivity a = Robolectric.buildActivity(VideoTPActivity.class, intent).setup().get();
        TestSupport.idle();
        return a;
    }

    private static MediaPlayer prepare(VideoTPActivity a) throws Exception {
        // 320x240 matches the clip that setUp generates.
        return VideoEditTest.prepare(a.findViewById(R.id.video_view), 320, 240);
    }

    /** Whether root shows text. */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case, so a
        // partial match also counts.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** ToastUtils shows its text in a view of its own. */
    private static boolean toasted(String text) {
        // Checks only the most recent toast; an earlier toast with the same text does not count.
        return ShadowToast.getLatestToast() != null && shows(ShadowToast.getLatestToast().getView(), text);
    }

    /** The crop bar cut to its second half (1 s to 2 s), then 投屏. */
    private static void castSecondHalf(VideoTPActivity a) {
        click(a, R.id.iv_crop);
        View range = a.findViewById(R.id.video_crop_seek_bar);
        // Drags the crop bar's left end from x 0 to the middle, which moves the start of the 2 s
        // clip to 1 s.
        VideoEditTest.drag(range, 0, range.getWidth() / 2f);
        click(a, R.id.topbar_right_btn);
    }

    @Test
    public void withoutAVideoTheScreenCloses() {
        // With an empty list the screen finishes during setup and toasts the "choose a video"
        // message.
        assertTrue(open(null).isFinishing());
        assertTrue(toasted("请选择视频"));
    }

    @Test
    public void playsPausesShowsTheRangeAndMutes() throws Exception {
        VideoTPActivity a = open(clip);
        VideoView video = a.findViewById(R.id.video_view);
        // Playback starts as soon as the screen opens.
        assertTrue(video.isPlaying());
        click(a, R.id.iv_state);
        assertFalse(video.isPlaying());
        click(a, R.id.iv_state);
        assertTrue(video.isPlaying());
        click(a, R.id.iv_crop);
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_crop_seek_bar).getVisibility());
        click(a, R.id.iv_crop);
        assertEquals(View.GONE, a.findViewById(R.id.video_crop_seek_bar).getVisibility());
        // Before the player is prepared, tapping mute has no effect and the button stays
        // unselected.
        click(a, R.id.iv_mute);
        assertFalse(a.findViewById(R.id.iv_mute).isSelected());

        MediaPlayer player = prepare(a);
        // The screen sets the prepared player to loop.
        assertTrue(player.isLooping());
        click(a, R.id.iv_mute);
        assertTrue(toasted("已静音"));
        // Muting sets the player's volume to 0, and unmuting sets it back to 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        click(a, R.id.iv_mute);
        assertTrue(toasted("取消静音"));
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void panelsAddWatermarksAndTextButNoEmptyText() throws Exception {
        VideoTPActivity a = open(clip);
        StickerView stickers = a.findViewById(R.id.sticker_view);
        click(a, R.id.iv_watermark);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_watermark).getVisibility());
        ((RecyclerView) a.findViewById(R.id.rv_watermark)).getChildAt(0).performClick();
        assertEquals(1, stickers.getStickerCount());
        click(a, R.id.iv_text);
        // Confirming empty text adds no sticker and shows a dialog that asks for text.
        click(a, R.id.btn_confirm);
        assertEquals(1, stickers.getStickerCount());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请输入文字"));
        ((EditText) a.findViewById(R.id.et_sticker_text)).setText("投屏");
        click(a, R.id.btn_confirm);
        assertEquals(2, stickers.getStickerCount());
    }

    @Test
    public void castingUncutPassesTheSource() throws Exception {
        VideoTPActivity a = open(clip);
        prepare(a);
        // Muting before casting makes the intent's IS_MUTE extra true.
        click(a, R.id.iv_mute);
        click(a, R.id.topbar_right_btn);
        Intent cast = shadowOf(a).getNextStartedActivity();
        assertEquals(TPActivity.class.getName(), cast.getComponent().getClassName());
        // Uncut, the cast intent carries the source path itself, along with TYPE 2 and the mute
        // flag.
        assertEquals(clip.getPath(), ((MediaModel) cast.getParcelableExtra("MODEL")).getPath());
        assertEquals(2, cast.getIntExtra("TYPE", 0));
        assertTrue(cast.getBooleanExtra("IS_MUTE", false));
    }

    @Test
    public void castingACutRangeWithTextWritesTheClipWithTheOverlay() throws Exception {
        VideoTPActivity a = open(clip);
        prepare(a);
        click(a, R.id.iv_text);
        ((EditText) a.findViewById(R.id.et_sticker_text)).setText("投屏投屏投屏");
        click(a, R.id.btn_confirm);
        castSecondHalf(a);

        // Writing the cut clip runs off the main thread; waitFor drains the looper until
        // TPActivity is started, for up to 30 s.
        TestSupport.waitFor("the edit", 30000, () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent cast = shadowOf(a).getNextStartedActivity();
        assertEquals(TPActivity.class.getName(), cast.getComponent().getClassName());
        File out = new File(((MediaModel) cast.getParcelableExtra("MODEL")).getPath());
        // The output lands in the app's video directory, not beside the source.
        assertEquals(new File(App.getContext().getVideoDir()), out.getParentFile());
        // The cut keeps 1 s to 2 s, so the output lasts 1.0 s, within 0.15 s.
        assertEquals(1.0, VideoEditTest.duration(out), 0.15);
        // The same moment of the source: only where the overlay drew its text do they differ much.
        BufferedImage edited = VideoEditTest.frame(out, "0.5"), source = VideoEditTest.frame(clip, "1.5");
        int changed = 0;
        // i walks the 320x240 frame row by row, with x = i % 320 and y = i / 320; only the low
        // (blue) byte of each pixel is compared.
        for (int i = 0; i < 320 * 240; i++) {
            if (Math.abs((edited.getRGB(i % 320, i / 320) & 255) - (source.getRGB(i % 320, i / 320) & 255)) > 100) changed++;
        }
        // More than 100 pixels must differ by over 100 levels, which the drawn text accounts for.
        assertTrue("overlay pixels: " + changed, changed > 100);
    }

    @Test
    public void aFailedEditLeavesNoFileAndPlaysAgain() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.mp4");
        // Three bytes that no decoder can read as a video.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        VideoTPActivity a = open(broken);
        MediaPlayer player = prepare(a);
        // The player keeps to the rules of a real one: no start after stop.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        castSecondHalf(a);
        TestSupport.waitFor("the failure", 30000, () -> toasted("视频编辑失败"));
        // The failed run leaves no file in the video directory.
        assertEquals(0, new File(App.getContext().getVideoDir()).list().length);
        assertNull(shadowOf(a).getNextStartedActivity());
        // After the failure the screen starts playback again.
        assertTrue(player.isPlaying());
    }
}
