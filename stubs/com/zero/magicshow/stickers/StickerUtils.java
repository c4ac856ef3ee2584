// Stand-in for the MagicShow sticker helpers (not served): build picture and text stickers and add
// them to a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public final class StickerUtils {
    private StickerUtils() {
    }

    /** Adds the drawable at its intrinsic size (200 px when it has none). */
    public static void addImageSticker(StickerView view, int drawableResId) {
        Drawable drawable = view.getContext().getDrawable(drawableResId);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 200;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 200;
        view.addSticker(new StickerView.DrawableSticker(drawable, w, h));
    }

    /** Adds one line of text; alpha is 0..1 as for View.getAlpha(). */
    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface, float alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(24 * view.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setAlpha(Math.round(Color.alpha(color) * alpha));
        view.addSticker(new StickerView.TextSticker(text, paint));
    }
}
