// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served): makes ad loaders that answer
// every request with placeholder ads, on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new PlaceholderAdNative(context);
    }

    private static final class PlaceholderAdNative implements TTAdNative {
        private static final int ERROR_EMPTY_CODE_ID = -1;
        private final Context context;
        private final Handler handler = TTAdSdk.mainHandler();

        PlaceholderAdNative(Context context) {
            this.context = context;
        }

        private static boolean emptyCodeId(AdSlot slot) {
            return slot == null || slot.getCodeId() == null || slot.getCodeId().isEmpty();
        }

        @Override
        public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
            // The placeholder is ready at once, so the timeout never runs out.
            handler.post(() -> {
                if (emptyCodeId(slot)) listener.onError(ERROR_EMPTY_CODE_ID, "empty code id");
                else listener.onSplashAdLoad(new TTSplashAd(context));
            });
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
            handler.post(() -> {
                if (emptyCodeId(slot)) {
                    listener.onError(ERROR_EMPTY_CODE_ID, "empty code id");
                    return;
                }
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached(ad);
            });
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            handler.post(() -> {
                if (emptyCodeId(slot)) {
                    listener.onError(ERROR_EMPTY_CODE_ID, "empty code id");
                    return;
                }
                int count = Math.max(1, Math.min(slot.getAdCount(), 3));
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new TTNativeExpressAd(context, slot.getExpressWidth(), slot.getExpressHeight()));
                }
                listener.onNativeExpressAdLoad(ads);
            });
        }
    }
}
