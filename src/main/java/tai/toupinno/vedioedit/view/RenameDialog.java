/*
 * Shows an AlertDialog with a single-line EditText and passes the trimmed, non-empty name to the
 * callback.
 */
package tai.toupinno.vedioedit.view;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import tai.toupinno.vedioedit.base.BaseActivity;

/**
 * Asks for a new name, prefilled with the current one.
 */
public class RenameDialog {
    private final BaseActivity activity;
    private final String name;
    private final Callback callback;

    public interface Callback {
        void onRename(String name);
    }

    public RenameDialog(BaseActivity activity, String name, Callback callback) {
        this.activity = activity;
        this.name = name;
        this.callback = callback;
    }

    public AlertDialog show() {
        EditText input = new EditText(activity);
        input.setSingleLine();
        input.setText(name);
        // Puts the cursor at the end, so typing extends the current name.
        input.setSelection(input.getText().length());
        // Cancel has no listener and only dismisses, with no callback. OK gets its real listener
        // after show().
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("重命名")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
        // Set after show() so an empty name keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Leading and trailing spaces are dropped before the check, so "  " counts as empty.
            String newName = input.getText().toString().trim();
            if (TextUtils.isEmpty(newName)) {
                Toast.makeText(activity, "请输入名称", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog is already closed when onRename runs, so the callback can open another
            // dialog.
            dialog.dismiss();
            callback.onRename(newName);
        });
        // Returned so the caller can dismiss it later.
        return dialog;
    }
}
