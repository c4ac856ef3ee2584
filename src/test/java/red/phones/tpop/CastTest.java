package red.phones.tpop;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.util.Base64;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.quexin.pickmedialib.MediaModel;
import com.toupin.lib.screening.device.StandInTv;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import tai.toupinno.vedioedit.*;
import tai.toupinno.vedioedit.activty.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static red.phones.tpop.TestSupport.*;

/** Connecting a device from the main screen, TpFragment's entries, TPActivity. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private StandInTv tv;

    @Before
    public void setUp() throws Exception {
        coldStart(true);
        grantPermissions();
        // Each test gets a fresh TV under the name that connect expects to see in the device list.
        tv = StandInTv.start("客厅电视");
    }

    @After
    public void tearDown() {
        tv.shutdown();
    }

    /**
     * Writes a solid 400x300 PNG under Pictures. rgb is 0xRRGGBB, since TYPE_INT_RGB stores no
     * alpha.
     */
    static File picture(String name, int rgb) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, rgb);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Through the media picker: ticks the rows (name order), returns the result to `from`. */
    static void pick(Activity from, int... rows) {
        // Consumes the picker intent the caller's click started, so the click must come right
        // before pick.
        Intent request = shadowOf(from).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(com.quexin.pickmedialib.MediaPickerActivity.class, request).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) root.getChildAt(1);
        // Waits until the list holds more items than the last row asked for. Rows are meant to be
        // ascending, so for (0, 1) this means at least 2 items.
        waitFor("the picker's list", 5000, () -> list.getAdapter().getItemCount() > rows[rows.length - 1]);
        for (int row : rows) list.findViewHolderForAdapterPosition(row).itemView.performClick();
        root.findViewWithTag("confirm").performClick();
        waitFor("the picked media", 5000, picker::isFinishing);
        // Delivers the picker's result code and intent to from as the answer to its request, then
        // runs what that triggers.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    static View row(RecyclerView list, int position) {
        idle();
        // Idling first lets the list lay out and bind. findViewHolderForAdapterPosition returns
        // null for a position that is not laid out, which then fails with NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** ToastUtils puts the text in the toast's message view. */
    static String toast() {
        // getLatestToast returns null if no toast was shown, and the next line then throws.
        idle();
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The dialog's first view showing the text, or null. */
    static View withText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String started(Activity from) {
        // Reads and consumes the next started intent, so repeated calls see successive starts.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static void runFor(long millis) {
        // Runs every main-looper task that falls due within the given time, on the looper's own
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MainActivity connect() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView strip = main.findViewById(R.id.tvDevice);
        strip.performClick();
        idle();
        // The first tap only initializes casting and shows no dialog yet.
        assertTrue(App.getContext().initialized);
        assertNull(ShadowDialog.getLatestDialog());
        // Discovery fills deviceList in the background, and the dialog is only useful once the TV
        // is in it.
        waitFor("the device search", 5000, () -> App.getContext().deviceList.contains(tv.getDevice()));
        strip.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        int position = App.getContext().deviceList.indexOf(tv.getDevice());
        // The tick is GONE before connecting and VISIBLE after, which shows the chosen device is
        // marked.
        assertEquals(View.GONE, row(list, position).findViewById(R.id.iv_select).getVisibility());
        assertEquals("客厅电视", text(row(list, position), R.id.tv_name));
        row(list, position).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(App.getContext().isConnected);
        assertEquals("已连接：客厅电视", strip.getText().toString());
        strip.performClick();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, row(list, position).findViewById(R.id.iv_select).getVisibility());
        // Closes the reopened dialog before handing the main screen to the test.
        ShadowDialog.getLatestDialog().dismiss();
        return main;
    }

    @Test
    public void connectsAndCastsPicturesThenExitStops() throws Exception {
        File red = picture("red.png", 0xFF0000);
        // The picker lists by name, so rows 0 and 1 are blue.png then red.png, and blue is cast
        // first.
        File blue = picture("blue.png", 0x0000FF);
        MainActivity main = connect();
        main.findViewById(R.id.img_video).performClick();
        idle();
        pick(main, 0, 1);
        ImageTPActivity images = next(main, ImageTPActivity.class);
        row(images.findViewById(R.id.recyclerViewAutoPlay), 1).performClick(); // 3S
        // Confirming the pictures starts TPActivity, which casts them in the chosen order.
        images.findViewById(R.id.topbar_right_btn).performClick();
        TPActivity cast = next(images, TPActivity.class);

        waitFor("the first picture", 5000, tv::isPlaying);
        assertEquals("blue.png", tv.getMediaName());
        // The TV receives the file path as UTF-8 bytes in Base64 without line breaks.
        assertEquals(Base64.encodeToString(blue.getPath().getBytes("UTF-8"), Base64.NO_WRAP), tv.getBase64Url());
        // Each 3000 ms step moves the slideshow on by one picture: blue to red, then red back to
        // blue, which shows the list loops.
        runFor(3000);
        waitFor("the second picture", 5000, () -> red.getPath().equals(tv.getMediaUrl()));
        runFor(3000);
        waitFor("the first again", 5000, () -> blue.getPath().equals(tv.getMediaUrl()));

        // Back asks for confirmation first. Confirming stops the TV and finishes both the cast
        // screen and the picture screen.
        cast.onBackPressed();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(withText(ask, "是否退出投屏？"));
        withText(ask, "确定").performClick();
        waitFor("the stop", 5000, cast::isFinishing);
        assertFalse(tv.isPlaying());
        assertNull(tv.getMediaUrl());
        assertTrue(images.isFinishing());
    }

    @Test
    public void tpEntries() throws Exception {
        // A single clip in Movies, so picker row 0 is that clip.
        File video = makeVideo(new File(Environment.getExternalStorageDirectory(), "Movies"), "clip.mp4", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ptj).performClick();
        // Without a connection this entry only shows a toast and starts nothing.
        assertEquals("请先连接设备", toast());
        main.findViewById(R.id.img_file).performClick();
        idle();
        pick(main, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), ((MediaModel) next.getParcelableArrayListExtra("MODEL_LIST").get(0)).getPath());
        // These two entries start their screens directly, with no picker in between.
        main.findViewById(R.id.img_audio).performClick();
        idle();
        assertEquals(FileTPActivity.class.getName(), started(main));
        main.findViewById(R.id.img_cd_share).performClick();
        idle();
        assertEquals(AudioTPActivity.class.getName(), started(main));
    }

    private static TPActivity cast(int type, String name, boolean mute) {
        // A null name gives a null MODEL extra, that is, a cast screen with nothing to cast.
        MediaModel model = name == null ? null : new MediaModel(name, "/sdcard/" + name, "00:10");
        Intent intent = new Intent(App.getContext(), TPActivity.class)
                .putExtra("TYPE", type).putExtra("MODEL", model).putExtra("IS_MUTE", mute);
        TPActivity screen = Robolectric.buildActivity(TPActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    @Test
    public void castsVideoMutedAndAudioAndClosesOnErrors() throws Exception {
        connect();
        // TYPE 2 is passed for video here and TYPE 3 for audio below, matching the media type the
        // TV reports.
        TPActivity video = cast(2, "clip.mp4", true);
        waitFor("the muted video", 5000, tv::isMuted);
        assertTrue(tv.isPlaying());
        // the position is asked 3 s after the cast and takes this refusal, so the pause after it goes through
        tv.setFailNext(true);
        runFor(3000);
        video.findViewById(R.id.ivPlay).performClick();
        waitFor("the pause", 5000, () -> !tv.isPlaying());
        video.findViewById(R.id.ivPlay).performClick();
        waitFor("the play", 5000, tv::isPlaying);

        // The second cast reuses the same connection and replaces the video, so the wait is for
        // media type 3.
        TPActivity audio = cast(3, "song.mp3", false);
        waitFor("the audio", 5000, () -> tv.getMediaType() == 3);
        assertEquals("song.mp3", tv.getMediaName());
        // Each tap toggles mute and shows a toast. After the second tap the TV must end up
        // unmuted.
        audio.findViewById(R.id.ivMute).performClick();
        assertEquals("已静音", toast());
        audio.findViewById(R.id.ivMute).performClick();
        assertEquals("取消静音", toast());
        waitFor("unmuted", 5000, () -> !tv.isMuted());
        // a refused stop says so and still lets the screen close
        tv.setFailNext(true);
        audio.onBackPressed();
        idle();
        withText(ShadowDialog.getLatestDialog(), "确定").performClick();
        waitFor("the refused stop", 5000, audio::isFinishing);
        assertEquals("投屏错误，请重试", toast());

        // a refused cast closes; without a cast, leaving just closes
        tv.setFailNext(true);
        TPActivity refused = cast(3, "song.mp3", false);
        waitFor("the error", 5000, refused::isFinishing);
        assertEquals("投屏错误，请重试", toast());
        // Without a model nothing is cast, so back finishes the screen without asking.
        TPActivity idle = cast(2, null, false);
        idle.onBackPressed();
        idle();
        assertTrue(idle.isFinishing());
    }
}
