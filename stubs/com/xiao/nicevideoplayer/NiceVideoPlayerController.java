// Stand-in for NiceVideoPlayer's controller base (not served): a layer over the video that knows
// its player and is told when the play state changes.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {
    protected NiceVideoPlayer mNiceVideoPlayer;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        this.mNiceVideoPlayer = niceVideoPlayer;
        onPlayStateChanged();
    }

    public abstract void setTitle(String title);

    /** Called by the player after it starts, pauses, completes, fails or is released. */
    protected void onPlayStateChanged() {
    }
}
