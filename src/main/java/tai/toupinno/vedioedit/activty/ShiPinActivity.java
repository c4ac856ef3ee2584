/*
 * Previews a video in a looping VideoView while a separate MediaPlayer plays an audio file, and on
 * export runs an ffmpeg command that writes a new mp4 from the video's picture and that audio.
 * init reads both paths from the "path" and "yinping" extras; it must run before playAudio and
 * mergeAudio, which use them. The audioPlayer field is shared by playAudio, the back button, the
 * export button and onDestroy, and each of them stops or releases it. On success the result goes
 * to the album and the screen closes; on failure any partial output is removed.
 */
package tai.toupinno.vedioedit.activty;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.FileUtils;
import com.quexin.pickmedialib.MediaUtils;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.ad.AdBaseActivity;
import tai.toupinno.vedioedit.util.ConvertSubscriber;

/**
 * 使用ffmpeg合成音视频
 */
public class ShiPinActivity extends AdBaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.daochu)
    ImageView daochu;
    @BindView(R.id.bannerView)
    ViewGroup bannerView;

    /**
     * This first instance is stopped and released by the first playAudio call, which replaces it.
     */
    private MediaPlayer audioPlayer = new MediaPlayer();

    // 视频地址
    private String videoPath;
    // 音频地址
    private String audioPath;

    private void playAudio(final String path) {
        Log.d("playAudio", "yinpin = " + path);
        // An earlier player is stopped and released before a new one is made, so the old track
        // does not keep playing.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
        // The dialog stays up until onPrepared starts playback or preparation fails.
        this.showProgressDialog("");
        // The worker keeps its own reference: back and export release or clear the field.
        final MediaPlayer player = audioPlayer = new MediaPlayer();
        try {
            // 在后台线程准备音频，准备完成后开始播放
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // prepare() blocks until the source is ready, which is why these calls run
                        // on their own thread rather than the main thread.
                        player.reset();
                        player.setDataSource(path);
                        player.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing will play, so the progress dialog closes here.
                        runOnUiThread(() -> dismissProgressDialog());
                    }
                }
            }).start();
            // Registered on the new player; once preparation completes it starts the track and
            // closes the dialog.
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Kept in a field so the subscriber object outlives this method while ffmpeg runs.
     */
    private ConvertSubscriber ffmpegSubscriber;

    /**
     * Builds "-i video -i audio -map 0:v -map 1:a output", so the file takes the video's picture
     * and the chosen audio, not the video's own sound.
     */
    private void mergeAudio() {
        showProgressDialog("正在配音...");
        // The output is the app's video directory plus a unique name with ".mp4", so each export
        // writes a new file.
        String outputPath = App.getContext().getVideoDir() + "/" + MediaUtils.getUniqueName() + ".mp4";

        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(videoPath);
        cmdlist.append("-i");
        cmdlist.append(audioPath);
        cmdlist.append("-map");
        cmdlist.append("0:v");
        cmdlist.append("-map");
        cmdlist.append("1:a");
        // No codec options are given, so ffmpeg picks encoders for the mp4 from its defaults.
        cmdlist.append(outputPath);


        ffmpegSubscriber = new ConvertSubscriber(this);
        ffmpegSubscriber.setCallback(new ConvertSubscriber.Callback() {
            @Override
            public void onSuccess(String path) {
                dismissProgressDialog();
                // Adding the file to the media store makes it show in the gallery before the
                // screen closes.
                MediaUtils.refreshAlbum(activityRef, outputPath);
                Toast.makeText(activityRef, "视频已保存~", Toast.LENGTH_SHORT).show();
                finish();

            }

            @Override
            public void onProgress(int progress) {
                Log.d("myRxFFmpegSubscriber", "onProgress" + progress);
            }

            @Override
            public void cancel() {
            }

            @Override
            public void onFail(String errorMessage, String hint) {
                Log.d("myRxFFmpegSubscriber", "onFail" + errorMessage);
                dismissProgressDialog();
                // A failed run may leave a partial file, so it is removed from the media store and
                // from disk.
                MediaUtils.deleteFromMediaStore(activityRef, outputPath);
                FileUtils.delete(outputPath);

                Toast.makeText(activityRef, "合成失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();

            }


        });

        // The command runs through RxFFmpeg and reports progress, success and failure to
        // ffmpegSubscriber's callback.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(cmdlist.build())
                .subscribe(ffmpegSubscriber);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.shipin;
    }

    @Override
    protected void init() {

        topbar.setTitle("配音");
        // The right-hand button with the back icon releases the audio and sets the field to null
        // so onDestroy skips it.
        topbar.addRightImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn).setOnClickListener(v -> {

            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            }
            finish();
        });
        showBannersIfDue(bannerView, findViewById(R.id.bannerView2));
        videoPath = getIntent().getStringExtra("path");
        audioPath = getIntent().getStringExtra("yinping");
        playVideo(videoView, videoPath);
        playAudio(audioPath);
        // Export starts the merge, then releases the preview audio player.
        daochu.setOnClickListener(v -> {
            mergeAudio();
            audioPlayer.release();
        });
    }

    /**
     * Loops the preview: on completion the view seeks to 0 and starts again.
     */
    protected void playVideo(VideoView videoView, String path) {

        videoView.setVideoPath(path);
        videoView.setOnCompletionListener(mediaPlayer -> {
            videoView.seekTo(0);
            videoView.start();

        });
        videoView.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever player is still held when the activity goes away.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }
}
