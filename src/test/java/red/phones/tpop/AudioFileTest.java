/*
 * Drives the audio-casting and file-casting screens from a MainActivity that is rebuilt for each
 * test after a cold start and a permission grant. The test files are written under Robolectric's
 * external storage. The audio test works through listing, renaming, deleting, recording and
 * casting as one sequence, and each step depends on the list the previous step left behind. The
 * file test writes documents, hidden entries and an audio file. It then checks the scan result,
 * the cached second visit, filtering by tab, the toast shown when casting a document, and
 * deletion. The row, text, toast and withText helpers come from CastTest.
 */
package red.phones.tpop;

import android.app.*;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.quexin.pickmedialib.MediaModel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import tai.toupinno.vedioedit.*;
import tai.toupinno.vedioedit.activty.*;
import tai.toupinno.vedioedit.view.RecordDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static red.phones.tpop.CastTest.*;
import static red.phones.tpop.TestSupport.*;

/** Audio casting with recording and renaming, file casting. */
@RunWith(RobolectricTestRunner.class)
public class AudioFileTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        coldStart(true);
        grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes a zero-filled file whose size comes from its path: path length times 100 bytes. For
     * example, "docs/c.pdf" has 10 characters and gives 1000 bytes, the size asserted later.
     */
    private static File put(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates parents such as Music or the hidden .cache directory. An existing directory is
        // fine, because the result is ignored.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[path.length() * 100]);
        return file;
    }

    @Test
    public void listsRenamesDeletesRecordsAndCastsAudio() throws Exception {
        for (String name : new String[]{"Music/a.mp3", "Music/b.v2.wav"}) {
            // Registers a duration of 65000 ms for each file, so the list shows 65 s as "01:05".
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(put(name).getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        }
        main.findViewById(R.id.img_cd_share).performClick();
        idle();
        AudioTPActivity screen = next(main, AudioTPActivity.class);
        RecyclerView list = screen.findViewById(R.id.listView);
        // Waits up to 5000 ms for the adapter to hold both files before reading rows.
        waitFor("the audio list", 5000, () -> list.getAdapter().getItemCount() == 2);
        assertEquals("a.mp3", text(row(list, 0), R.id.tv_name));
        assertEquals("01:05", text(row(list, 0), R.id.tv_time));

        row(list, 0).findViewById(R.id.iv_rename).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(rename).getView();
        // The rename dialog is pre-filled with the name minus its extension, and the extension is
        // added back on confirm.
        assertEquals("a", input.getText().toString());
        input.setText("song");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("song.mp3", text(row(list, 0), R.id.tv_name));
        // only the last dot parts off the extension
        row(list, 1).findViewById(R.id.iv_rename).performClick();
        rename = ShadowAlertDialog.getLatestAlertDialog();
        input = (EditText) shadowOf(rename).getView();
        assertEquals("b.v2", input.getText().toString());
        input.setText("tune");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tune.wav", text(row(list, 1), R.id.tv_name));
        // Deletes tune.wav, which leaves only song.mp3.
        row(list, 1).findViewById(R.id.iv_delete).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        screen.findViewById(R.id.recordButton).performClick();
        idle();
        View record = ShadowDialog.getLatestDialog().findViewById(R.id.iv_record);
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.tv_time);
        // a short tap records nothing and keeps the dialog
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Climbs the parent chain from the record button to the RecordDialog view that owns the
        // timer read below.
        View dialog = record;
        while (!(dialog instanceof RecordDialog)) dialog = (View) dialog.getParent();
        // A long press starts recording. The wait then lasts until the clock leaves 00:00, so the
        // recording has a non-zero length.
        record.performLongClick();
        waitFor("the time running", 5000, () -> !"00:00".equals(time.getText().toString()));
        // The time is captured before release, so the new row's duration can be compared with what
        // the clock showed.
        String took = time.getText().toString();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        // The new recording is listed first, so row 0 now holds it and the count is 2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(took, text(row(list, 0), R.id.tv_time));
        // Reads the private "timer" field. Timer.schedule throws IllegalStateException on a
        // cancelled Timer, so the assertion proves the release cancelled it.
        java.util.Timer timer = org.robolectric.util.ReflectionHelpers.getField(dialog, "timer");
        assertThrows(IllegalStateException.class, () -> timer.schedule(new java.util.TimerTask() { // cancelled with the dialog
            @Override public void run() { }
        }, 1));

        row(list, 0).findViewById(R.id.iv_tp).performClick();
        Intent cast = shadowOf(screen).getNextStartedActivity();
        // TYPE 3 is the same value CastTest passes when casting audio.
        assertEquals(3, cast.getIntExtra("TYPE", 0));
        // The expected path joins the app's save directory with the shown name, which places
        // recordings there.
        String saved = new File(App.getContext().getSaveDir(), text(row(list, 0), R.id.tv_name)).getPath();
        assertEquals(saved, ((MediaModel) cast.getParcelableExtra("MODEL")).getPath());
    }

    @Test
    public void scansDocumentsSkippingHiddenOnesAndFiltersByTab() throws Exception {
        File pdf = put("docs/c.pdf");
        // Of these seven and c.pdf, the hidden .f.txt, g.doc inside the hidden .cache, and h.mp3
        // are expected to be skipped. That leaves five: a.txt, b.docx, c.pdf, d.pptx and
        // e.v2.xlsx.
        for (String name : new String[]{"a.txt", "docs/b.docx", "d.pptx", "e.v2.xlsx", ".f.txt", ".cache/g.doc", "h.mp3"}) put(name);
        main.findViewById(R.id.img_audio).performClick();
        idle();
        FileTPActivity screen = next(main, FileTPActivity.class);
        Dialog wait = ShadowDialog.getLatestDialog();
        // A wait dialog with this text is shown while the scan runs and is gone once the list
        // fills.
        assertNotNull(withText(wait, "正在查找文件"));
        RecyclerView list = screen.findViewById(R.id.listView);
        waitFor("the scan", 5000, () -> list.getAdapter().getItemCount() == 5); // e.v2.xlsx among them
        assertFalse(wait.isShowing());
        // a later visit shows the cache without the wait dialog
        FileTPActivity again = Robolectric.buildActivity(FileTPActivity.class).setup().get();
        assertEquals(5, ((RecyclerView) again.findViewById(R.id.listView)).getAdapter().getItemCount());
        // The same latest dialog proves the second visit opened no wait dialog of its own.
        assertSame(wait, ShadowDialog.getLatestDialog());

        row(screen.findViewById(R.id.recyclerView), 2).performClick(); // PDF
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("c.pdf", text(row(list, 0), R.id.tv_name));
        // 1000 bytes, the size put gives "docs/c.pdf".
        assertEquals("1000.000B", text(row(list, 0), R.id.tv_size));
        row(list, 0).performClick();
        String says = "文件暂时无法投屏" + pdf.getPath();
        assertEquals(says, toast());
        // Clearing the toasts means the next toast() fails unless the cast icon shows a new toast
        // of its own.
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.iv_tp).performClick();
        assertEquals(says, toast());
        row(list, 0).findViewById(R.id.iv_delete).performClick();
        idle();
        // Deleting the only PDF empties the filtered list.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
