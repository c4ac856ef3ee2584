/*
 * Tests the editing tab of MainActivity, reached through PlayerTabTest.mainAt(2). It checks that
 * each tool tile goes through the picker to its own screen, and that missing all-files access
 * leads to the settings screen instead. It also checks that the drafts and works labels and the
 * grid follow the saved rows. Format conversion and dubbing run for real on videos made by
 * TestSupport, and ffprobe checks their outputs. setUp deletes every ZpModel row, so each test
 * starts with no saved rows.
 */
package red.phones.tpop;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;


import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.MainActivity;
import tai.toupinno.vedioedit.activty.CcActivity;
import tai.toupinno.vedioedit.activty.InvertedActivity;
import tai.toupinno.vedioedit.activty.MuteActivity;
import tai.toupinno.vedioedit.activty.RotateActivity;
import tai.toupinno.vedioedit.activty.ShiPinActivity;
import tai.toupinno.vedioedit.activty.SpgszhActivity;
import tai.toupinno.vedioedit.activty.VariableSpeedActivity;
import tai.toupinno.vedioedit.entity.ZpModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 视频编辑 tab, format conversion (SpgszhActivity), dubbing (ShiPinActivity). */
@RunWith(RobolectricTestRunner.class)
public class EditTabTest {
    private File movies;

    @Before
    public void setUp() throws Exception {
        TestSupport.coldStart(true);
        // LitePal stores the saved rows behind the counts, and clearing them makes the counts
        // asserted below exact.
        LitePal.deleteAll(ZpModel.class);
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
    }

    @Test
    public void eachToolOpensItsScreenOnThePickedVideo() throws Exception {
        TestSupport.grantPermissions();
        File video = TestSupport.makeVideo(movies, "a.mp4", 1);
        MainActivity main = PlayerTabTest.mainAt(2);
        // Indexed by the picker request code 1 to 6. Index 0 is null, so a request without a code
        // fails at the class-name assertion.
        Class<?>[] screens = {null, VariableSpeedActivity.class, InvertedActivity.class, RotateActivity.class,
                SpgszhActivity.class, CcActivity.class, MuteActivity.class};
        // Walks every tile in both tool lists, rv and rv2.
        for (int list : new int[]{R.id.rv, R.id.rv2}) {
            RecyclerView tools = PlayerTabTest.tab(main, 2).findViewById(list);
            for (int i = 0; i < tools.getAdapter().getItemCount(); i++) {
                PlayerTabTest.row(tools, i).performClick();
                TestSupport.idle();
                Intent request = PlayerTabTest.pick(main, 0);
                int type = request.getIntExtra("media_picker_request_code", 0);
                // Every tool asks the picker for media type 2.
                assertEquals(2, request.getIntExtra("media_picker_type", 0));
                Intent opened = shadowOf(main).getNextStartedActivity();
                assertEquals(screens[type].getName(), opened.getComponent().getClassName());
                if (type == 4) continue; // format conversion takes the list, see below
                // The tool with code 1 passes the path as paramsPath1, and the others pass it as
                // videoPath.
                assertEquals(video.getAbsolutePath(), opened.getStringExtra(type == 1 ? "paramsPath1" : "videoPath"));
            }
        }
    }

    @Test
    public void withoutStorageAccessNoPickerOpens() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Marks the all-files-access op as ignored for this app. This test also skips
        // grantPermissions.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = PlayerTabTest.mainAt(2);
        PlayerTabTest.row(PlayerTabTest.tab(main, 2).findViewById(R.id.rv), 0).performClick();
        TestSupport.idle();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(main).getNextStartedActivity().getAction());
        // After the settings intent nothing else was started, so no picker opened.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("请授予所需权限后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countsFollowTheRowsAndTheTabsSwitchTheGrid() throws Exception {
        File video = TestSupport.makeVideo(movies, "w.mp4", 1);
        // Two rows of type 0 and one of type 1, so the labels read 2 and 1 and the default grid
        // shows the 2 drafts.
        PlayerTabTest.saved(0, video);
        PlayerTabTest.saved(0, video);
        PlayerTabTest.saved(1, video);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(2).performClick();
        TestSupport.idle();
        View tab = PlayerTabTest.tab(main, 2);
        TextView drafts = tab.findViewById(R.id.tv3), works = tab.findViewById(R.id.tv4);
        assertEquals("草稿箱 2", drafts.getText().toString());
        assertEquals("我的作品 1", works.getText().toString());
        RecyclerView grid = tab.findViewById(R.id.rv3);
        assertEquals(2, grid.getAdapter().getItemCount());

        PlayerTabTest.saved(1, video);
        // Pausing and resuming is enough for the works label to pick up the third row, showing
        // counts are refreshed on resume.
        controller.pause().resume();
        assertEquals("我的作品 2", works.getText().toString());
        works.performClick();
        TestSupport.idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(Color.WHITE, works.getCurrentTextColor());
        // 0x99000000 is black at alpha 0x99. The unselected label is dimmed and its indicator made
        // INVISIBLE.
        assertEquals(0x99000000, drafts.getCurrentTextColor());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv4).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.iv3).getVisibility());

        PlayerTabTest.row(grid, 1).performClick();
        TestSupport.idle();
        PlayerTabTest.assertPlays(main, "", video);
        tab.findViewById(R.id.more).performClick();
        TestSupport.idle();
        // The extra is type 1, the same number the works rows were saved under.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", -1));
    }

    /**
     * Depth-first, the view itself first. Returns null when nothing in the tree is an instance of
     * cls.
     */
    static <T extends View> T first(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void formatConversionConvertsEveryPickedVideoAndSkipsAFailure() throws Exception {
        TestSupport.grantPermissions();
        movies.mkdirs();
        // Three bytes that are not a video. The leading 0 sorts it first, so picker rows 0, 1 and
        // 2 are 0bad, a and b.
        java.nio.file.Files.write(new File(movies, "0bad.mp4").toPath(), new byte[]{1, 2, 3});
        TestSupport.makeVideo(movies, "a.mp4", 1);
        TestSupport.makeVideo(movies, "b.mp4", 2);
        MainActivity main = PlayerTabTest.mainAt(2);
        PlayerTabTest.row(PlayerTabTest.tab(main, 2).findViewById(R.id.rv), 3).performClick();
        TestSupport.idle();
        // The picker request for this tool allows up to 15 videos.
        assertEquals(15, PlayerTabTest.pick(main, 0, 1, 2).getIntExtra("media_picker_max", 0));

        SpgszhActivity screen = TestSupport.next(main, SpgszhActivity.class);
        assertEquals("已选择3个视频", text(screen, R.id.tv_selected_count));
        screen.findViewById(R.id.tv_format).performClick();
        // The format list opens in a popup window, and its first ListView holds the choices.
        ListView formats = first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals(2, formats.getAdapter().getCount());
        assertEquals("MP4", formats.getAdapter().getItem(0));
        // Position 1 is the second of the two formats, AVI.
        formats.performItemClick(null, 1, 1);
        assertEquals("AVI", text(screen, R.id.tv_format));

        screen.findViewById(R.id.btn_convert).performClick();
        // The save-path label is only set once the conversions finish, so it marks the end of the
        // run, with up to 60 s allowed.
        TestSupport.waitFor("the conversions", 60000, () -> text(screen, R.id.tv_save_path).startsWith("保存地址："));
        // utilcode's toasts carry their text in their own view
        List<String> toasts = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            toasts.add(first(t.getView(), TextView.class).getText().toString());
        }
        // Exactly two toasts in order: the failure for 0bad.mp4, then one success for the run. So
        // the failure does not stop the other two conversions.
        assertEquals(java.util.Arrays.asList("格式不支持", "转换成功"), toasts);
        // Every dialog shown during the run must be closed again.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertTrue(!shown.isShowing());
        File[] outs = new File(App.getContext().getVideoDir()).listFiles((d, n) -> n.endsWith(".avi"));
        assertEquals(2, outs.length);
        java.util.Arrays.sort(outs);
        // After sorting by name, the first output must last 1.x s, matching a.mp4, and the second
        // 2.x s, matching b.mp4. The probe text doubles as the failure message.
        assertTrue(TestSupport.probe(outs[0]), TestSupport.probe(outs[0]).contains("duration=1."));
        assertTrue(TestSupport.probe(outs[1]), TestSupport.probe(outs[1]).contains("duration=2."));
        // The label shows the last output, and tapping it copies that path to the clipboard.
        assertEquals("保存地址：" + outs[1].getAbsolutePath(), text(screen, R.id.tv_save_path));
        screen.findViewById(R.id.tv_save_path).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(outs[1].getAbsolutePath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Starts the dubbing screen with the video under "path" and the audio under "yinping".
     */
    static ShiPinActivity dubbing(File video, File audio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShiPinActivity.class)
                .putExtra("path", video.getAbsolutePath()).putExtra("yinping", audio.getAbsolutePath());
        return Robolectric.buildActivity(ShiPinActivity.class, intent).setup().get();
    }

    @Test
    public void dubbingWritesTheVideoWithTheGivenAudio() throws Exception {
        // A 2 s 320x240 test pattern at 25 fps with its own 2 s sine track, so the output must
        // prove its sound was replaced.
        File video = PlayerTabTest.media("voiced.mp4", "testsrc=duration=2:size=320x240:rate=25", "-f", "lavfi", "-i", "sine=duration=2", "-pix_fmt", "yuv420p");
        // 1 s at 880 Hz, sampled at 8000 Hz. That rate differs from the video's own track and is
        // checked at the end.
        File audio = PlayerTabTest.media("voice.wav", "sine=duration=1:frequency=880:sample_rate=8000");
        File dir = new File(App.getContext().getVideoDir());
        // a failed merge keeps the screen, tells so and leaves no file
        ShiPinActivity failing = dubbing(video, new File(dir, "missing.wav"));
        // The screen shows a dialog while preparing, and even a failed preview must close it.
        Dialog preparing = ShadowDialog.getLatestDialog();
        TestSupport.waitFor("the failed preview to close its dialog", 5000, () -> !preparing.isShowing());
        failing.findViewById(R.id.daochu).performClick();
        TestSupport.waitFor("the failure", 60000, () -> "合成失败，可能格式不支持或已处理过！".equals(ShadowToast.getTextOfLatestToast()));
        // No output file is left behind in the video directory.
        assertEquals(0, dir.listFiles().length);
        assertTrue(!failing.isFinishing());

        for (File f : new File[]{video, audio}) {
            // Registers 2000 ms of media info for both files, so Robolectric's VideoView and
            // MediaPlayer can prepare them for the preview.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        ShiPinActivity screen = dubbing(video, audio);
        VideoView preview = screen.findViewById(R.id.video_view);
        assertEquals(video.getAbsolutePath(), shadowOf(preview).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(preview).getCurrentVideoState());
        // Reads the private audioPlayer field and waits until the audio preview is playing.
        TestSupport.waitFor("the audio preview", 5000,
                () -> ((MediaPlayer) ReflectionHelpers.getField(screen, "audioPlayer")).isPlaying());

        screen.findViewById(R.id.daochu).performClick();
        // A successful merge finishes the screen, with up to 60 s allowed.
        TestSupport.waitFor("the merge", 60000, screen::isFinishing);
        assertEquals("视频已保存~", ShadowToast.getTextOfLatestToast());
        File[] outs = dir.listFiles();
        assertEquals(1, outs.length);
        String streams = TestSupport.probe(outs[0]);
        // The single output must hold both a video and an audio stream.
        assertTrue(streams, streams.contains("codec_type=video") && streams.contains("codec_type=audio"));
        // the sound is the given audio's (8 kHz), not the video's own
        Process rate = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=sample_rate",
                "-of", "csv=p=0", outs[0].getPath()).start();
        // ffprobe prints only the audio stream's sample rate, which must be the 8000 Hz of
        // voice.wav.
        assertEquals("8000", new String(rate.getInputStream().readAllBytes()).trim());
    }
}
