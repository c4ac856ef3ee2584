/*
 * Renders one launched activity, and any dialog it shows, onto a single shared 1080x1920 bitmap
 * while printing each view tree. The config server and the TV come up before the activity, and the
 * finally block stops them even if launching, drawing or writing fails. For each root view, draw
 * measures, lays out, dumps and paints in that order, so dump prints real sizes. The dialog is
 * painted after the screen on the same canvas, so it sits on top of the dimmed screen.
 */
package red.phones.tpop;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.toupin.lib.screening.device.StandInTv;

import configserver.ConfigServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (surefire skips the name): the host's part. Starts the config server and a stand-in
 * TV, launches one activity under Robolectric (StartActivity unless -Dhost.activity=... names
 * another), prints the view tree of the screen and of a dialog on it, and draws both to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test public void launch() throws Exception {
        // The server listens at the app's own server_url resource, so the launched app reaches it
        // without further setup.
        ConfigServer server = ConfigServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        StandInTv tv = StandInTv.start("客厅电视");
        try {
            // Class.forName throws ClassNotFoundException for an unknown name. The unchecked cast
            // is only tested when Robolectric instantiates the class.
            String name = System.getProperty("host.activity", "tai.toupinno.vedioedit.activty.StartActivity");
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            Activity a = Robolectric.buildActivity(cls).setup().get();
            // Running the queued main-thread work first means anything posted during setup, such
            // as a dialog, is already in place when the screen is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            draw(a.getWindow().getDecorView(), canvas, 1920);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                // 0x66000000 is black at alpha 0x66 (about 40%), painted over the whole screen to
                // dim it before the dialog goes on top.
                canvas.drawColor(0x66000000);
                canvas.save();
                // Moves the dialog 60 px right and 600 px down, so its 960 px width leaves 60 px
                // on each side of the 1080 px screen.
                canvas.translate(60, 600);
                draw(dialog.getWindow().getDecorView(), canvas, 720);
                canvas.restore();
            }
            String out = System.getProperty("host.screenshot", "target/host.png");
            try (FileOutputStream f = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, f); }
            System.out.println("screenshot: " + out);
        } finally {
            // Runs on success and on failure alike, so no TV or server outlives the run.
            tv.shutdown();
            server.stop();
        }
    }

    private static void draw(View root, Canvas canvas, int height) {
        // Height 1920 marks the full-screen case: 1080 wide with an exact height. Any other
        // height, such as the dialog's 720, gets 960 wide and at most that height, so a dialog
        // wraps its content.
        int width = height == 1920 ? 1080 : 960;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, height == 1920 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        // Uses the measured height, so a dialog shorter than 720 is laid out at its own height.
        root.layout(0, 0, width, root.getMeasuredHeight());
        dump(root, "");
        root.draw(canvas);
    }

    static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws a RuntimeException for an id with no resource entry,
            // such as one generated at runtime, and that id is then printed in hex.
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); }
            catch (RuntimeException e) { id = " #0x" + Integer.toHexString(v.getId()); }
        }
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        // The hidden tag covers both INVISIBLE and GONE.
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + v.getWidth() + "x" + v.getHeight()
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
