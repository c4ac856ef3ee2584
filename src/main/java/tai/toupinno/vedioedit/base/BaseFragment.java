/*
 * Base for the app's fragments: it inflates the subclass layout, binds views with ButterKnife,
 * calls initView, and runs onFirstShow once per fragment instance after the view is created. It
 * also shows short info tips, and on destroy it unregisters from EventBus and cancels its dialogs.
 */
package tai.toupinno.vedioedit.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {

    private QMUITipDialog hintDialog;
    protected FragmentActivity activity;
    private QMUITipDialog loadingDialog;
    private boolean isFirstShow = true;

    @Override
    protected View onCreateView() {

        activity = getActivity();
        getContext();
        // With a null parent, the layout_ attributes on the XML root are not applied during
        // inflation.
        View view = LayoutInflater.from(activity).inflate(getLayoutResId(), null);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    protected abstract int getLayoutResId();

    protected void initView() {
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // isFirstShow is an instance field, so onFirstShow is not called again when the view is
        // recreated for the same fragment, for example after returning from the back stack.
        if (isFirstShow) {
            onFirstShow();
            isFirstShow = false;
        }
    }

    protected void onFirstShow() {

    }

    protected void showTipDialog(final View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(getActivity());
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(message);
        // The tip is stored in loadingDialog, and the delayed dismiss closes whatever dialog that
        // field holds after 1000 ms.
        loadingDialog = builder.create();
        loadingDialog.show();
        view.postDelayed(() -> dismissLoadingDialog(), 1000);
    }


    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void onSystemPermissionReturned() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x401) {
            onSystemPermissionReturned();
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters from EventBus only if this fragment was registered, then cancels and clears
        // the dialog fields after super.onDestroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (hintDialog != null) {
            hintDialog.cancel();
            hintDialog = null;
        }
    }
}
