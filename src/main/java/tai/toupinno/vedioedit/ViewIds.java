/*
 * Gathers layout view ids as constants, so screens can write ViewIds.name where they would write
 * R.id.name. Some names are aliases: the three top-bar names share R.id.topbar, and every banner
 * name points to either R.id.bannerView or R.id.bannerView2. The class holds only constants, and
 * the private constructor keeps it from being instantiated.
 */
package tai.toupinno.vedioedit;

import red.phones.tpop.R;

/**
 * Ids of the views that screens look up by findViewById, each the R.id of that view in the
 * screen's layout.
 */
public final class ViewIds {
    private ViewIds() {
    }

    /**
     * topBar, top_bar and topbar are equal ints, so findViewById with any of them returns the same
     * view.
     */
    public static final int topBar = R.id.topbar;
    public static final int top_bar = R.id.topbar;
    public static final int topbar = R.id.topbar;
    /**
     * The banner constants come in pairs. The first name of each pair is R.id.bannerView and the
     * second is R.id.bannerView2: bannerView/bannerView2, ad_banner/ad_banner_view,
     * firstBannerContainer/secondBannerContainer and flBanner/flBannerSecond. A screen using
     * either name of a pair reaches the same container.
     */
    public static final int bannerView = R.id.bannerView;
    public static final int bannerView2 = R.id.bannerView2;
    public static final int ad_banner = R.id.bannerView;
    public static final int ad_banner_view = R.id.bannerView2;
    public static final int firstBannerContainer = R.id.bannerView;
    public static final int secondBannerContainer = R.id.bannerView2;
    public static final int flBanner = R.id.bannerView;
    public static final int flBannerSecond = R.id.bannerView2;
    /**
     * From here on each constant has the same name as its R.id field. If an id is renamed in a
     * layout, compilation fails here until the constant follows it.
     */
    public static final int videoView = R.id.videoView;
    public static final int recyclerView = R.id.recyclerView;
    public static final int listView = R.id.listView;
    // activity_variable_speed
    public static final int playButton = R.id.playButton;
    public static final int timeText = R.id.timeText;
    public static final int speedSeekBar = R.id.speedSeekBar;
    // activity_fun_inverted
    public static final int audioReverse = R.id.audioReverse;
    public static final int videoReverse = R.id.videoReverse;
    // activity_fun_rotate
    public static final int texture_view = R.id.texture_view;
    public static final int iv_rotate = R.id.iv_rotate;
    // activity_fun_cc
    public static final int cropImageView = R.id.cropImageView;
    public static final int cropRatioList = R.id.cropRatioList;
    public static final int sliceSeekBar = R.id.sliceSeekBar;
    public static final int startTimeText = R.id.startTimeText;
    public static final int endTimeText = R.id.endTimeText;
    public static final int durationText = R.id.durationText;
    // activity_spgszh
    public static final int tv_format = R.id.tv_format;
    public static final int tv_selected_count = R.id.tv_selected_count;
    public static final int btn_convert = R.id.btn_convert;
    public static final int tv_save_path = R.id.tv_save_path;
    // activity_audio_tp and dialog_record
    public static final int recordButton = R.id.recordButton;
    public static final int iv_close = R.id.iv_close;
    public static final int iv_record = R.id.iv_record;
    public static final int tv_time = R.id.tv_time;
    public static final int tv_hint = R.id.tv_hint;
    // activity_tp
    public static final int ivCover = R.id.ivCover;
    public static final int ivPlay = R.id.ivPlay;
    public static final int ivMute = R.id.ivMute;
    public static final int clVideoController = R.id.clVideoController;
    // activity_image_tp
    public static final int stickerView = R.id.stickerView;
    public static final int ivPreview = R.id.ivPreview;
    public static final int flPreview = R.id.flPreview;
    public static final int ivUp = R.id.ivUp;
    public static final int ivNext = R.id.ivNext;
    public static final int tvAutoPlay = R.id.tvAutoPlay;
    public static final int tvEdit = R.id.tvEdit;
    public static final int recyclerViewAutoPlay = R.id.recyclerViewAutoPlay;
    public static final int recyclerViewEdit = R.id.recyclerViewEdit;
    public static final int recyclerViewWatermark = R.id.recyclerViewWatermark;
    public static final int recyclerViewColor = R.id.recyclerViewColor;
    public static final int rlWatermark = R.id.rlWatermark;
    public static final int rlText = R.id.rlText;
    public static final int btnWatermarkCancel = R.id.btnWatermarkCancel;
    public static final int btnWatermarkConfirm = R.id.btnWatermarkConfirm;
    public static final int btnTextCancel = R.id.btnTextCancel;
    public static final int btnTextConfirm = R.id.btnTextConfirm;
    public static final int etText = R.id.etText;
    public static final int tvTextPreview = R.id.tvTextPreview;
    public static final int seekBarAlpha = R.id.seekBarAlpha;
    public static final int tvAlpha = R.id.tvAlpha;
    // fragment_test
    public static final int pickOneImage = R.id.pickOneImage;
    public static final int pickImages = R.id.pickImages;
    public static final int pickVideos = R.id.pickVideos;
    public static final int pickAudios = R.id.pickAudios;
}
