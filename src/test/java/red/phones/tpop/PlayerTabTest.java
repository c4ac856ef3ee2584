/*
 * Tests tabs 1, 2 and 4 of MainActivity, the SimplePlayer that plays a chosen video, and
 * WdzpActivity, which lists saved works of one type. pick runs the MediaPickerActivity that a host
 * started, clicks rows by their tags and passes the picker's result back through receiveResult, so
 * the host's result handling runs as it would after a real pick. Data comes from ZpModel rows in
 * LitePal (cleared in setUp), from videos made by TestSupport.makeVideo, and from pictures and
 * audio produced by the ffmpeg command-line tool, which must be on the PATH. The static helpers
 * here are shared by all three tests.
 */
package red.phones.tpop;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaPickerActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import tai.toupinno.vedioedit.MainActivity;
import tai.toupinno.vedioedit.activty.SimplePlayer;
import tai.toupinno.vedioedit.activty.WdzpActivity;
import tai.toupinno.vedioedit.entity.ZpModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media picker, the 播放器 tab and SimplePlayer, WdzpActivity, the TestFragment tab. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTabTest {
    /**
     * Folder under external storage where the tests write their videos.
     */
    private File movies;

    @Before
    public void setUp() throws Exception {
        TestSupport.coldStart(true);
        TestSupport.grantPermissions();
        // Clearing ZpModel rows lets the count checks start from zero in every test.
        LitePal.deleteAll(ZpModel.class);
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
    }

    /** Runs the picker `host` started: ticks the rows (none: cancels) and hands its answer back. */
    static Intent pick(Activity host, int... rows) {
        // Takes the host's next started intent and checks it targets MediaPickerActivity before
        // building the picker from it.
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), request.getComponent().getClassName());
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, request).setup().get();
        View root = picker.getWindow().getDecorView();
        // With no rows given, the picker is cancelled instead of confirmed.
        if (rows.length == 0) root.findViewWithTag("cancel").performClick();
        for (int row : rows) {
            // Rows can appear only after the picker finishes loading media, so each one gets up to
            // 10000 ms to show.
            TestSupport.waitFor("picker row " + row, 10000, () -> root.findViewWithTag("item_" + row) != null);
            root.findViewWithTag("item_" + row).performClick();
        }
        if (rows.length > 0) root.findViewWithTag("confirm").performClick();
        TestSupport.waitFor("the picker to close", 10000, picker::isFinishing);
        ShadowActivity shadow = shadowOf(picker);
        // Passes the picker's result code and intent to the host as an activity result.
        shadowOf(host).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        TestSupport.idle();
        // The request is returned so callers can check extras such as media_picker_type and
        // media_picker_max.
        return request;
    }

    static MainActivity mainAt(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(tab).performClick();
        TestSupport.idle();
        return main;
    }

    /**
     * Looks up the tab fragment by its "tab" + index tag and returns its root view.
     */
    static View tab(MainActivity main, int i) {
        return main.getSupportFragmentManager().findFragmentByTag("tab" + i).getView();
    }

    static View row(RecyclerView list, int i) {
        // measure(0, 0) measures with no limit; the 1080 x 4000 layout then creates the row views,
        // and only rows placed inside that height can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    static String barTitle(Activity activity) {
        CharSequence title = ((QMUITopBarLayout) activity.findViewById(R.id.topbar)).getTitleView().getText();
        // A bar with no title reads as "", which lets assertPlays compare against an empty title.
        return title == null ? "" : title.toString();
    }

    static int found(View root, String text) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.size();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** SimplePlayer plays the path with the title on its bar and on the player's controller. */
    static void assertPlays(Activity from, String title, File video) {
        // Registers a 2000 ms duration and no prepare delay for this path; it must happen before
        // the player opens the source, or the shadow player has no media info for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SimplePlayer player = TestSupport.next(from, SimplePlayer.class);
        // The "rawId" extra carries the absolute path of the video, not a resource id.
        assertEquals(video.getAbsolutePath(), player.getIntent().getStringExtra("rawId"));
        NiceVideoPlayer view = player.findViewById(R.id.video_player);
        TestSupport.waitFor("playing", 5000, view::isPlaying);
        // An empty title is only checked on the bar, since counting views that contain "" would
        // match broadly.
        if (!title.isEmpty()) assertEquals(1, found(view, title));
        assertEquals(title, barTitle(player));
    }

    @Test
    public void playerTabPicksSavesListsAndPlays() throws Exception {
        File a = TestSupport.makeVideo(movies, "a.mp4", 2);
        TestSupport.makeVideo(movies, "b.mp4", 1);
        MainActivity main = mainAt(1);
        RecyclerView list = tab(main, 1).findViewById(R.id.rv2);
        // An empty list shows a single placeholder row.
        assertEquals(1, found(row(list, 0), "暂无数据"));

        main.findViewById(R.id.qibadd).performClick();
        TestSupport.idle();
        // The tab asks for at most 1 item; even with rows 0 and 1 ticked, a single row of type 2,
        // a.mp4, is saved.
        assertEquals(1, pick(main, 0, 1).getIntExtra("media_picker_max", 0));
        assertEquals(1, LitePal.where("type = 2").count(ZpModel.class));
        View first = row(list, 0);
        assertEquals("a.mp4", text(first, R.id.title));
        // The duration view shows a timestamp in yyyy-MM-dd HH:mm:ss form, and the size ends in
        // KB.
        assertTrue(text(first, R.id.duration).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(first, R.id.size), text(first, R.id.size).endsWith("KB"));

        // another video adds a row, the same one again updates its row, a cancelled pick adds nothing
        main.findViewById(R.id.qibadd).performClick();
        TestSupport.idle();
        pick(main, 1);
        main.findViewById(R.id.qibadd).performClick();
        TestSupport.idle();
        pick(main, 0);
        main.findViewById(R.id.qibadd).performClick();
        TestSupport.idle();
        pick(main);
        List<ZpModel> rows = LitePal.where("type = ?", "2").find(ZpModel.class);
        // After b.mp4 is added, a.mp4 is picked again and one pick is cancelled, only two rows
        // remain and the adapter matches them.
        assertEquals(2, rows.size());
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 0).performClick();
        TestSupport.idle();
        assertPlays(main, "a.mp4", a);
    }

    /**
     * The time string's day digit is type + 1, so the text on each grid cell shows which saved row
     * it came from.
     */
    static ZpModel saved(int type, File video) {
        ZpModel row = new ZpModel();
        row.type = type;
        row.path = video.getAbsolutePath();
        row.name = video.getName();
        row.time = "2024-01-0" + (type + 1) + " 10:00:00";
        row.save();
        return row;
    }

    @Test
    public void worksScreenListsOneTypeAndPlays() throws Exception {
        File draft = TestSupport.makeVideo(movies, "d.mp4", 1);
        File work = TestSupport.makeVideo(movies, "w.mp4", 1);
        saved(0, draft);
        saved(1, work);
        // The same file is also saved as type 2; neither works list may show it, which keeps each
        // grid at one item.
        saved(2, work);
        MainActivity main = mainAt(2);
        // tv3 and tv4 pick types 0 and 1 before "more" opens the works screen for that type.
        int[] tabs = {R.id.tv3, R.id.tv4};
        String[] titles = {"草稿箱", "我的作品"};
        File[] videos = {draft, work};
        for (int type = 0; type < 2; type++) {
            main.findViewById(tabs[type]).performClick();
            TestSupport.idle();
            main.findViewById(R.id.more).performClick();
            TestSupport.idle();
            WdzpActivity works = TestSupport.next(main, WdzpActivity.class);
            // Default -1 makes a missing "type" extra fail instead of reading as type 0.
            assertEquals(type, works.getIntent().getIntExtra("type", -1));
            assertEquals(titles[type], barTitle(works));
            RecyclerView grid = works.findViewById(R.id.recyclerView);
            assertEquals(1, grid.getAdapter().getItemCount());
            View cell = row(grid, 0);
            assertEquals("更新于：2024-01-0" + (type + 1) + " 10:00:00", text(cell, R.id.tv));
            cell.performClick();
            TestSupport.idle();
            // The works screen starts the player with no title, so the bar must read "".
            assertPlays(works, "", videos[type]);
        }
    }

    /**
     * Runs ffmpeg with a lavfi generated source and -y to overwrite, writing to the external
     * storage root; the test fails unless the tool exits with 0.
     */
    static File media(String name, String... source) throws Exception {
        File out = new File(Environment.getExternalStorageDirectory(), name);
        List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList("ffmpeg", "-y", "-f", "lavfi", "-i"));
        args.addAll(java.util.Arrays.asList(source));
        args.add(out.getAbsolutePath());
        // Output is merged and discarded, so no pipe fills up and blocks the process while waitFor
        // waits.
        Process p = new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
        return out;
    }

    @Test
    public void testTabPicksEachKindAndShowsTheResult() throws Exception {
        // A single 16x16 frame of solid colour makes a small PNG; the second call makes a blue
        // one.
        File picture = media("p1.png", "color=red:s=16x16", "-frames:v", "1");
        media("p2.png", "color=blue:s=16x16", "-frames:v", "1");
        TestSupport.makeVideo(movies, "v.mp4", 1);
        media("s.wav", "sine=duration=1");
        MainActivity main = mainAt(4);
        int[] buttons = {R.id.pickOneImage, R.id.pickImages, R.id.pickVideos, R.id.pickAudios};
        // Expected media_picker_type per button: 1 for pictures, 2 for video, 3 for audio.
        int[] kinds = {1, 1, 2, 3};
        int[][] rows = {{0}, {0, 1}, {0}, {0}};
        // A single-picture pick shows the file's path, while the others show a count.
        String[] tips = {picture.getAbsolutePath(), "选择了2张图片", "选择了1个视频", "选择了1个音频"};
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent request = pick(main, rows[i]);
            assertEquals(kinds[i], request.getIntExtra("media_picker_type", 0));
            // Only the single-picture button caps the pick at 1; the rest allow 9.
            assertEquals(i == 0 ? 1 : 9, request.getIntExtra("media_picker_max", 0));
            android.app.Dialog tip = ShadowDialog.getLatestDialog();
            assertTrue(tip.isShowing());
            assertEquals(tips[i], 1, found(tip.getWindow().getDecorView(), tips[i]));
            // Dismissed so the next pass, and the final cancel check, see only dialogs shown after
            // this one.
            tip.dismiss();
        }
        // a cancelled pick shows nothing
        main.findViewById(R.id.pickVideos).performClick();
        pick(main);
        // Cancelling shows no tip, so the latest dialog is still the dismissed one.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
