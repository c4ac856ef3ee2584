/*
 * Builds a dialog that cannot be cancelled, whose message holds two clickable spans that open
 * PrivacyActivity. The agreement is stored in the "privacy" SharedPreferences file. Only the agree
 * button writes the flag. Refusing leaves it unset, so the next call to showIfNeeded shows the
 * prompt again.
 */
package tai.toupinno.vedioedit.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.activty.PrivacyActivity;

/**
 * The privacy prompt of the first start: the user agrees once, and later starts skip it.
 */
public final class PrivacyHelper {
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    private PrivacyHelper() {
    }

    public interface PrivacyCallback {
        void onAgree();

        void onDisagree();
    }

    /** Shows the prompt unless it was agreed to before; returns whether it is showing. */
    public static boolean showIfNeeded(Activity activity, PrivacyCallback callback) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A stored true means the user agreed earlier. No dialog is shown, and the caller gets
        // false and carries on by itself.
        if (prefs.getBoolean(KEY_AGREED, false)) return false;

        String appName = activity.getString(R.string.app_name);
        String text = "欢迎使用" + appName + "！请您阅读《用户协议》和《隐私政策》，了解我们如何收集、使用您的信息。"
                + "点击“同意”即表示您已阅读并同意上述协议。";
        SpannableString message = new SpannableString(text);
        // PrivacyActivity gets 1 for the user agreement and 0 for the privacy policy.
        link(message, text, "《用户协议》", () -> PrivacyActivity.start(activity, 1));
        link(message, text, "《隐私政策》", () -> PrivacyActivity.start(activity, 0));

        // Back presses and outside touches don't close this dialog; only its two buttons do, each
        // with its callback.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("同意", (d, which) -> {
                    // The flag is written before onAgree runs, so work started by the callback
                    // already reads the agreement as saved.
                    prefs.edit().putBoolean(KEY_AGREED, true).apply();
                    callback.onAgree();
                })
                .setNegativeButton("不同意", (d, which) -> callback.onDisagree())
                .create();
        dialog.show();
        // The message view is looked up after show(), once the dialog's views exist. Without
        // LinkMovementMethod the spans are drawn, but taps on them do nothing.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) messageView.setMovementMethod(LinkMovementMethod.getInstance());
        return true;
    }

    private static void link(SpannableString message, String text, String part, Runnable action) {
        // Both phrases occur in text, so start is never -1. The span covers the phrase including
        // its book-title brackets.
        int start = text.indexOf(part);
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }
        }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
