package red.phones.tpop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.MediaPickerActivity;
import com.toupin.lib.screening.device.StandInTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.MainActivity;
import tai.toupinno.vedioedit.activty.AudioTPActivity;
import tai.toupinno.vedioedit.activty.FileTPActivity;
import tai.toupinno.vedioedit.activty.ImageTPActivity;
import tai.toupinno.vedioedit.activty.TPActivity;
import tai.toupinno.vedioedit.activty.VideoTPActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: connecting a device from the main screen, TpFragment's entries, TPActivity. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private StandInTv tv;

    @Before
    public void setUp() throws Exception {
        TestSupport.coldStart(true);
        TestSupport.grantPermissions();
        tv = StandInTv.start("客厅电视");
    }


    @After
    public void tearDown() {
        tv.shutdown();
    }

    /** A PNG of one colour in shared storage. */
    static File picture(String name, int rgb) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, rgb);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Follows `from` into the media picker, ticks the given rows, confirms and hands the result back. */
    static void pick(Activity from, int... rows) {
        Intent request = shadowOf(from).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), request.getComponent().getClassName());
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, request).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) root.getChildAt(1);
        TestSupport.waitFor("the picker's list", 5000, () -> list.getAdapter().getItemCount() > rows[rows.length - 1]);
        for (int row : rows) {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 3000);
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        root.findViewWithTag("confirm").performClick();
        TestSupport.waitFor("the picked media", 5000, picker::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.idle();
    }

    private MainActivity connect() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView strip = main.findViewById(R.id.tvDevice);
        strip.performClick();
        TestSupport.idle();
        assertTrue(App.getContext().initialized);
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.waitFor("the device search", 5000, () -> App.getContext().deviceList.contains(tv.getDevice()));
        strip.performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        View row = list.findViewHolderForAdapterPosition(App.getContext().deviceList.indexOf(tv.getDevice())).itemView;
        assertEquals("客厅电视", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.iv_select).getVisibility());
        row.performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertTrue(App.getContext().isConnected);
        assertEquals(tv.getDevice(), App.getContext().selectedDevice);
        assertEquals("已连接：客厅电视", strip.getText().toString());
        return main;
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void connectsThenCastsPicturesWithAutoPlayAndStopsOnExit() throws Exception {
        File red = picture("red.png", 0xFF0000);
        File blue = picture("blue.png", 0x0000FF);
        MainActivity main = connect();
        // reopened, the list ticks the selected device
        main.findViewById(R.id.tvDevice).performClick();
        TestSupport.idle();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, devices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_select).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.img_video).performClick();
        TestSupport.idle();
        pick(main, 0, 1);
        ImageTPActivity images = TestSupport.next(main, ImageTPActivity.class);
        RecyclerView autoPlay = images.findViewById(R.id.recyclerViewAutoPlay);
        autoPlay.findViewHolderForAdapterPosition(1).itemView.performClick(); // 3S
        images.findViewById(R.id.topbar_right_btn).performClick();
        TPActivity cast = TestSupport.next(images, TPActivity.class);

        TestSupport.waitFor("the first picture", 5000, tv::isPlaying);
        assertEquals(blue.getAbsolutePath(), tv.getMediaUrl());
        assertEquals("blue.png", tv.getMediaName());
        assertEquals(1, tv.getMediaType());
        assertEquals(android.util.Base64.encodeToString(blue.getAbsolutePath().getBytes("UTF-8"), android.util.Base64.NO_WRAP),
                tv.getBase64Url());
        runFor(3000);
        TestSupport.waitFor("the second picture", 5000, () -> red.getAbsolutePath().equals(tv.getMediaUrl()));
        runFor(3000);
        TestSupport.waitFor("the first again", 5000, () -> blue.getAbsolutePath().equals(tv.getMediaUrl()));

        cast.onBackPressed();
        TestSupport.idle();
        QMUIDialog ask = (QMUIDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(withText(ask, "是否退出投屏？").isEmpty());
        clickAction(ask, "确定");
        TestSupport.waitFor("the stop", 5000, cast::isFinishing);
        assertFalse(tv.isPlaying());
        assertNull(tv.getMediaUrl());
        assertTrue(images.isFinishing());
    }

    @Test
    public void tpEntriesNeedADeviceThenOpenTheirScreens() throws Exception {
        File video = TestSupport.makeVideo(new File(Environment.getExternalStorageDirectory(), "Movies"), "clip.mp4", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ptj).performClick();
        TestSupport.idle();
        assertEquals("请先连接设备", toast());

        main.findViewById(R.id.img_file).performClick();
        TestSupport.idle();
        pick(main, 0);
        Intent videoScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoTPActivity.class.getName(), videoScreen.getComponent().getClassName());
        ArrayList<MediaModel> picked = videoScreen.getParcelableArrayListExtra("MODEL_LIST");
        assertEquals(video.getAbsolutePath(), picked.get(0).getPath());

        main.findViewById(R.id.img_audio).performClick();
        TestSupport.idle();
        assertEquals(FileTPActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.img_cd_share).performClick();
        TestSupport.idle();
        assertEquals(AudioTPActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static MediaModel media(String name) {
        return new MediaModel(name, new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath(), "00:10");
    }

    private static TPActivity castMedia(int type, MediaModel model, boolean mute) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TPActivity.class)
                .putExtra("TYPE", type).putExtra("MODEL", model).putExtra("IS_MUTE", mute);
        TPActivity cast = Robolectric.buildActivity(TPActivity.class, intent).setup().get();
        TestSupport.idle();
        return cast;
    }

    @Test
    public void videoCastsMutedWithPlayPauseAndAudioTogglesMute() throws Exception {
        connect();
        TPActivity video = castMedia(2, media("clip.mp4"), true);
        assertEquals(View.VISIBLE, video.findViewById(R.id.clVideoController).getVisibility());
        TestSupport.waitFor("the muted video", 5000, tv::isMuted);
        assertTrue(tv.isPlaying());
        assertEquals("clip.mp4", tv.getMediaName());
        assertEquals(2, tv.getMediaType());
        // the position is asked 3 s after the cast and takes the refusal set here, so the pause
        // queued after it goes through
        tv.setFailNext(true);
        runFor(3000);
        video.findViewById(R.id.ivPlay).performClick();
        TestSupport.waitFor("the pause", 5000, () -> !tv.isPlaying());
        video.findViewById(R.id.ivPlay).performClick();
        TestSupport.waitFor("the play", 5000, tv::isPlaying);

        TPActivity audio = castMedia(3, media("song.mp3"), false);
        TestSupport.waitFor("the audio", 5000, () -> "song.mp3".equals(tv.getMediaName()));
        assertEquals(3, tv.getMediaType());
        audio.findViewById(R.id.ivMute).performClick();
        assertEquals("已静音", toast());
        audio.findViewById(R.id.ivMute).performClick();
        assertEquals("取消静音", toast());
        TestSupport.waitFor("unmuted", 5000, () -> !tv.isMuted());
    }

    @Test
    public void aRefusedCastClosesAndNoCastClosesWithoutAsking() throws Exception {
        connect();
        tv.setFailNext(true);
        TPActivity refused = castMedia(3, media("song.mp3"), false);
        TestSupport.waitFor("the error", 5000, refused::isFinishing);
        assertEquals("投屏错误，请重试", toast());
        assertNull(tv.getMediaUrl());

        TPActivity idle = castMedia(2, null, false);
        idle.onBackPressed();
        TestSupport.idle();
        assertTrue(idle.isFinishing());
    }

    /** Text of the latest toast; ToastUtils puts it in the toast's message view. */
    static String toast() {
        TestSupport.idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    static ArrayList<View> withText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    static void clickAction(Dialog dialog, String text) {
        withText(dialog, text).get(0).performClick();
        TestSupport.idle();
    }
}
