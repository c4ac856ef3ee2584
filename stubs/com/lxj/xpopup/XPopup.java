// Stand-in for the XPopup library (not served): a builder that passes its options to a popup view.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean destroyOnDismiss;
        private Boolean dismissOnTouchOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isDestroyOnDismiss(boolean destroyOnDismiss) {
            this.destroyOnDismiss = destroyOnDismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** Hands the options to the popup (a null touch-outside option keeps the popup's default). */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setPopupOptions(destroyOnDismiss, dismissOnTouchOutside);
            return popupView;
        }
    }
}
