// Stand-in for the MagicShow sticker view (not served): picture and text stickers drawn over the
// view, each starting centred and movable by dragging while the view is unlocked.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean locked;
    private Sticker dragged;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    void addSticker(Sticker sticker) {
        stickers.add(sticker);
        invalidate();
    }

    public boolean isEmpty() {
        return stickers.isEmpty();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        dragged = null;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    public void removeAllStickers() {
        stickers.clear();
        dragged = null;
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /** Draws only the stickers (no borders) into a transparent bitmap of the view's size. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker s : stickers) s.draw(canvas, bounds(s));
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker s : stickers) {
            RectF r = bounds(s);
            s.draw(canvas, r);
            if (!locked) canvas.drawRect(r, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // The topmost sticker under the finger is the one moved.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (bounds(stickers.get(i)).contains(event.getX(), event.getY())) {
                        dragged = stickers.get(i);
                        break;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) return false;
                dragged.offsetX += event.getX() - lastX;
                dragged.offsetY += event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragged != null;
                dragged = null;
                return handled;
            default:
                return dragged != null;
        }
    }

    // A sticker's place is its offset from the view's centre.
    private RectF bounds(Sticker s) {
        float cx = getWidth() / 2f + s.offsetX;
        float cy = getHeight() / 2f + s.offsetY;
        return new RectF(cx - s.width / 2f, cy - s.height / 2f, cx + s.width / 2f, cy + s.height / 2f);
    }

    abstract static class Sticker {
        final float width;
        final float height;
        float offsetX;
        float offsetY;

        Sticker(float width, float height) {
            this.width = width;
            this.height = height;
        }

        abstract void draw(Canvas canvas, RectF bounds);
    }

    static final class DrawableSticker extends Sticker {
        private final Drawable drawable;

        DrawableSticker(Drawable drawable, float width, float height) {
            super(width, height);
            this.drawable = drawable;
        }

        @Override
        void draw(Canvas canvas, RectF b) {
            // A picture at its own size is drawn as is; anything else through its bounds.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap.getWidth() == Math.round(width) && bitmap.getHeight() == Math.round(height)) {
                    canvas.drawBitmap(bitmap, Math.round(b.left), Math.round(b.top), null);
                    return;
                }
            }
            drawable.setBounds(Math.round(b.left), Math.round(b.top), Math.round(b.right), Math.round(b.bottom));
            drawable.draw(canvas);
        }
    }

    static final class TextSticker extends Sticker {
        private final String text;
        private final Paint paint;

        TextSticker(String text, Paint paint) {
            super(paint.measureText(text), paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
            this.text = text;
            this.paint = paint;
        }

        @Override
        void draw(Canvas canvas, RectF b) {
            canvas.drawText(text, b.left, b.top - paint.getFontMetrics().ascent, paint);
        }
    }
}
