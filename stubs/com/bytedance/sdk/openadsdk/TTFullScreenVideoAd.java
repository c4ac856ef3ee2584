// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served): placeholder full-screen ad
// shown in a full-screen Dialog with a "关闭" close button.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdClose();

        void onAdShow();

        void onAdVideoBarClick();

        void onSkippedVideo();

        void onVideoComplete();
    }

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout content = TTAdSdk.placeholder(activity);
        TTAdSdk.cornerButton(content, "关闭", "close").setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(content);
        boolean[] closed = {false};
        dialog.setOnShowListener(d -> {
            if (listener != null) listener.onAdShow();
        });
        // Cancelling also dismisses, so this covers the button, back and outside touches.
        dialog.setOnDismissListener(d -> {
            if (closed[0]) return;
            closed[0] = true;
            if (listener != null) listener.onAdClose();
        });
        dialog.show();
    }
}
