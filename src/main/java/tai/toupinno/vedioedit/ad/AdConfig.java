/*
 * Process-wide static settings read by the ad classes. adsRemoved turns ads and gating off
 * everywhere, and adsEnabled is checked by AdManager before loading. adMode chooses the behaviour:
 * 0 skips the full-screen ad in showBannersIfDue, and 2 makes actions wait on the unlock dialog.
 * AdManager reads the slot ids when it builds each request, so the setters must run before the
 * first load.
 */
package tai.toupinno.vedioedit.ad;

public class AdConfig {
    public static String appId = "YOUR_APP_ID";
    private static String channel = "1";

    private static String videoSlotId = "";
    private static String fullVideoSlotId = "";
    private static String expressSlotId = "";
    private static String bannerSlotId = "";

    public static boolean adsEnabled = true;
    public static boolean adsRemoved = false;
    public static int adMode = 0;

    public static String getChannel() {
        return channel;
    }

    public AdConfig() {
    }

    public static String getBannerSlotId() {
        return bannerSlotId;
    }

    public static String getExpressSlotId() {
        return expressSlotId;
    }

    public static String getVideoSlotId() {
        return videoSlotId;
    }

    public static String getFullVideoSlotId() {
        return fullVideoSlotId;
    }

    public static void setChannel(String s) {
        channel = s;
    }

    public static void setBannerSlotId(String s) {
        bannerSlotId = s;
    }

    public static void setAppId(String s) {
        appId = s;
    }

    public static void setExpressSlotId(String s) {
        expressSlotId = s;
    }

    public static void setVideoSlotId(String s) {
        videoSlotId = s;
    }

    public static void setFullVideoSlotId(String s) {
        fullVideoSlotId = s;
    }
}
