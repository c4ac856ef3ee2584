/*
 * A screen that plays one video. start() puts a title and a source string into the "title" and
 * "rawId" extras. initViews hands them to a NiceVideoPlayer, using the native player type and a
 * TxVideoPlayerController, and starts playback at once. The top bar's back icon just finishes the
 * activity, while doOnBackPressed first leaves full screen. onDestroy releases the player through
 * NiceVideoPlayerManager before the base teardown.
 */
package tai.toupinno.vedioedit.activty;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.ad.AdBaseActivity;

public class SimplePlayer extends AdBaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.video_player)
    NiceVideoPlayer videoPlayer;
    @BindView(R.id.bannerView)
    ViewGroup bannerView;
    private void initViews() {
        String title = getIntent().getStringExtra("title");
        String rawId = getIntent().getStringExtra("rawId");
        topBar.setTitle(title);
        topBar.addRightImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn).setOnClickListener(v -> onBackClick(v));
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_NATIVE);
        // The rawId string is passed on as the player's source; no second argument is given.
        videoPlayer.setUp(rawId, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(title);
        videoPlayer.setController(controller);
        videoPlayer.start();
        // Banners are set up only after playback has been started.
        showBannersIfDue(bannerView, findViewById(R.id.bannerView2));
    }
    private void onBackClick(View v) {
        finish();
    }

    /**
     * Lets callers open this screen without knowing the extra keys; initViews reads both values
     * back as strings.
     */
    public static void start(Context context, String title, String rawId) {
        Intent intent = new Intent(context, SimplePlayer.class);
        intent.putExtra("title", title);
        intent.putExtra("rawId", rawId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_simple_play;
    }

    @Override
    protected void init() {

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy(), so the player is released first.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onDestroy();
    }

    /**
     * While videoPlayer.isFullScreen() is true, back leaves full screen through exitFullScreen() and the activity stays
     * open. Only otherwise does the default back handling run.
     */
    @Override
    protected void doOnBackPressed() {
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.exitFullScreen();
        } else {
            super.doOnBackPressed();
        }
    }

}
