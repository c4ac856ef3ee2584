/*
 * Splash screen that fetches remote settings, applies them to static ad settings, then shows a
 * full-screen splash ad before opening the main screen. init picks one of two form posts to the
 * same endpoint. Each retries on error, and every path ends in checkAndStart, which starts the ad
 * SDK after a short delay. startAdSdk and loadSplashAd send these outcomes to goMain: ads switched
 * off, SDK failure, load error, timeout, skip and countdown end. The two requests share
 * retryCount, and the settings they write sit in static fields of AdConfig and AdBaseActivity.
 */
package tai.toupinno.vedioedit.activty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttpFormParam;
import rxhttp.wrapper.param.RxHttp;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.MainActivity;
import tai.toupinno.vedioedit.ad.AdBaseActivity;
import tai.toupinno.vedioedit.ad.AdConfig;
import tai.toupinno.vedioedit.ad.AdScreenUtil;
import tai.toupinno.vedioedit.ad.TTAdHelper;
import tai.toupinno.vedioedit.base.BaseActivity;
import tai.toupinno.vedioedit.entity.AdConfigModel;

public class LauncherActivity extends BaseActivity {

    /**
     * Native ad loader, created in loadSplashAd from the helper's ad manager.
     */
    private TTAdNative adNative;
    /**
     * When true, loadSplashAd asks for an ad four fifths of the screen height.
     */
    private boolean useScaledSize = false;
    /**
     * Attempt counter shared by both config requests. Starting at 1 with the "greater than 2" test
     * allows three attempts in all.
     */
    private int retryCount = 1;

    /**
     * Finishing right after starting MainActivity removes the splash from the back stack.
     */
    private void goMain() {
        startActivity(new Intent(hostActivity, MainActivity.class));
        finish();
    }

    /**
     * Fetches only the ad switches, keyed by the stored channel. On error it retries, then falls
     * through to checkAndStart. On a reply it sets adsRemoved, adMode and the ad interval before
     * calling checkAndStart.
     */
    private void requestAdConfig() {
        RxHttpFormParam post = RxHttp.postForm("api/queryConfigByKey");
        post.add("key", AdConfig.getChannel());
        post.asClass(AdConfigModel.class).to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onError(Throwable e) {
                        // Trace: a failure at 1 makes it 2, a failure at 2 makes it 3, then 3 is
                        // greater than 2 and the splash goes on without new settings.
                        if (retryCount > 2)
                            checkAndStart();
                        else {
                            retryCount++;
                            LauncherActivity.this.requestAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(AdConfigModel configModel) {
                        if (configModel.getCode() == 200) {
                            Map<String, String> info = configModel.getObj();
                            if (info != null) {
                                String status = info.get("status");
                                // The build's channel string is used as a key into the returned
                                // map, and a value of "1.1" there means ads are off. With status
                                // "0" and that value, ads are off at once. Otherwise two named
                                // channels follow the closeAd flag whenever it is not -1, and the
                                // rest fall back to the "1.1" test.
                                if ("0".equals(status) && "1.1".equalsIgnoreCase(info.get(getString(R.string.channel)))) {
                                    AdConfig.adsRemoved = true;
                                }
                                else {
                                    String channel = getString(R.string.channel);
                                    if (configModel.getCloseAd() != -1 && ("huawei".equals(channel) || "vivo".equals(channel))) {
                                        AdConfig.adsRemoved = configModel.getCloseAd() == 1;
                                    } else {
                                        AdConfig.adsRemoved = "1.1".equalsIgnoreCase(info.get(getString(R.string.channel)));
                                    }
                                }
                                // Mode precedence runs in order: the vacation value, then 0 when
                                // status is "0", then a "1" or "2" from another key overrides
                                // both. For example, vacation 2 with status "0" and that key set
                                // to "1" ends as 1.
                                AdConfig.adMode = configModel.getVacation();
                                if ("0".equals(status))
                                    AdConfig.adMode = 0;

                                String m = info.get("meizu");
                                if ("1".equals(m)) {
                                    AdConfig.adMode = 1;
                                } else if ("2".equals(m)) {
                                    AdConfig.adMode = 2;
                                }

                                // value is given in minutes
                                String interval = info.get("baidu");
                                if (!TextUtils.isEmpty(interval)) {
                                    try {
                                        // For example, "5" gives 300000 ms. A value that is not a
                                        // number is logged and leaves the previous interval
                                        // unchanged.
                                        int minutes = Integer.parseInt(interval);
                                        AdBaseActivity.adIntervalMillis = minutes * 60 * 1000;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Without the map, or with a non-200 code, only the closeAd flag
                                // decides, and 1 means ads are off.
                                AdConfig.adsRemoved = configModel.getCloseAd() == 1;
                            }
                        } else {
                            AdConfig.adsRemoved = configModel.getCloseAd() == 1;
                        }
                        LauncherActivity.this.checkAndStart();
                    }
                });
    }

    /**
     * Analytics start with the stored app id and the build's channel string, with automatic page
     * tracking.
     */
    private void initUmeng() {
        String channel = getString(R.string.channel);
        UMConfigure.init(this, AdConfig.appId, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Analytics and the ad SDK start only when ads are on. The SDK is initialised once per
     * process, so later launches go straight to loading the splash ad.
     */
    private void startAdSdk() {
        if (!AdConfig.adsRemoved) {
            initUmeng();
            Log.i("广告TAG", "开始初始化");
            if (!TTAdSdk.isInitSuccess()) {
                TTAdHelper.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        LauncherActivity.this.loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        // An SDK that fails to start marks ads as off for the rest of the session.
                        AdConfig.adsRemoved = true;
                        goMain();
                    }
                });
            } else {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            }
        } else {
            goMain();
        }
    }

    /**
     * Filled by LauncherActivity_ViewBinding; it is package-private so that class can assign it.
     */
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * Requests a splash ad sized to the whole screen: width in dp, height converted from real
     * pixels to dp, and the image size in pixels. The trailing 3000 is the load timeout in
     * milliseconds, after which onTimeout sends the user on.
     */
    private void loadSplashAd() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        float expressViewWidth = AdScreenUtil.getScreenWidthDp(this);
        int imageWidth = AdScreenUtil.getScreenWidth(LauncherActivity.this);
        int imageHeight = AdScreenUtil.getScreenHeight(LauncherActivity.this);

        float expressViewHeight = AdScreenUtil.pxToDp(this, imageHeight);

        // Example: a screen 2400 px tall requests an image 1920 px tall, and the dp height shrinks
        // by the same four fifths.
        if (useScaledSize) {
            expressViewHeight = expressViewHeight * 4 / 5.0f;
            imageHeight = (int) (imageHeight * 4 / 5.0f);
        }

        adNative = TTAdHelper.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getVideoSlotId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .build();

        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                goMain();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad view is shown only while the activity is still live and the container is
                // bound; otherwise the splash gives way to the main screen.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);

                    mSplashContainer.setVisibility(View.VISIBLE);
                    // With ads off, the view stays visible but ignores taps.
                    if (AdConfig.adsRemoved) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    goMain();
                }

                // Skip and countdown end both leave the splash, while clicks and impressions are
                // only logged.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");

                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        goMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        goMain();
                    }
                });
                // Download-type ads get a listener whose only state is a flag set on the first
                // progress report.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean started = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!started) {
                                started = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }

            // Hitting the time limit is treated like a load error and opens the main screen.
            @Override
            public void onTimeout() {
                goMain();
            }
        }, 3000);
    }

    /**
     * Fuller variant, used when no slot settings are stored yet. It posts a fixed key and copies
     * the channel, the four slot ids and the app id from the reply into AdConfig. It then applies
     * the same ad switches as requestAdConfig, minus the status check on adsRemoved.
     */
    private void requestConfig() {
        RxHttpFormParam post = RxHttp.postForm("api/queryConfigByKey");
        post.add("key", "red.phones.tpop");
        post.asClass(AdConfigModel.class).to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onError(Throwable e) {
                        // Shares its counter with requestAdConfig, so the same three-attempt limit
                        // applies.
                        if (retryCount > 2)
                            checkAndStart();
                        else {
                            retryCount++;
                            LauncherActivity.this.requestConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(AdConfigModel configModel) {
                        if (configModel.getCode() == 200) {
                            Map<String, String> info = configModel.getObj();
                            if (info != null) {
                                AdConfig.setChannel(info.get("appName"));
                                AdConfig.setVideoSlotId(info.get("huawei"));
                                AdConfig.setFullVideoSlotId(info.get("vivo"));
                                AdConfig.setExpressSlotId(info.get("xiaomi"));
                                AdConfig.setBannerSlotId(info.get("oppo"));
                                AdConfig.setAppId(info.get("three"));
                                String channel = getString(R.string.channel);
                                if (configModel.getCloseAd() != -1 && ("huawei".equals(channel) || "vivo".equals(channel))) {
                                    AdConfig.adsRemoved = configModel.getCloseAd() == 1;
                                } else {
                                    AdConfig.adsRemoved = "1.1".equalsIgnoreCase(info.get(getString(R.string.channel)));
                                }
                                AdConfig.adMode = configModel.getVacation();
                                String status = info.get("status");
                                if ("0".equals(status))
                                    AdConfig.adMode = 0;

                                String m = info.get("meizu");
                                if ("1".equals(m)) {
                                    AdConfig.adMode = 1;
                                } else if ("2".equals(m)) {
                                    AdConfig.adMode = 2;
                                }

                                // value is given in minutes
                                String interval = info.get("baidu");
                                if (!TextUtils.isEmpty(interval)) {
                                    try {
                                        int minutes = Integer.parseInt(interval);
                                        AdBaseActivity.adIntervalMillis = minutes * 60 * 1000;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                AdConfig.adsRemoved = configModel.getCloseAd() == 1;
                            }
                        } else {
                            AdConfig.adsRemoved = configModel.getCloseAd() == 1;
                        }
                        LauncherActivity.this.checkAndStart();
                    }
                });
    }

    /**
     * An empty video slot id leaves nothing to load, so ads are forced off and startAdSdk goes
     * straight to the main screen. The 500 ms delay is posted to a Handler on the calling thread's
     * looper.
     */
    private void checkAndStart() {
        if (TextUtils.isEmpty(AdConfig.getVideoSlotId())) {
            AdConfig.adsRemoved = true;
        }
        new Handler().postDelayed(this::startAdSdk, 500);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void init() {
        // When an existing task is brought to the front through this entry point, the splash
        // closes at once instead of running its config and ad flow again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Each launch resets the shared ad timestamp and re-enables the unlock dialog.
        AdBaseActivity.adTimestamp = 0;
        AdBaseActivity.unlockDialogEnabled = true;
        // The full request runs when the stored channel is "1" or no video slot id is stored;
        // otherwise only the ad switches are refreshed.
        if ("1".equals(AdConfig.getChannel()) || TextUtils.isEmpty(AdConfig.getVideoSlotId())) {
            requestConfig();
        } else {
            requestAdConfig();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate sets the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar so the splash ad can fill the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Detaches the ad view before the activity goes away.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
