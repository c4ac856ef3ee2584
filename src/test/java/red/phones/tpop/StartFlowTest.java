/*
 * Drives the app's start path under Robolectric: the privacy prompt on StartActivity, the remote
 * config that LauncherActivity applies to the AdConfig and AdBaseActivity statics, and the tab
 * screen of MainActivity. Each test begins from TestSupport.coldStart(false), so the static ad
 * state looks like a first launch with ads on. Two tests answer the app on the port of the
 * server_url resource, one with ConfigServer and one with a JDK HttpServer whose replies are
 * scripted. The third runs with no server, so every request fails. Later screens are reached by
 * reading the intent the previous screen started and building that activity by hand.
 */
package red.phones.tpop;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tai.toupinno.vedioedit.MainActivity;
import tai.toupinno.vedioedit.activty.LauncherActivity;
import tai.toupinno.vedioedit.activty.StartActivity;
import tai.toupinno.vedioedit.ad.AdBaseActivity;
import tai.toupinno.vedioedit.ad.AdConfig;
import tai.toupinno.vedioedit.fragment.Tab2Frament;
import tai.toupinno.vedioedit.fragment.TpFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Privacy prompt, the launcher's remote config, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Set only by tests that need the config endpoint and null otherwise, which tearDown checks
     * before stopping it.
     */
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        // Resets the shared statics with ads not removed; the no-server test relies on this false
        // to see the launcher flip the flag itself.
        TestSupport.coldStart(false);
    }

    @After
    public void tearDown() {
        // Releases the port so a later test can bind the same server_url address again.
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        // Binds to the address in the app's own server_url string, so the app's requests reach it
        // unchanged; the values asserted below must match what this server answers.
        server = ConfigServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
    }

    private AlertDialog privacyPrompt(StartActivity start) {
        // Robolectric records the latest dialog shown; StartActivity shows its prompt during
        // setup, so no waiting is needed before reading it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Matching the title makes sure this is the privacy prompt and not some other dialog.
        assertEquals("用户协议和隐私政策", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void agreeingFetchesTheConfigAndReachesTheTabs() throws Exception {
        // The server must be listening before the launcher is created, because the launcher sends
        // its request on its own.
        startServer();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The positive button is the agreement; the next assertion shows that the start screen
        // then closes.
        privacyPrompt(start).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, which includes finishing this screen and starting the
        // launcher.
        TestSupport.idle();
        assertTrue(start.isFinishing());

        LauncherActivity launcher = TestSupport.next(start, LauncherActivity.class);
        // The fetch completes off the main thread. coldStart left the channel at "1", so any other
        // channel shows the answer has been applied, and waitFor keeps draining the main looper
        // meanwhile.
        TestSupport.waitFor("the config", 10000, () -> !"1".equals(AdConfig.getChannel()));
        assertEquals("5301001", AdConfig.getChannel());
        assertEquals("887100001", AdConfig.getVideoSlotId());
        assertEquals("947100002", AdConfig.getFullVideoSlotId());
        assertEquals("947100003", AdConfig.getExpressSlotId());
        assertEquals("947100004", AdConfig.getBannerSlotId());
        assertEquals("64a1b2c3d4e5f60718293a4b", AdConfig.appId);
        assertFalse(AdConfig.adsRemoved);
        assertEquals(1, AdConfig.adMode);
        // 2 * 60 * 1000 = 120000 ms, the same interval coldStart set.
        assertEquals(2 * 60 * 1000L, AdBaseActivity.adIntervalMillis);

        // the splash ad shows, and its time over leads to the main screen
        TestSupport.waitFor("the splash ad", 10000, () -> launcher.findViewById(R.id.splash_container) != null
                && ((android.view.ViewGroup) launcher.findViewById(R.id.splash_container)).getChildCount() > 0);
        // Moves the main looper's clock four seconds in one step, long enough for the splash
        // countdown to run out without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        MainActivity main = TestSupport.next(launcher, MainActivity.class);
        // Tabs are added under the tags "tab0", "tab1" and so on, and the first one is the visible
        // tab at start.
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("tab0");
        assertTrue(first instanceof TpFragment);
        assertFalse(first.isHidden());
        assertEquals(6, ((android.view.ViewGroup) main.findViewById(R.id.tabBar)).getChildCount());

        ((TpFragment) first).getView().findViewById(R.id.cd_local).performClick();
        TestSupport.idle();
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("tab1").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1") instanceof Tab2Frament);
    }

    @Test
    public void laterStartSkipsThePromptAndDisagreeCloses() throws Exception {
        // A fresh start shows the prompt; the negative button is the refusal.
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        privacyPrompt(first).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(first.isFinishing());
        // Refusing closes the start screen and starts nothing after it.
        assertNull(shadowOf(first).getNextStartedActivity());

        // The refusal is not remembered, so the prompt appears again and is agreed to this time.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        privacyPrompt(again).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Once agreed, a new start shows no prompt: it finishes during setup and its only started
        // intent is for the launcher.
        StartActivity third = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(third.isFinishing());
        Intent next = shadowOf(third).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutTheServerTheStartGoesOnAfterThreeFailures() throws Exception {
        // No server is running, so each of the launcher's config requests fails.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.waitFor("three failed requests", 15000, () -> {
            // Each poll also moves the looper clock by 600 ms, so retry delays posted on the main
            // thread can elapse; the loop ends once the launcher has started something.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        // With no config after the failures, the launcher turns ads off, flipping the false that
        // coldStart set.
        assertTrue(AdConfig.adsRemoved);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** A later start only refreshes the flags, asking with the stored channel; each answer by its rules. */
    @Test
    public void laterStartRefreshesTheFlagsByTheirRules() throws Exception {
        // With a channel and a slot id already stored, the request body must carry this channel,
        // and the slot id must come through every answer unchanged.
        AdConfig.setChannel("5301001");
        AdConfig.setVideoSlotId("887100001");
        String[] answers = {
                // status "0" with this channel's entry "1.1" removes ads; status "0" forces mode 0
                "{\"code\":200,\"closeAd\":0,\"vacation\":1,\"obj\":{\"status\":\"0\",\"vivo\":\"1.1\"}}",
                // channel vivo: closeAd decides; "meizu" overrides the mode; a bad interval is ignored
                "{\"code\":200,\"closeAd\":1,\"vacation\":0,\"obj\":{\"status\":\"1\",\"meizu\":\"2\",\"baidu\":\"x\"}}",
                // not 200: only closeAd counts, the mode stays
                "{\"code\":500,\"closeAd\":0}"};
        // Expected outcome per answer, by index: whether ads end up removed, and the adMode that
        // results.
        boolean[] removed = {true, true, false};
        int[] modes = {0, 2, 1};
        // One-element arrays let the handler lambda and the loop share the captured request body
        // and the current answer index.
        String[] asked = new String[1];
        int[] next = {0};
        // Binds a JDK HttpServer to loopback at the port that server_url names, so the app's
        // requests land here; a backlog of 0 means the system default.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort()), 0);
        // Records the raw request body, then replies with the answer at the current index. The
        // HTTP status is always 200; the JSON "code" field carries the 200 or 500 case.
        fake.createContext("/api/queryConfigByKey", ex -> {
            asked[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = answers[next[0]].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        try {
            for (next[0] = 0; next[0] < answers.length; next[0]++) {
                // Each round starts with adsRemoved set to the opposite of the expected value, so
                // the wait below passes only after this answer is applied. For example, round 0
                // expects true, so the flag starts false. adMode 1 is the baseline that answer 2
                // must leave alone.
                AdConfig.adsRemoved = !removed[next[0]];
                AdConfig.adMode = 1;
                asked[0] = null;
                // A new launcher per round makes one request, which the handler answers with
                // answers[next[0]].
                Robolectric.buildActivity(LauncherActivity.class).setup();
                // Both conditions are needed: the body proves a request arrived, and the flag
                // proves its answer was applied.
                TestSupport.waitFor("answer " + next[0], 10000, () -> asked[0] != null && AdConfig.adsRemoved == removed[next[0]]);
                assertEquals("key=5301001", asked[0]);
                assertEquals("answer " + next[0], modes[next[0]], AdConfig.adMode);
                assertEquals("887100001", AdConfig.getVideoSlotId());
                // None of the answers changes the ad interval, so it stays at the 120000 ms that
                // coldStart set.
                assertEquals(120000L, AdBaseActivity.adIntervalMillis);
            }
        } finally {
            // A delay of 0 stops the server at once, freeing the port even if an assertion failed.
            fake.stop(0);
        }
    }
}
