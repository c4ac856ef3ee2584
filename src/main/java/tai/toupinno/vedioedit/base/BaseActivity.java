/*
 * Common base for the app's screens, adding status-bar styling, slide transitions, view binding,
 * short tip dialogs, progress and loading dialogs, and a permission-then-device-list flow on top
 * of QMUIActivity. onCreate fixes the setup order, so a subclass only supplies a layout id and an
 * init() that runs with its views already bound. Each kind of dialog lives in its own field, which
 * hideLoading and onDestroy use to close it. Back presses go through handleExit, and results for
 * request code 0x401 go to onSystemPermissionReturned.
 */
package tai.toupinno.vedioedit.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.lxj.xpopup.XPopup;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.util.PermissionHelper;
import tai.toupinno.vedioedit.view.DeviceListDialog;

public abstract class BaseActivity extends QMUIActivity {

    /**
     * activityRef, hostActivity and dialogContext are all set to this in onCreate, so they are
     * null until it runs.
     */
    protected BaseActivity activityRef;
    protected Context hostActivity;
    protected BaseActivity dialogContext;
    private QMUITipDialog tipDialog;
    private AlertDialog loadingDialog;
    private QMUITipDialog progressDialog;
    public DeviceListDialog deviceListDialog;

    /**
     * Override to return true for a dark status bar; the default selects light mode.
     */
    protected boolean useDarkStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useDarkStatusBar()) {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        hostActivity = this;
        dialogContext = this;
        activityRef = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // initBeforeSetContent runs before the layout is set. ButterKnife.bind must come after
        // setContentView so the annotated views exist, and init comes last so it can use them.
        initBeforeSetContent();
        setContentView(getLayoutResId());
        ButterKnife.bind(this);
        init();
    }

    protected void initBeforeSetContent() {
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish() so that it applies to this closing
        // transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    protected void showWarningTip(final View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(message);
        // The warning, error and success tips share one field, so a new tip replaces the reference
        // to an older one. Each delayed dismiss closes its own tip after 1000 ms.
        QMUITipDialog tip = tipDialog = builder.create();
        tipDialog.show();
        view.postDelayed(() -> dismissTipDialog(tip), 1000);
    }


    protected void showErrorTip(final View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(message);
        QMUITipDialog tip = tipDialog = builder.create();
        tipDialog.show();
        view.postDelayed(() -> dismissTipDialog(tip), 1000);
    }

    protected void showSuccessTip(final View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
        builder.setTipWord(message);
        QMUITipDialog tip = tipDialog = builder.create();
        tipDialog.show();
        view.postDelayed(() -> dismissTipDialog(tip), 1000);
    }

    /**
     * The isShowing check skips a tip that is already closed, such as one cancelled in onDestroy.
     */
    private void dismissTipDialog(QMUITipDialog tipDialog) {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }


    protected void showProgressDialog(String message) {
        // Any current progress dialog is closed first, so showing a new one leaves only one on
        // screen.
        dismissProgressDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        progressDialog = builder.create();
        progressDialog.show();
    }

    protected void showProgressDialogNotCancelable(String message) {
        progressDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        // Passes false to the builder's create call; unlike showProgressDialog, this method does
        // not close a dialog already held in progressDialog before replacing the field.
        progressDialog = builder.create(false);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** Dismisses the dialog of showLoadingDialog() and the progress dialog. */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        dismissProgressDialog();
    }

    @Override
    protected void doOnBackPressed() {
        handleExit();
    }

    /** What back does; a screen that must confirm leaving overrides it. */
    protected void handleExit() {
        super.doOnBackPressed();
    }

    protected abstract int getLayoutResId();

    protected abstract void init();


    protected void onSystemPermissionReturned() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0x401 reaches the hook; other results go to the superclass alone.
        if (requestCode == 0x401) {
            onSystemPermissionReturned();
        }
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check lets subclasses that never registered with EventBus pass through;
        // after super.onDestroy, every held dialog is cancelled and its field cleared.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    public void requestPermissions() {
        // Asks PermissionHelper for storage, audio and fine-location permissions and passes
        // showDeviceList as its callback.
        PermissionHelper.requestPermissions(dialogContext, () -> showDeviceList(), "android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.ACCESS_FINE_LOCATION");
    }

    private void showDeviceList() {
        // While App is not yet initialized, this call only runs App.init() and shows no dialog;
        // the device list appears on a later call once initialized is true.
        if (!App.getContext().initialized) {
            App.getContext().init();
        } else {
            XPopup.Builder builder = new XPopup.Builder(hostActivity);
            // The popup is destroyed on dismiss, and deviceListDialog keeps the latest instance
            // for other code to reach.
            builder.isDestroyOnDismiss(true);
            DeviceListDialog dialog = new DeviceListDialog(dialogContext);
            builder.asCustom(dialog);
            deviceListDialog = dialog;
            deviceListDialog.show();
        }
    }

    public void onPermissionsGranted() {

    }

    /**
     * Builds a non-cancelable loading dialog from dialog_loading and tints its spinner blue on API
     * 21 and up. It returns the hint TextView so callers can change the message while the dialog
     * shows; hideLoading closes it.
     */
    public TextView showLoadingDialog() {
        AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(this);
        loadingBuilder.setCancelable(false);
        View view = View.inflate(this, R.layout.dialog_loading, null);
        loadingBuilder.setView(view);
        ProgressBar pb_loading = view.findViewById(R.id.pb_loading);
        TextView tv_hint = view.findViewById(R.id.tv_hint);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            pb_loading.setIndeterminateTintList(ContextCompat.getColorStateList(this, R.color.blue));
        }
        loadingDialog = loadingBuilder.create();
        loadingDialog.show();
        return tv_hint;
    }
}
