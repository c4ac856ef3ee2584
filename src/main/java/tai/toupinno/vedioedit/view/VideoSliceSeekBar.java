/*
 * Holds a left and a right position in 0..maxValue and draws them as a filled range on a track
 * with two round thumbs. Every setter and every drag goes through update(). update() clamps and
 * orders the pair, redraws, and reports the pair to the listener. toX and toProgress map between
 * positions and x pixels, leaving a thumbRadius margin at both ends. The video Uri is only stored
 * for callers.
 */
package tai.toupinno.vedioedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over a video's duration: two thumbs set the left and right positions in ms.
 */
public class VideoSliceSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int maxValue = 100;
    private int leftProgress;
    private int rightProgress = 100;
    private int progressMinDiff;
    private Uri videoUri;
    private boolean draggingLeft;
    private SeekBarChangeListener listener;

    public interface SeekBarChangeListener {
        void onSeekBarValueChanged(int leftProgress, int rightProgress);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp, which is also the margin at each end of the track.
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.parseColor("#55FFFFFF"));
        rangePaint.setColor(Color.parseColor("#3478F6"));
        thumbPaint.setColor(Color.WHITE);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        // A negative max becomes 0, and the current ends are cut down to the new max.
        this.maxValue = Math.max(maxValue, 0);
        update(Math.min(leftProgress, this.maxValue), Math.min(rightProgress, this.maxValue));
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setLeftProgress(int progress) {
        update(progress, rightProgress);
    }

    public void setRightProgress(int progress) {
        update(leftProgress, progress);
    }

    /** The whole duration becomes the range, both thumbs at its ends. */
    public void setCropMaxInterval(long durationMs) {
        // The max is set first, so update() doesn't clamp the right end to the old max, e.g. 100.
        setMaxValue((int) durationMs);
        update(0, (int) durationMs);
    }

    public long getCropMaxInterval() {
        return maxValue;
    }

    /**
     * Returns the left position in the units of maxValue, which are ms after setCropMaxInterval.
     */
    public long getLeftSlideSecond() {
        return leftProgress;
    }

    public long getRightSlideSecond() {
        return rightProgress;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /** Keeps both ends in 0..max, in order and at least progressMinDiff apart, and reports them. */
    private void update(int left, int right) {
        // With max 1000 and min diff 100, update(0, 50) keeps the unchanged left at 0 and pushes
        // right to 100. update(950, 1000) from left 0 moves left back to 900.
        left = Math.max(0, Math.min(left, maxValue));
        right = Math.max(0, Math.min(right, maxValue));
        if (right - left < progressMinDiff) {
            // The end that changed gives way; if left did not change, right is pushed out instead.
            if (left != leftProgress) left = Math.max(0, right - progressMinDiff);
            else right = Math.min(maxValue, left + progressMinDiff);
        }
        // A last guard that keeps left at most right, whatever progressMinDiff is.
        if (left > right) left = right;
        leftProgress = left;
        rightProgress = right;
        invalidate();
        // The listener hears every update, setters included, not only drags.
        if (listener != null) listener.onSeekBarValueChanged(leftProgress, rightProgress);
    }

    private float toX(int progress) {
        float usable = getWidth() - 2 * thumbRadius;
        // Width 220 px, thumbRadius 10 and max 1000 give usable 200, so progress 250 lands at x 10
        // + 50 = 60. With max 0 every position sits at the left margin.
        return thumbRadius + (maxValue == 0 ? 0 : usable * progress / maxValue);
    }

    private int toProgress(float x) {
        float usable = getWidth() - 2 * thumbRadius;
        // A view not yet laid out, or narrower than two thumbs, maps every x to 0.
        if (usable <= 0) return 0;
        // Touches beyond the margins give values outside 0..max; update() clamps them.
        return Math.round((x - thumbRadius) / usable * maxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float half = thumbRadius / 3;
        canvas.drawRect(thumbRadius, cy - half, getWidth() - thumbRadius, cy + half, trackPaint);
        canvas.drawRect(toX(leftProgress), cy - half, toX(rightProgress), cy + half, rangePaint);
        canvas.drawCircle(toX(leftProgress), cy, thumbRadius, thumbPaint);
        canvas.drawCircle(toX(rightProgress), cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int progress = toProgress(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the right thumb, so when both thumbs meet, the first drag moves the
                // right one.
                draggingLeft = Math.abs(progress - leftProgress) < Math.abs(progress - rightProgress);
                // fall through: the thumb nearest to the finger jumps there
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) update(progress, rightProgress);
                else update(leftProgress, progress);
                // Consuming DOWN keeps the following MOVE events coming to this view.
                return true;
            default:
                // UP and every other action go to View's default handling.
                return super.onTouchEvent(event);
        }
    }
}
