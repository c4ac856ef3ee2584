// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served): placeholder splash ad with a
// "跳过" skip button and a 3 s countdown that starts when the view is attached to a window.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

public class TTSplashAd {
    private static final long COUNTDOWN_MILLIS = 3000;

    private final Handler handler = TTAdSdk.mainHandler();
    private final FrameLayout view;
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean shown;
    private boolean finished;
    private final Runnable timeOver = () -> {
        if (finished) return;
        finished = true;
        if (listener != null) listener.onAdTimeOver();
    };

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = TTAdSdk.placeholder(context);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, getInteractionType());
        });
        TTAdSdk.cornerButton(view, "跳过", "skip").setOnClickListener(v -> {
            if (finished) return;
            finished = true;
            handler.removeCallbacks(timeOver);
            if (listener != null) listener.onAdSkip();
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (finished) return;
                if (!shown) {
                    shown = true;
                    // Posted so a listener set right after the view is added still hears it.
                    handler.post(() -> {
                        if (listener != null) listener.onAdShow(view, getInteractionType());
                    });
                }
                handler.postDelayed(timeOver, COUNTDOWN_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(timeOver);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * This is fixed at the browser type here. The real SDK returns the interaction type of the ad
     * it loaded.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }
}
