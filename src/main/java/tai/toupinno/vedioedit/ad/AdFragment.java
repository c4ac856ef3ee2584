/*
 * Fragment counterpart of AdBaseActivity that shares its static pendingAdClassName, so a close
 * event resumes whichever activity or fragment class asked last. showAdAndContinue follows the
 * same rules and attaches the unlock dialog to the host activity. The fragment must be attached
 * when it is called, because requireActivity throws otherwise. The EventBus registration lasts
 * from onCreate to onDestroy.
 */
package tai.toupinno.vedioedit.ad;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tai.toupinno.vedioedit.base.BaseFragment;

public abstract class AdFragment extends BaseFragment {
    private boolean adDialogShown = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent adCloseEvent) {
        if (this.getClass().getName().equals(AdBaseActivity.pendingAdClassName)) {
            AdBaseActivity.pendingAdClassName = null;
            this.onAdFinished();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent adDialogCloseEvent) {
        if (this.adDialogShown)
            this.adDialogShown = false;
    }

    protected void onAdFinished() {
    }

    protected void showAdAndContinue() {
        if (AdConfig.adsRemoved) {
            this.onAdFinished();
            return;
        }
        AdBaseActivity.pendingAdClassName = this.getClass().getName();
        if (AdConfig.adMode == 2) {
            AdManager.getInstance().setActivity(this.requireActivity()).showUnlockDialog();
            return;
        }
        this.onAdFinished();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
