// Stand-in for NiceVideoPlayer's TxVideoPlayerController (not served): a title bar at the top and
// a centred play/pause button, built in code.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.TextView;

public class TxVideoPlayerController extends NiceVideoPlayerController {
    private final TextView titleView;
    private final ImageButton playButton;

    public TxVideoPlayerController(Context context) {
        super(context);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setBackgroundColor(0x66000000);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        playButton = new ImageButton(context);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        // In the library's controller, the centre button only starts an idle player, and a
        // separate button pauses and resumes. Here this one button does all three.
        playButton.setOnClickListener(v -> {
            if (mNiceVideoPlayer == null) return;
            if (mNiceVideoPlayer.isPlaying()) {
                mNiceVideoPlayer.pause();
            } else {
                mNiceVideoPlayer.start();
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onPlayStateChanged() {
        boolean playing = mNiceVideoPlayer != null && mNiceVideoPlayer.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
