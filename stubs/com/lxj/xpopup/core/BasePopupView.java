// Stand-in for XPopup's BasePopupView (not served): a full-screen dim overlay shown in a transparent
// Dialog, holding the subclass's layout (getImplLayoutId) in a content box.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    private final FrameLayout content;
    private boolean dismissOnTouchOutside = true;
    private boolean destroyOnDismiss;
    private boolean created;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        content = new FrameLayout(context);
        // Clicks inside the content stop here; clicks on the dim area reach this view.
        content.setClickable(true);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) dismiss();
        });
    }

    /** Called by XPopup.Builder.asCustom; a null dismissOnTouchOutside keeps the current value. */
    public void setPopupOptions(boolean destroyOnDismiss, Boolean dismissOnTouchOutside) {
        this.destroyOnDismiss = destroyOnDismiss;
        if (dismissOnTouchOutside != null) this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    /** Places and styles the content box; BottomPopupView overrides it. */
    protected void placeContent(FrameLayout content) {
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            placeContent(content);
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), content, true);
            }
            onCreate();
        }
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Dialog shown = dialog;
            // Back key or any other close of the window goes through dismiss() as well.
            dialog.setOnDismissListener(d -> {
                if (dialog != shown) return;
                dismiss();
                if (!destroyOnDismiss) onDismiss();
            });
        }
        if (!dialog.isShowing()) dialog.show();
        return this;
    }

    /** Called once each time the popup is dismissed. */
    protected void onDismiss() {
    }

    public void dismiss() {
        if (dialog == null) return;
        Dialog d = dialog;
        if (destroyOnDismiss) {
            // The window is dropped; a later show() builds a new one around the same view.
            dialog = null;
            if (d.isShowing()) d.dismiss();
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
            onDismiss();
        } else if (d.isShowing()) {
            d.dismiss(); // the dismiss listener calls onDismiss()
        }
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }
}
