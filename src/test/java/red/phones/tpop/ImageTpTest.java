/*
 * Drives the picture-casting activity under Robolectric, starting it with an intent whose
 * "MODEL_LIST" extra holds MediaModel entries for generated pictures and then clicking its arrows,
 * edit lists and top-bar button. The open helper returns only once the preview ImageView holds a
 * bitmap, so each check runs against a loaded picture. The tests cover browsing limits and their
 * toasts, the preview's sizing, the extras of the activity started for casting, and sticker
 * editing with its confirm dialog and the merged file it saves. setUp runs before each test, so
 * every test starts cold with permissions granted and fresh red and blue files.
 */
package red.phones.tpop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.quexin.pickmedialib.MediaModel;
import com.zero.magicshow.stickers.StickerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.activty.ImageTPActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static red.phones.tpop.CastTest.*;
import static red.phones.tpop.TestSupport.*;

/** The picture casting screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageTpTest {
    /**
     * Written anew by setUp for each test; later pixel checks expect Color.RED from this file and
     * Color.BLUE from blue.
     */
    private File red;
    private File blue;

    @Before
    public void setUp() throws Exception {
        coldStart(true);
        grantPermissions();
        red = picture("red.png", 0xFF0000);
        blue = picture("blue.png", 0x0000FF);
    }

    /**
     * Builds the activity through setup() and visible() so layout has run and view sizes are real,
     * then waits up to 5000 ms for a bitmap in the preview. An empty file list still produces a
     * "MODEL_LIST" extra, just an empty one.
     */
    private static ImageTPActivity open(File... files) {
        ArrayList<MediaModel> list = new ArrayList<>();
        for (File f : files) list.add(new MediaModel(f.getName(), f.getPath(), null));
        Intent intent = new Intent(App.getContext(), ImageTPActivity.class).putExtra("MODEL_LIST", list);
        ImageTPActivity screen = Robolectric.buildActivity(ImageTPActivity.class, intent).setup().visible().get();
        waitFor("the picture", 5000, () -> shown(screen) != null);
        return screen;
    }

    /**
     * Yields null for any drawable that is not a BitmapDrawable, so an empty or placeholder
     * preview counts as not loaded yet.
     */
    private static Bitmap shown(ImageTPActivity screen) {
        Object d = ((ImageView) screen.findViewById(R.id.ivPreview)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * The list argument is a view id, not an index; idle() runs after the click so callers assert
     * on the settled screen.
     */
    private static void tap(ImageTPActivity screen, int list, int position) {
        row(screen.findViewById(list), position).performClick();
        idle();
    }

    @Test
    public void browsesThePicturesAndStopsAtTheEnds() throws Exception {
        // No intent means no "MODEL_LIST", so setup alone must raise the toast and finish the
        // activity.
        ImageTPActivity none = Robolectric.buildActivity(ImageTPActivity.class).setup().get();
        assertEquals("请选择图片", toast());
        assertTrue(none.isFinishing());

        ImageTPActivity one = open(red);
        // With a single picture there is nowhere to move, so both arrows are hidden.
        assertEquals(View.GONE, one.findViewById(R.id.ivUp).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.ivNext).getVisibility());
        // adding a picture brings the arrows
        one.findViewById(R.id.tvEdit).performClick();
        tap(one, R.id.recyclerViewEdit, 0);
        pick(one, 0);
        assertEquals(View.VISIBLE, one.findViewById(R.id.ivNext).getVisibility());

        ImageTPActivity two = open(red, blue);
        // the 400x300 picture fills the preview's width, keeping its ratio
        View frame = two.findViewById(R.id.flPreview);
        View preview = two.findViewById(R.id.ivPreview);
        assertEquals(frame.getWidth(), preview.getLayoutParams().width);
        // Worked example: a frame 1080 px wide must give a preview 1080 px wide and 1080 * 3 / 4 =
        // 810 px high, with integer division.
        assertEquals(frame.getWidth() * 3 / 4, preview.getLayoutParams().height);
        assertEquals(Color.RED, shown(two).getPixel(10, 10));
        // At the first picture the up arrow only toasts; the shown bitmap stays the same.
        two.findViewById(R.id.ivUp).performClick();
        assertEquals("没有上一张了", toast());
        // The old bitmap is kept so the wait below can compare by identity until the next picture
        // has replaced it.
        Bitmap first = shown(two);
        two.findViewById(R.id.ivNext).performClick();
        waitFor("the second picture", 5000, () -> shown(two) != first);
        assertEquals(Color.BLUE, shown(two).getPixel(10, 10));
        // Now at the last of two pictures, next only toasts.
        two.findViewById(R.id.ivNext).performClick();
        assertEquals("没有下一张了", toast());
    }

    @Test
    public void autoPlayChoiceAndAddedPicturesReachTheCast() throws Exception {
        ImageTPActivity screen = open(red, blue);
        // Auto-play row 2 is chosen here; the cast intent later carries that row index, not a
        // number of seconds.
        tap(screen, R.id.recyclerViewAutoPlay, 2); // 5S
        screen.findViewById(R.id.tvEdit).performClick();
        tap(screen, R.id.recyclerViewEdit, 0);
        pick(screen, 1); // both come ticked: unticking red.png leaves blue.png
        // The top-bar right button starts the cast activity with the current list.
        screen.findViewById(R.id.topbar_right_btn).performClick();
        Intent cast = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, cast.getIntExtra("TYPE", 0));
        // TYPE 1 marks a picture cast; AUTO_PLAY repeats the chosen auto-play row index.
        assertEquals(2, cast.getIntExtra("AUTO_PLAY", 0));
        ArrayList<MediaModel> list = cast.getParcelableArrayListExtra("MODEL_LIST");
        // Only the picture left ticked in the picker reaches the cast list.
        assertEquals(1, list.size());
        assertEquals(blue.getPath(), list.get(0).getPath());
    }

    @Test
    public void stickersAskBeforeLeavingAndApplyingSavesTheMergedPicture() throws Exception {
        ImageTPActivity screen = open(red, blue);
        StickerView stickers = screen.findViewById(R.id.stickerView);
        screen.findViewById(R.id.tvEdit).performClick();
        // Edit row 2 opens the text panel.
        tap(screen, R.id.recyclerViewEdit, 2);
        // Confirming with no text must show a dialog asking for text and add no sticker.
        screen.findViewById(R.id.btnTextConfirm).performClick();
        idle();
        assertNotNull(withText(ShadowDialog.getLatestDialog(), "请输入文字"));
        assertTrue(stickers.isEmpty());
        ((EditText) screen.findViewById(R.id.etText)).setText("你好");
        // Colour row 2 is the red swatch, as the preview colour check below shows.
        tap(screen, R.id.recyclerViewColor, 2);
        // each swatch keeps its own fill: only the chosen one is filled
        RecyclerView colors = screen.findViewById(R.id.recyclerViewColor);
        assertEquals(Color.RED, ((GradientDrawable) row(colors, 2).findViewById(R.id.iv_item).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.TRANSPARENT, ((GradientDrawable) row(colors, 0).findViewById(R.id.iv_item).getBackground()).getColor().getDefaultColor());
        ((SeekBar) screen.findViewById(R.id.seekBarAlpha)).setProgress(128);
        TextView preview = screen.findViewById(R.id.tvTextPreview);
        assertEquals(Color.RED, preview.getCurrentTextColor());
        assertEquals(0.5f, preview.getAlpha(), 0.001f);
        assertEquals("透明度:0.5", ((TextView) screen.findViewById(R.id.tvAlpha)).getText().toString());
        screen.findViewById(R.id.btnTextConfirm).performClick();
        assertEquals(1, stickers.getStickerCount());
        // Moving on while a sticker is pending must ask before leaving; cancelling drops the
        // stickers.
        screen.findViewById(R.id.ivNext).performClick();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(withText(ask, "是否应用当前修改？"));
        withText(ask, "取消").performClick();
        idle();
        assertTrue(stickers.isEmpty());

        // Edit row 1 opens the watermark panel, and watermark row 0 adds one sticker.
        tap(screen, R.id.recyclerViewEdit, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlWatermark).getVisibility());
        tap(screen, R.id.recyclerViewWatermark, 0);
        assertEquals(1, stickers.getStickerCount());
        screen.findViewById(R.id.topbar_right_btn).performClick();
        idle();
        // With stickers pending, the top-bar button only asks and starts no activity.
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
        // Confirming applies the stickers and clears the sticker view; a second press then casts.
        withText(ShadowDialog.getLatestDialog(), "确定").performClick();
        idle();
        assertTrue(stickers.isEmpty());
        screen.findViewById(R.id.topbar_right_btn).performClick();
        Intent cast = shadowOf(screen).getNextStartedActivity();
        // The cast list's first entry now points at the merged file, not at the original red
        // picture.
        File saved = new File(((MediaModel) cast.getParcelableArrayListExtra("MODEL_LIST").get(0)).getPath());
        assertEquals(new File(App.getContext().getSaveDir()), saved.getParentFile());
        Bitmap merged = BitmapFactory.decodeFile(saved.getPath());
        // the 48x48 watermark sits at the centre of the red picture
        Bitmap mark = BitmapFactory.decodeResource(screen.getResources(), R.mipmap.ic_watermark_1);
        // A pixel near the corner must stay red, so the merge draws the watermark without covering
        // the whole picture.
        assertEquals(Color.RED, merged.getPixel(2, 2));
        // Pixel (24, 24) is the middle of the 48x48 mark, and it must appear at the merged
        // picture's middle.
        assertEquals(mark.getPixel(24, 24), merged.getPixel(merged.getWidth() / 2, merged.getHeight() / 2));
    }
}
