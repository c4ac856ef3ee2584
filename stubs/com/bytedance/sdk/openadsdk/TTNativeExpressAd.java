// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served): placeholder banner ad with a
// "×" button that opens the dislike dialog set on it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressAd {
    private final Handler handler = TTAdSdk.mainHandler();
    private final FrameLayout view;
    private final float width;
    private final float height;
    private final DislikeInfo dislikeInfo;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;
    private int slideIntervalTime;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** Size in dp; 0 falls back to a 320 x 50 banner. */
    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width > 0 ? width : 320;
        this.height = height > 0 ? height : 50;
        view = TTAdSdk.placeholder(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TTAdSdk.dp(context, this.height)));
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_BROWSER);
        });
        TTAdSdk.cornerButton(view, "×", "dislike").setOnClickListener(v -> {
            if (dislikeDialog != null) dislikeDialog.show();
        });

        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("1", "不感兴趣"));
        words.add(new FilterWord("2", "内容质量差"));
        FilterWord block = new FilterWord("3", "屏蔽");
        block.addOption(new FilterWord("3:1", "屏蔽此类广告"));
        block.addOption(new FilterWord("3:2", "屏蔽该广告主"));
        words.add(block);
        dislikeInfo = new DislikeInfo(words, new PersonalizationPrompt("个性化广告推荐"));
    }

    public void setSlideIntervalTime(int millis) {
        this.slideIntervalTime = millis;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    public void render() {
        // This always reports success with the requested size, posted to the main thread. The real
        // SDK renders the ad asynchronously and can call onRenderFail instead.
        handler.post(() -> {
            if (listener != null) listener.onRenderSuccess(view, width, height);
        });
    }

    public View getExpressAdView() {
        return view;
    }
}
