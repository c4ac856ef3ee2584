/*
 * Covers the tab at index 5 of MainActivity and the screens opened from its rows (feedback,
 * privacy policy, user agreement), along with the About screen, the article page and the tab at
 * index 3. Web content arrives from one of two local sources: a ConfigServer started at the app's
 * server_url, or a JDK HttpServer on loopback that returns one fixed body for every path. tearDown
 * stops whichever of the two a test started. RecordingWebView is registered through @Config and
 * keeps every script a WebView evaluates, so a test can assert the exact sequence of calls made
 * after a page loads.
 */
package red.phones.tpop;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import tai.toupinno.vedioedit.MainActivity;
import tai.toupinno.vedioedit.activty.AboutActivity;
import tai.toupinno.vedioedit.activty.ArticleDetailActivity;
import tai.toupinno.vedioedit.activty.FeedbackActivity;
import tai.toupinno.vedioedit.activty.PrivacyActivity;
import tai.toupinno.vedioedit.entity.ArticleModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab and its screens, About, the article page, the 语录 tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MineTabTest.RecordingWebView.class)
public class MineTabTest {
    /** Keeps every script a WebView evaluates (the stock shadow keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every WebView shadow in the run; setUp clears it so each test
         * sees only its own scripts.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Still delegates, so the stock shadow keeps tracking the last script as before.
            super.evaluateJavascript(script, callback);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the tests that need a server and null otherwise, hence the null checks in
     * tearDown.
     */
    private ConfigServer configServer;
    private HttpServer http;

    @Before
    public void setUp() throws Exception {
        TestSupport.coldStart(true);
        RecordingWebView.scripts.clear();
    }

    @After
    public void tearDown() {
        if (configServer != null) configServer.stop();
        // stop(0) closes the server at once instead of waiting for open exchanges to finish.
        if (http != null) http.stop(0);
    }

    /** Serves one answer at every path, on the given port (0: any free one); returns its base URL. */
    private String serve(int port, String body) throws Exception {
        // Binds to loopback only; backlog 0 lets the system pick its default queue length.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Context "/" matches every request path, so a URL such as base + "post.html" gets the
        // same body.
        http.createContext("/", ex -> {
            // Content-Length is counted in UTF-8 bytes, not chars: a two-character Chinese word
            // takes six bytes, and counting chars would cut the body short.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        // Reading the port back from getAddress turns a requested port 0 into the one actually
        // bound.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Depends on the tab fragments being tagged "tab" plus their index; a missing tag fails here
     * with a null fragment.
     */
    private Fragment tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(index).performClick();
        TestSupport.idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("tab" + index);
        assertFalse(fragment.isHidden());
        return fragment;
    }

    /**
     * Builds a fresh MainActivity on each call, so one test can open the same screen twice from
     * clean state.
     */
    private <T extends android.app.Activity> T openFromMine(int rowId, Class<T> cls) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 5).getView().findViewById(rowId).performClick();
        TestSupport.idle();
        return TestSupport.next(main, cls);
    }

    private static boolean showsText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches on contained text without regard to case, so a longer label
        // holding the text also counts.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static String title(View topbar) {
        return ((QMUITopBarLayout) topbar).getTopBar().getTitle().toString();
    }

    /**
     * A dialog counts only while it is still showing, so tips dismissed earlier in a test cannot
     * satisfy a later check.
     */
    private static boolean tipShown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && showsText(d.getWindow().getDecorView(), text)) return true;
        }
        return false;
    }

    @Test
    public void feedbackNeedsBothFieldsThenCloses() {
        FeedbackActivity feedback = openFromMine(R.id.feedback, FeedbackActivity.class);
        View submit = feedback.findViewById(R.id.btnSubmit);
        ((EditText) feedback.findViewById(R.id.etphonenum)).setText("13800000000");
        submit.performClick();
        TestSupport.idle();
        assertTrue(tipShown("请先填写意见或者联系方式"));
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.etContent)).setText("投屏很好用");
        submit.performClick();
        TestSupport.idle();
        assertTrue(tipShown("提交成功"));
        assertTrue(feedback.isFinishing());
    }

    private void assertNamesGivenAfterLoad(PrivacyActivity page, String url) {
        WebView webView = page.findViewById(R.id.webView);
        // Calls the WebView client's onPageFinished directly, as a real page load would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // The list must hold exactly these two scripts in this order: company name first, then app
        // name; any extra script breaks the equality.
        assertEquals(List.of("setCompany('" + app.getString(R.string.companyname) + "')",
                "textModify('" + app.getString(R.string.app_name) + "')"), RecordingWebView.scripts);
    }

    @Test
    public void privacyPolicyComesFromTheConfigServer() throws Exception {
        configServer = ConfigServer.start(app.getString(R.string.server_url));
        PrivacyActivity page = openFromMine(R.id.layoutPrivacy, PrivacyActivity.class);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        // The policy is fetched off the main thread, so the test polls for up to 10000 ms for the
        // loaded data.
        TestSupport.waitFor("the policy", 10000, () -> web.getLastLoadDataWithBaseURL() != null);
        String html = web.getLastLoadDataWithBaseURL().data;
        // The page is built as HTML with its own script functions in front of the server's policy
        // text; the HTML is the message if the check fails.
        assertTrue(html, html.startsWith("<html><head><meta charset=\"utf-8\"><script>function setCompany"));
        assertTrue(html.contains("<h3>隐私政策</h3>"));
        assertEquals("隐私政策", title(page.findViewById(R.id.topbar)));
        // "about:blank" is passed as the finished URL because the page came from loaded data
        // rather than from a URL.
        assertNamesGivenAfterLoad(page, "about:blank");
    }

    @Test
    public void privacyPolicyFallsBackToTheBundledPage() throws Exception {
        String bundled = "file:///android_asset/privacy_policy.html";
        // no server: the request fails
        PrivacyActivity failed = openFromMine(R.id.layoutPrivacy, PrivacyActivity.class);
        ShadowWebView web = shadowOf((WebView) failed.findViewById(R.id.webView));
        TestSupport.waitFor("the fallback", 10000, () -> web.getLastLoadedUrl() != null);
        assertEquals(bundled, web.getLastLoadedUrl());

        // an answer with no content
        serve(URI.create(app.getString(R.string.server_url)).getPort(), "{\"code\":200,\"obj\":{\"privContent\":\"\"}}");
        PrivacyActivity empty = openFromMine(R.id.layoutPrivacy, PrivacyActivity.class);
        ShadowWebView web2 = shadowOf((WebView) empty.findViewById(R.id.webView));
        TestSupport.waitFor("the fallback", 10000, () -> web2.getLastLoadedUrl() != null);
        assertEquals(bundled, web2.getLastLoadedUrl());
        // The fallback loads the bundled asset by URL and never loads data.
        assertEquals(null, web2.getLastLoadDataWithBaseURL());
    }

    @Test
    public void userAgreementIsTheBundledPage() throws Exception {
        // The user agreement loads straight from assets with no server involved, yet the same two
        // scripts follow its load.
        PrivacyActivity page = openFromMine(R.id.policy, PrivacyActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/user_agreement.html", url);
        assertEquals("用户协议", title(page.findViewById(R.id.topbar)));
        assertNamesGivenAfterLoad(page, url);
    }

    @Test
    public void aboutShowsTitleAndVersionAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        assertEquals("关于我们", title(about.findViewById(R.id.topbar)));
        assertEquals("V1.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // On this screen the top-bar right button closes the activity.
        about.findViewById(R.id.topbar_right_btn).performClick();
        assertTrue(about.isFinishing());
    }

    private ArticleDetailActivity article(String url) {
        // The article title is "t"; only the URL matters to these checks.
        Intent intent = new Intent(app, ArticleDetailActivity.class).putExtra("model", new ArticleModel("t", url));
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    @Test
    public void articleShowsTheCleanedContent() throws Exception {
        // Port 0 lets the system choose a free port; the body mixes page chrome, content and
        // trailing blocks.
        String url = serve(0, "<html><body><div class=\"nav\">导航</div><div class=\"single-content\">"
                + "<p>正文<a href=\"http://x/\">链接</a></p><img src=\"a.png\" style=\"width:20px\">"
                + "<div class=\"reply-read\">广告</div></div></body></html>");
        ArticleDetailActivity page = article(url + "post.html");
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        TestSupport.waitFor("the article", 10000, () -> web.getLastLoadDataWithBaseURL() != null);
        // All whitespace is stripped so only markup and text are compared.
        String html = web.getLastLoadDataWithBaseURL().data.replaceAll("\\s+", "");
        // Only the inner content of the single-content div survives: the nav and reply-read blocks
        // are dropped, the link loses its href, and the image's style is replaced by width 100%
        // and height auto.
        assertEquals("<p>正文<a>链接</a></p><imgsrc=\"a.png\"width=\"100%\"height=\"auto\">", html);
    }

    @Test
    public void articleFetchFailureShowsTheRetryTip() throws Exception {
        int closedPort;
        // Binds a free loopback port and closes it straight away, so nothing listens there when
        // the article is requested.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        ArticleDetailActivity page = article("http://127.0.0.1:" + closedPort + "/post.html");
        TestSupport.waitFor("the tip", 10000, () -> tipShown("加载失败，请重试！"));
        // A failed fetch must leave the WebView without loaded data.
        assertEquals(null, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void quotesTabShowsTitleAndList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = tab(main, 3).getView();
        assertEquals("语录", title(view.findViewById(R.id.topbar)));
        assertTrue(view.findViewById(R.id.list).isShown());
    }
}
