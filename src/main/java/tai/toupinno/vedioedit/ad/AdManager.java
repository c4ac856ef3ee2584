/*
 * Singleton that loads and shows the ad SDK's full-screen video and banner ads for the activity
 * last passed to setActivity, and reports outcomes over EventBus. AdCloseEvent tells the waiting
 * screen to continue: it is posted after an unlock video closes or fails to load, and when the
 * unlock dialog is not needed. AdDialogCloseEvent is posted when the express full-screen ad is
 * skipped. After a video closes, loadFullScreenAd(false) preloads the next one into fullScreenAd
 * so that the next showFullScreenVideo can show it at once.
 */
package tai.toupinno.vedioedit.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.App;

public class AdManager {
    private static AdManager instance;
    /**
     * Every show path uses whatever activity was set last, so the shown callers set it right
     * before showing.
     */
    private Activity activity;
    /**
     * Holds a preloaded video, or null when none is ready. It is cleared in onAdClose, so an ad
     * that has been shown is not reused.
     */
    private TTFullScreenVideoAd fullScreenAd;
    private TTAdNative adNative;

    private AdManager() {
        this.adNative = TTAdHelper.getAdManager().createAdNative(App.getContext());
    }

    private void postCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    private void postDialogCloseEvent() {
        EventBus.getDefault().post(new AdDialogCloseEvent());
    }

    /**
     * Creates the instance on first use and recreates adNative whenever it is null, so later calls
     * retry the SDK.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        if (instance.adNative == null) {
            instance.adNative = TTAdHelper.getAdManager().createAdNative(App.getContext());
        }
        return instance;
    }

    /**
     * With nothing preloaded, this loads and shows in one step; otherwise it shows the cached ad.
     * Either way, closing posts AdCloseEvent and starts preloading the next video.
     */
    private void showFullScreenVideo() {
        if (this.fullScreenAd == null) {
            loadFullScreenAd(true);
            return;
        }
        this.fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdClose() {
                Log.d("广告TAG", "Callback --> FullVideoAd close");
                fullScreenAd = null;
                postCloseEvent();
                loadFullScreenAd(false);
            }

            @Override
            public void onAdShow() {
                Log.d("广告TAG", "Callback --> FullVideoAd show");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d("广告TAG", "Callback --> FullVideoAd bar click");
            }

            @Override
            public void onSkippedVideo() {
                Log.d("广告TAG", "Callback --> FullVideoAd skipped");
            }

            @Override
            public void onVideoComplete() {
                Log.d("广告TAG", "Callback --> FullVideoAd complete");
            }
        });
        this.fullScreenAd.showFullScreenVideoAd(this.activity);
    }

    /**
     * Uses the express slot id and shows the ad as soon as it loads, with no interaction listener.
     * Neither a close nor a load error posts an event; only the disabled case posts
     * AdDialogCloseEvent.
     */
    public void showExpressFullScreen() {
        if (this.adNative == null || !AdConfig.adsEnabled || AdConfig.adsRemoved) {
            this.postDialogCloseEvent();
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getExpressSlotId())
                .setExpressViewAcceptedSize(500.0f, 500.0f)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL).build();
        this.adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int n, String s) {
                Log.i("广告TAG", "插屏广告，" + n + " : " + s);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                ttFullScreenVideoAd.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });
    }


    /**
     * showAfterLoad true is the unlock path: a load error posts AdCloseEvent so the waiting screen
     * still continues, and a loaded ad is shown at once. false only caches the ad in fullScreenAd
     * and posts nothing on error.
     */
    public void loadFullScreenAd(final boolean showAfterLoad) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AdConfig.getFullVideoSlotId()).build();
        this.adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int n, String s) {
                Log.i("广告TAG", "全屏视频广告，" + n + " : " + s);
                if (showAfterLoad) {
                    postCloseEvent();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                if (!showAfterLoad) {
                    fullScreenAd = ttFullScreenVideoAd;
                } else {
                    ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdClose() {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                            postCloseEvent();
                            loadFullScreenAd(false);
                        }

                        @Override
                        public void onAdShow() {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }
                    });
                    ttFullScreenVideoAd.showFullScreenVideoAd(activity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });
    }

    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Requests up to three banners at 600 by 90 but uses only the first. The view is added to
     * container only after rendering succeeds, replacing whatever it held; with a null container
     * the ad renders but nothing is attached.
     */
    public void showBannerAd(final ViewGroup container) {
        if (!AdConfig.adsEnabled || AdConfig.adsRemoved) {
            return;
        }

        adNative.loadBannerExpressAd(new AdSlot.Builder()
                        .setCodeId(AdConfig.getBannerSlotId())
                        .setSupportDeepLink(true)
                        .setAdCount(3)
                        .setExpressViewAcceptedSize(600, 90)
                        .build(),
                new TTAdNative.NativeExpressAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                        if (ads == null || ads.get(0) == null) {
                            return;
                        }

                        TTNativeExpressAd ad = ads.get(0);
                        // The interval is 3 * 1000 ms, so the express banner rotates every three
                        // seconds.
                        ad.setSlideIntervalTime(3 * 1000);
                        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {

                            }

                            @Override
                            public void onAdShow(View view, int type) {

                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {

                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                if (container != null) {
                                    container.removeAllViews();
                                    container.addView(view);
                                }
                            }

                        });

                        DislikeInfo dislikeInfo = ad.getDislikeInfo();
                        // With no filter words there is nothing for a dialog to list, so the ad
                        // renders without a custom dislike dialog.
                        if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                            ad.render();
                            return;
                        }
                        // The dialog is built from the ad's dislike info, and its listener clears
                        // the container, which removes the banner.
                        final DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                        dislikeDialog.setListener(new DislikeDialog.OnFilterWordSelectedListener() {
                            @Override
                            public void onFilterWordSelected(FilterWord filterWord) {
                                //用户选择不喜欢原因后，移除广告展示
                                container.removeAllViews();
                            }
                        });
                        dislikeDialog.setCallback(new DislikeDialog.DislikeCallback() {
                        });
                        ad.setDislikeDialog(dislikeDialog);

                        ad.render();
                    }
                }
        );
    }

    /**
     * Posts AdCloseEvent at once when ads cannot or need not be shown, including once the user has
     * already watched in this process, so the waiting screen continues. The dialog cannot be
     * dismissed with back. Cancel only closes it and posts no event, so the pending action does
     * not run.
     */
    public void showUnlockDialog() {
        if (this.adNative == null || !AdConfig.adsEnabled || AdConfig.adsRemoved || !AdBaseActivity.unlockDialogEnabled) {
            this.postCloseEvent();
            return;
        }

        new AlertDialog.Builder(this.activity).setTitle("提示").setMessage("观看广告可以解锁所有功能哦！").setIcon(R.mipmap.ic_launcher).setCancelable(false).setPositiveButton("观看广告", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // This flag is static, so every later call in this process skips the dialog and
                // continues immediately.
                AdBaseActivity.unlockDialogEnabled = false;
                showFullScreenVideo();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.cancel();
            }
        }).create().show();
    }
}
