// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served): SDK entry point; no ad service,
// every request is filled with a plain placeholder ad. Also holds the shared placeholder-view helpers.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TTAdSdk {
    private static Context appContext;
    private static TTAdConfig config;
    private static boolean initSuccess;
    private static TTAdManager manager;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        config = adConfig;
        mainHandler().post(() -> {
            initSuccess = true;
            if (callback != null) callback.success();
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static synchronized TTAdManager getAdManager() {
        if (manager == null) manager = new TTAdManager();
        return manager;
    }

    public static void updateAdConfig(TTAdConfig newConfig) {
        if (newConfig == null) return;
        if (config == null) {
            config = newConfig;
        } else if (newConfig.getData() != null) {
            config.data = newConfig.getData();
        }
    }

    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** An orange frame with a centred white "AD". */
    static FrameLayout placeholder(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.rgb(255, 140, 0));
        TextView label = new TextView(context);
        label.setText("AD");
        label.setTextColor(Color.WHITE);
        label.setTextSize(24);
        frame.addView(label, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /** A small white text button placed in the frame's top-right corner. */
    static TextView cornerButton(FrameLayout frame, String text, String description) {
        Context context = frame.getContext();
        TextView button = new TextView(context);
        button.setText(text);
        button.setContentDescription(description);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.argb(96, 0, 0, 0));
        int pad = dp(context, 6);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.setMargins(pad, pad, pad, pad);
        frame.addView(button, lp);
        return button;
    }
}
