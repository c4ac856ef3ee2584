/*
 * Starts the ad SDK at most once per loaded class and keeps its personal-ads setting in step with
 * a stored preference. init builds a config from AdConfig and the stored preference, then starts
 * the SDK. getAdManager may only be called after init has run, or it throws. setPersonalAdsEnabled
 * stores the new choice and pushes an updated config to the running SDK.
 */
package tai.toupinno.vedioedit.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import tai.toupinno.vedioedit.App;

public class TTAdHelper {
    /**
     * Set right after TTAdSdk.init is called, not in its callback; from then on, later init calls
     * are ignored and getAdManager stops throwing.
     */
    private static boolean initialized;

    private static TTAdConfig buildConfig() {
        TTAdConfig config;
        // Both branches set the same appId, data, texture-view, notify, debug and multi-process
        // options; only adMode 0 also calls directDownloadNetworkType() with no arguments.
        if (AdConfig.adMode == 0) {
            config = new TTAdConfig.Builder()
                    .appId(AdConfig.getChannel())
                    .directDownloadNetworkType()
                    .data(buildPersonalAdsData(isPersonalAdsEnabled()))
                    .useTextureView(true)
                    .allowShowNotify(true)
                    .debug(false)
                    .supportMultiProcess(false)
                    .build();
        } else {
            config = new TTAdConfig.Builder()
                    .appId(AdConfig.getChannel())
                    .data(buildPersonalAdsData(isPersonalAdsEnabled()))
                    .useTextureView(true)
                    .debug(false)
                    .allowShowNotify(true)
                    .supportMultiProcess(false)
                    .build();
        }
        return config;
    }

    private static void initSdk(TTAdSdk.InitCallback callback) {
        if (!initialized) {
            TTAdSdk.init(App.getContext(), buildConfig(), callback);
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * 构建个性化配置信息
     */
    private static String buildPersonalAdsData(boolean isPersonalAds) {

        // When enabled, the result is [{"name":"personal_ads_type","value":"1"}], and "0" replaces
        // "1" when disabled; if building the JSON throws, the initial empty string is returned.
        String strReturn = "";
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("name", "personal_ads_type");
            object.put("value", isPersonalAds ? "1" : "0");
            array.put(object);
            strReturn = array.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn;
    }

    /**********************接口***********************/

    /**
     * 当前个性化是否开启
     */
    public static boolean isPersonalAdsEnabled() {
        // Reads key isOpen from the ADNotice preferences, defaulting to true, so personal ads
        // count as enabled until they are turned off.
        return App.getContext()
                .getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
                .getBoolean("isOpen", true);
    }


    public static void init(TTAdSdk.InitCallback callback) {
        initSdk(callback);
    }

    /**
     * 设置当前个性化广告开启状态
     */
    public static void setPersonalAdsEnabled(boolean isOpen) {
        // apply() writes the preference asynchronously, while the SDK gets the new data at once
        // through updateAdConfig, built from the argument rather than re-read from storage.
        App.getContext()
                .getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isOpen", isOpen).apply();

        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data(buildPersonalAdsData(isOpen))
                .build());

    }
}
