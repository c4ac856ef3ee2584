package red.phones.tpop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quexin.pickmedialib.MediaModel;
import com.zero.magicshow.stickers.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.activty.ImageTPActivity;
import tai.toupinno.vedioedit.activty.TPActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the picture casting screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageTpTest {
    private File red;
    private File blue;

    @Before
    public void setUp() throws Exception {
        TestSupport.coldStart(true);
        TestSupport.grantPermissions();
        red = CastTest.picture("red.png", 0xFF0000);
        blue = CastTest.picture("blue.png", 0x0000FF);
    }

    private static MediaModel model(File file) {
        return new MediaModel(file.getName(), file.getAbsolutePath(), null);
    }

    private static ImageTPActivity open(File... files) {
        ArrayList<MediaModel> list = new ArrayList<>();
        for (File f : files) list.add(model(f));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageTPActivity.class).putExtra("MODEL_LIST", list);
        ImageTPActivity screen = Robolectric.buildActivity(ImageTPActivity.class, intent).setup().visible().get();
        TestSupport.waitFor("the picture", 5000, () -> shown(screen) != null);
        return screen;
    }

    private static Bitmap shown(ImageTPActivity screen) {
        Object d = ((ImageView) screen.findViewById(R.id.ivPreview)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static void tap(ImageTPActivity screen, int list, int position) {
        TestSupport.idle();
        RecyclerView recycler = screen.findViewById(list);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.idle();
    }

    @Test
    public void browsesThePicturesAndStopsAtTheEnds() throws Exception {
        ImageTPActivity none = Robolectric.buildActivity(ImageTPActivity.class).setup().get();
        assertEquals("请选择图片", CastTest.toast());
        assertTrue(none.isFinishing());

        ImageTPActivity one = open(red);
        assertEquals(View.GONE, one.findViewById(R.id.ivUp).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.ivNext).getVisibility());

        ImageTPActivity two = open(red, blue);
        // the 400x300 picture fills the preview's width, keeping its ratio
        View frame = two.findViewById(R.id.flPreview);
        View preview = two.findViewById(R.id.ivPreview);
        assertEquals(frame.getWidth(), preview.getLayoutParams().width);
        assertEquals(frame.getWidth() * 3 / 4, preview.getLayoutParams().height);
        assertEquals(Color.RED, shown(two).getPixel(10, 10));
        two.findViewById(R.id.ivUp).performClick();
        assertEquals("没有上一张了", CastTest.toast());
        Bitmap first = shown(two);
        two.findViewById(R.id.ivNext).performClick();
        TestSupport.waitFor("the second picture", 5000, () -> shown(two) != first);
        assertEquals(Color.BLUE, shown(two).getPixel(10, 10));
        two.findViewById(R.id.ivNext).performClick();
        assertEquals("没有下一张了", CastTest.toast());
    }

    @Test
    public void autoPlayChoiceAndAddedPicturesReachTheCast() throws Exception {
        ImageTPActivity screen = open(red, blue);
        tap(screen, R.id.recyclerViewAutoPlay, 2); // 5S
        screen.findViewById(R.id.tvEdit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recyclerViewEdit).getVisibility());
        tap(screen, R.id.recyclerViewEdit, 0);
        CastTest.pick(screen, 1); // both come ticked: unticking red.png leaves blue.png
        screen.findViewById(R.id.topbar_right_btn).performClick();
        Intent cast = shadowOf(screen).getNextStartedActivity();
        assertEquals(TPActivity.class.getName(), cast.getComponent().getClassName());
        assertEquals(1, cast.getIntExtra("TYPE", 0));
        assertEquals(2, cast.getIntExtra("AUTO_PLAY", 0));
        ArrayList<MediaModel> list = cast.getParcelableArrayListExtra("MODEL_LIST");
        assertEquals(1, list.size());
        assertEquals(blue.getAbsolutePath(), list.get(0).getPath());
    }

    @Test
    public void stickersAskBeforeLeavingAndApplyingSavesTheMergedPicture() throws Exception {
        ImageTPActivity screen = open(red, blue);
        StickerView stickers = screen.findViewById(R.id.stickerView);
        screen.findViewById(R.id.tvEdit).performClick();
        tap(screen, R.id.recyclerViewEdit, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlText).getVisibility());
        screen.findViewById(R.id.btnTextConfirm).performClick();
        TestSupport.idle();
        assertFalse(CastTest.withText(ShadowDialog.getLatestDialog(), "请输入文字").isEmpty());
        assertTrue(stickers.isEmpty());
        ((EditText) screen.findViewById(R.id.etText)).setText("你好");
        tap(screen, R.id.recyclerViewColor, 2);
        ((SeekBar) screen.findViewById(R.id.seekBarAlpha)).setProgress(128);
        TextView preview = screen.findViewById(R.id.tvTextPreview);
        assertEquals("你好", preview.getText().toString());
        assertEquals(Color.RED, preview.getCurrentTextColor());
        assertEquals(0.5f, preview.getAlpha(), 0.001f);
        assertEquals("透明度:0.5", ((TextView) screen.findViewById(R.id.tvAlpha)).getText().toString());
        screen.findViewById(R.id.btnTextConfirm).performClick();
        assertEquals(1, stickers.getStickerCount());
        screen.findViewById(R.id.ivNext).performClick();
        TestSupport.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertFalse(CastTest.withText(ask, "是否应用当前修改？").isEmpty());
        CastTest.clickAction(ask, "取消");
        assertTrue(stickers.isEmpty());

        tap(screen, R.id.recyclerViewEdit, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlWatermark).getVisibility());
        tap(screen, R.id.recyclerViewWatermark, 0);
        assertEquals(1, stickers.getStickerCount());
        screen.findViewById(R.id.topbar_right_btn).performClick();
        TestSupport.idle();
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
        CastTest.clickAction(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(stickers.isEmpty());
        screen.findViewById(R.id.topbar_right_btn).performClick();
        ArrayList<MediaModel> list = shadowOf(screen).getNextStartedActivity().getParcelableArrayListExtra("MODEL_LIST");
        File saved = new File(list.get(0).getPath());
        assertEquals(new File(App.getContext().getSaveDir()), saved.getParentFile());
        assertTrue(saved.isFile());
        Bitmap merged = BitmapFactory.decodeFile(saved.getPath());
        Bitmap mark = BitmapFactory.decodeResource(screen.getResources(), R.mipmap.ic_watermark_1);
        // the watermark sits at the centre of the red picture
        assertEquals(Color.RED, merged.getPixel(2, 2));
        assertEquals(mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2), merged.getPixel(merged.getWidth() / 2, merged.getHeight() / 2));
    }
}
