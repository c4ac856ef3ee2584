/*
 * Robolectric tests of the app's ad flow, run against the real activities and fragments. Each test
 * starts from a cold start with the ADNotice preferences cleared and the ad SDK initialised. It
 * then drives screens by clicks and checks dialogs, banner containers, started intents, and the
 * static ad state in AdConfig and AdBaseActivity. Views are found by their shown text or content
 * description, so the tests rely on the labels "AD", "close" and "dislike". Only the first test
 * starts a local config server; the others set slot ids and adMode directly.
 */
package red.phones.tpop;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tai.toupinno.vedioedit.MainActivity;
import tai.toupinno.vedioedit.activty.ArticleDetailActivity;
import tai.toupinno.vedioedit.activty.LauncherActivity;
import tai.toupinno.vedioedit.activty.WdzpActivity;
import tai.toupinno.vedioedit.ad.AdBaseActivity;
import tai.toupinno.vedioedit.ad.AdConfig;
import tai.toupinno.vedioedit.ad.DislikeDialog;
import tai.toupinno.vedioedit.ad.TTAdHelper;
import tai.toupinno.vedioedit.entity.ArticleModel;
import tai.toupinno.vedioedit.fragment.Tab3Frament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banners, the unlock dialog, full-screen ads, the dislike dialog, the personal-ads switch. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.coldStart(false);
        // Clearing ADNotice removes any stored personal-ads flag. The last test expects the
        // resulting start state to give SDK value "1".
        app.getSharedPreferences("ADNotice", Context.MODE_PRIVATE).edit().clear().commit();
        TTAdHelper.init(null); // as LauncherActivity starts the SDK
    }

    @After
    public void tearDown() throws Exception {
        // server stays null in tests that never start one.
        if (server != null) server.stop();
    }

    /** The view showing this text or described so. */
    private static View find(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings of text or content description.
        // The first match in traversal order is returned.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown full-screen ad: a dialog whose content has the "close" button. */
    private static Dialog fullScreenAd() {
        // getShownDialogs lists every dialog shown so far, closed ones included, hence the
        // isShowing check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), "close") != null) return d;
        }
        return null;
    }

    private ArticleDetailActivity articleScreen() {
        Intent intent = new Intent(app, ArticleDetailActivity.class)
                .putExtra("model", new ArticleModel("t", app.getString(R.string.server_url) + "no-article"));
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static void assertHoldsAd(ViewGroup container) {
        // Exactly one child in the container, with a view inside it shown or described as "AD".
        assertEquals(1, container.getChildCount());
        assertNotNull(find(container.getChildAt(0), "AD"));
    }

    @Test
    public void bannersFromTheConfigFillBothContainersOncePerInterval() throws Exception {
        // server_url is the RxHttp base URL set in App, so the app's requests reach this local
        // server.
        server = ConfigServer.start(app.getString(R.string.server_url));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Waits up to 10000 ms for the config request started from LauncherActivity to fill the
        // banner slot id.
        TestSupport.waitFor("the slot ids", 10000, () -> !AdConfig.getBannerSlotId().isEmpty());
        assertEquals(1, AdConfig.adMode);

        ArticleDetailActivity article = articleScreen();
        assertHoldsAd(article.findViewById(R.id.bannerView));
        assertHoldsAd(article.findViewById(R.id.bannerView2));
        // The first article screen gets a full-screen ad as well as both banners. Its close view
        // hides that dialog.
        Dialog ad = fullScreenAd();
        assertNotNull(ad);
        find(ad.getWindow().getDecorView(), "close").performClick();
        TestSupport.idle();
        assertFalse(ad.isShowing());

        // within the interval, another screen gets no ads
        ArticleDetailActivity again = articleScreen();
        // The second screen's top container stays empty, and no dialog with a close view shows.
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.bannerView)).getChildCount());
        assertNull(fullScreenAd());
    }

    @Test
    public void dislikePickEmptiesItsBannerAndModeZeroSkipsTheFullScreenAd() {
        // Slot ids are set directly, with no config server running.
        AdConfig.setBannerSlotId("banner");
        AdConfig.setExpressSlotId("express");
        ArticleDetailActivity article = articleScreen();
        // No full-screen ad appears here, while the top banner still fills.
        assertNull(fullScreenAd());
        ViewGroup top = article.findViewById(R.id.bannerView);
        assertHoldsAd(top);

        find(top, "dislike").performClick();
        TestSupport.idle();
        DislikeDialog dialog = null;
        // The last DislikeDialog in shown order is taken.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DislikeDialog) dialog = (DislikeDialog) d;
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.lv_dislike_custom);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // The dislike list shows these four reasons, in this order.
        assertEquals(List.of("不感兴趣", "内容质量差", "屏蔽此类广告", "屏蔽该广告主"), names);
        // Picking index 3, the last reason, closes the dialog and empties only the top container.
        // The bottom banner keeps its ad.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, top.getChildCount());
        assertHoldsAd(article.findViewById(R.id.bannerView2));
    }

    private MainActivity videoEditTab() {
        // Tab bar child 2 selects the fragment tagged "tab2", which is Tab3Frament in
        // MainActivity's array.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(2).performClick();
        TestSupport.idle();
        return main;
    }

    private static void clickMore(MainActivity main) {
        // The "more" view is looked up in the layout of the tab2 fragment.
        main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.more).performClick();
        TestSupport.idle();
    }

    private static void assertStarted(MainActivity main, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so a following call checks for a
        // further start.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unlockDialogInVideoEditContinuesOnlyAfterTheAdIsClosed() {
        // In these tests, adMode 2 with a full-video slot id is the case where the tool first
        // offers the unlock dialog.
        AdConfig.adMode = 2;
        AdConfig.setFullVideoSlotId("full");
        MainActivity main = videoEditTab();
        // another screen that waits for ads is open too; it must not continue (it would play a work)
        Robolectric.buildActivity(WdzpActivity.class).setup();
        clickMore(main);
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(unlock.isShowing());
        assertEquals("观看广告可以解锁所有功能哦！", shadowOf(unlock).getMessage().toString());
        // Agreeing shows the full-screen ad but starts nothing yet.
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Dialog ad = fullScreenAd();
        assertNotNull(ad);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Closing the ad starts WdzpActivity exactly once, even with a second waiting screen open,
        // and clears pendingAdClassName.
        find(ad.getWindow().getDecorView(), "close").performClick();
        TestSupport.idle();
        assertStarted(main, WdzpActivity.class);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(AdBaseActivity.pendingAdClassName);

        // after the first watch the dialog is not offered again
        clickMore(main);
        // The same instance as before means no new alert dialog was built. WdzpActivity starts
        // directly, with no ad.
        assertSame(unlock, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(fullScreenAd());
        assertStarted(main, WdzpActivity.class);
    }

    @Test
    public void cancelLeavesTheToolWaiting() {
        AdConfig.adMode = 2;
        AdConfig.setFullVideoSlotId("full");
        MainActivity main = videoEditTab();
        clickMore(main);
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        // Declining closes the dialog without an ad and keeps Tab3Frament's class name as
        // pendingAdClassName.
        unlock.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(unlock.isShowing());
        assertNull(fullScreenAd());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Tab3Frament.class.getName(), AdBaseActivity.pendingAdClassName);
        // still offered next time
        clickMore(main);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // unlockDialogEnabled stays true after a decline.
        assertTrue(AdBaseActivity.unlockDialogEnabled);
    }

    @Test
    public void toolsContinueAtOnceWithAdsRemovedOrAnotherMode() {
        // Mode 1 skips the dialog: getLatestAlertDialog is null, so no alert dialog was shown, and
        // WdzpActivity starts at once.
        AdConfig.adMode = 1;
        MainActivity main = videoEditTab();
        clickMore(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertStarted(main, WdzpActivity.class);

        AdConfig.adMode = 2;
        // With adsRemoved set, mode 2 also goes straight to the tool.
        AdConfig.adsRemoved = true;
        clickMore(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertStarted(main, WdzpActivity.class);
    }

    private static String sdkData() throws Exception {
        // Reads the SDK's private static "config" field by reflection, to get the data string it
        // was initialised with.
        Field config = TTAdSdk.class.getDeclaredField("config");
        config.setAccessible(true);
        return ((TTAdConfig) config.get(null)).getData();
    }

    @Test
    public void personalAdsSwitchOnMyTabFlipsTheStoredFlagAndTheSdkData() throws Exception {
        // After a cold start with cleared preferences, the SDK data carries personal ads on, value
        // "1".
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]", sdkData());
        // Tab bar child 5 selects the fragment tagged "tab5", which is SettingFragment in
        // MainActivity's array.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(5).performClick();
        TestSupport.idle();
        ImageView toggle = main.getSupportFragmentManager().findFragmentByTag("tab5").getView().findViewById(R.id.qib_user_notice);
        assertEquals(View.VISIBLE, toggle.getVisibility()); // channel "vivo"
        assertEquals(R.mipmap.icon_set_notice_open, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // One click turns personal ads off in every place checked: the toast, the stored isOpen
        // flag, the SDK data "0" and the closed icon.
        toggle.performClick();
        TestSupport.idle();
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("ADNotice", Context.MODE_PRIVATE).getBoolean("isOpen", true));
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]", sdkData());
        assertEquals(R.mipmap.icon_set_notice_close, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // the stored flag goes into the config of the next start
        TestSupport.coldStart(false);
        // A fresh init after the cold start reads the stored flag, so the SDK data stays "0".
        TTAdHelper.init(null);
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]", sdkData());

        // The toggle from the first MainActivity is clicked again and turns the value back to "1".
        toggle.performClick();
        TestSupport.idle();
        assertEquals("个性化推荐已开启", ShadowToast.getTextOfLatestToast());
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]", sdkData());
    }
}
