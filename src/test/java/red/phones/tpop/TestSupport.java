package red.phones.tpop;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tai.toupinno.vedioedit.ad.AdBaseActivity;
import tai.toupinno.vedioedit.ad.AdConfig;
import tai.toupinno.vedioedit.ad.TTAdHelper;
import tai.toupinno.vedioedit.util.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: app-wide state back to a first start, waiting, following intents. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Statics survive between tests in one sandbox: put them back as a cold start has them. */
    public static void coldStart(boolean adsRemoved) throws Exception {
        AdConfig.adsRemoved = adsRemoved;
        AdConfig.adMode = 0;
        AdConfig.setChannel("1");
        AdConfig.setVideoSlotId("");
        AdConfig.setFullVideoSlotId("");
        AdConfig.setExpressSlotId("");
        AdConfig.setBannerSlotId("");
        AdBaseActivity.pendingAdClassName = null;
        AdBaseActivity.unlockDialogEnabled = true;
        AdBaseActivity.adIntervalMillis = 120000L;
        AdBaseActivity.lastAdTimeMillis = 0L;
        Field initialized = TTAdHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        Field sdkReady = com.bytedance.sdk.openadsdk.TTAdSdk.class.getDeclaredField("initSuccess");
        sdkReady.setAccessible(true);
        sdkReady.setBoolean(null, false);
        // Screens of earlier tests are never destroyed: a new bus keeps them from taking events.
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        TimeUtils.getDocumentFiles().clear();
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads finish. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The activity that `from` started last must be `cls`; it is created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** A short test video (picture and sound) made by ffmpeg. */
    public static File makeVideo(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File out = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", out.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
        return out;
    }

    /** Duration in seconds and stream kinds of a media file, from ffprobe. */
    public static String probe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type,width,height",
                "-of", "compact", file.getAbsolutePath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }
}
