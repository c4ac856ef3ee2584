// Stand-in for the RangeSeekBar library (not served): a single-thumb bar over [min, max], optionally
// cut into steps, with one drawable per step mark. rsb_min, rsb_max, rsb_steps are read by name.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RangeSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float min = 0;
    private float max = 100;
    private int steps;
    /**
     * This stub has a single thumb, so the listener always gets the same number for leftValue and
     * rightValue. The real RangeSeekBar can also run in range mode with separate left and right
     * thumbs.
     */
    private float value;
    private final List<Drawable> stepDrawables = new ArrayList<>();
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(0xFF4A90E2);
        progressPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.WHITE);
        if (attrs != null) {
            // Every attribute other than these three is ignored here, such as the mode, colours or
            // thumb drawables. The real RangeSeekBar applies those attributes.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                name = name.substring(name.indexOf(':') + 1);
                String v = attrs.getAttributeValue(i);
                if (name.equals("rsb_min")) min = Float.parseFloat(v);
                else if (name.equals("rsb_max")) max = Float.parseFloat(v);
                else if (name.equals("rsb_steps")) steps = (int) Float.parseFloat(v);
            }
        }
        value = min;
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        value = snap(value);
        invalidate();
    }

    public void setProgress(float value) {
        this.value = snap(value);
        invalidate();
        if (listener != null) listener.onRangeChanged(this, this.value, this.value, false);
    }

    public float getLeftValue() {
        return value;
    }

    /** One drawable per step mark, drawn centred on each step position in order. */
    public void setStepsDrawable(List<Integer> drawableResIds) {
        stepDrawables.clear();
        for (Integer id : drawableResIds) stepDrawables.add(getContext().getDrawable(id));
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    // Clamps to [min, max] and, with steps, moves to the nearest step value.
    private float snap(float v) {
        v = Math.max(min, Math.min(max, v));
        if (steps > 0 && max > min) {
            float stepSize = (max - min) / steps;
            v = min + Math.round((v - min) / stepSize) * stepSize;
        }
        return v;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float v) {
        float fraction = max > min ? (v - min) / (max - min) : 0;
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.round(thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = xOf(value);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, trackPaint);
        canvas.drawLine(trackLeft(), cy, thumbX, cy, progressPaint);
        // Step marks: steps + 1 positions, or evenly spread over the bar when continuous.
        int marks = steps > 0 ? steps + 1 : stepDrawables.size();
        for (int i = 0; i < Math.min(marks, stepDrawables.size()); i++) {
            Drawable d = stepDrawables.get(i);
            float x = marks > 1 ? trackLeft() + i * (trackRight() - trackLeft()) / (marks - 1) : trackLeft();
            int hw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() / 2 : Math.round(thumbRadius);
            int hh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() / 2 : Math.round(thumbRadius);
            d.setBounds(Math.round(x) - hw, Math.round(cy) - hh, Math.round(x) + hw, Math.round(cy) + hh);
            d.draw(canvas);
        }
        // With step drawables the app's own icons mark the position, so the plain thumb is left out.
        if (stepDrawables.isEmpty()) canvas.drawCircle(thumbX, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float width = trackRight() - trackLeft();
                float fraction = width > 0 ? (event.getX() - trackLeft()) / width : 0;
                value = snap(min + fraction * (max - min));
                invalidate();
                if (listener != null) listener.onRangeChanged(this, value, value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
            default:
                return true;
        }
    }
}
