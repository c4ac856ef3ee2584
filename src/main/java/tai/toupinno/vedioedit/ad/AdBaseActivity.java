/*
 * Base activity that shows ads and gates actions according to AdConfig. showAdThenContinue either
 * runs onAdFinished at once or, in ad mode 2, records the class name in the static
 * pendingAdClassName and opens the unlock dialog. The AdCloseEvent from AdManager then reaches
 * adClose in every registered screen, and only the one whose class matches continues. The EventBus
 * registration lasts from onCreate to onDestroy.
 */
package tai.toupinno.vedioedit.ad;

import android.os.Bundle;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tai.toupinno.vedioedit.base.BaseActivity;

public abstract class AdBaseActivity extends BaseActivity {
    protected boolean adShowing = false;
    /**
     * Shared with AdFragment, so one pending name covers activities and fragments alike, and a
     * newer request overwrites an older one.
     */
    public static String pendingAdClassName = null;
    public static boolean unlockDialogEnabled = true;
    public static long adIntervalMillis = 120000L;
    public static long adTimestamp = 0;

    public static long lastAdTimeMillis = 0L;

    private void showFullScreenAd() {
        if (AdConfig.adMode == 0) {
            return;
        }
        this.adShowing = true;

        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showExpressFullScreen();
    }

    private void showBannerAd(ViewGroup container) {
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showBannerAd(container);
    }

    protected void onAdFinished() {
    }

    /**
     * Throttled by the static lastAdTimeMillis. With the default of 120000 ms, an ad shown at 0 s
     * blocks a call at 90 s and allows one at 130 s. The starting value of 0 lets the first call
     * through. The full-screen part is skipped in ad mode 0, but the banners are not.
     */
    protected void showBannersIfDue(ViewGroup topContainer, ViewGroup bottomContainer) {
        if (AdConfig.adsRemoved) {
            return;
        }

        long current = System.currentTimeMillis();
        if ((current - lastAdTimeMillis) >= adIntervalMillis) {
            lastAdTimeMillis = current;
            showFullScreenAd();
            showBannerAd(topContainer);
            showBannerAd(bottomContainer);
        }
    }

    protected void showAdThenContinue() {
        if (AdConfig.adsRemoved) {
            this.onAdFinished();
            return;
        }

        pendingAdClassName = this.getClass().getName();
        if (AdConfig.adMode == 2) {
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(this);
            adManager.showUnlockDialog();
            return;
        }
        this.onAdFinished();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent adCloseEvent) {
        // Clearing the name means any later subscriber of the same class skips this event.
        if (this.getClass().getName().equals(pendingAdClassName)) {
            pendingAdClassName = null;
            this.onAdFinished();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent adDialogCloseEvent) {
        if (this.adShowing) {
            this.adShowing = false;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
