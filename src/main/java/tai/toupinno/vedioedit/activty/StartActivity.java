/*
 * Routes the user to LauncherActivity. When PrivacyHelper.showIfNeeded returns true, agreeing
 * opens LauncherActivity and disagreeing only closes the app's screen. When it returns false, the
 * launch happens at once. In every path this activity finishes.
 */
package tai.toupinno.vedioedit.activty;

import android.content.Intent;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.base.BaseActivity;
import tai.toupinno.vedioedit.view.PrivacyHelper;

public class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_start_ui;
    }

    @Override
    protected void init() {
        if (!PrivacyHelper.showIfNeeded(this, new PrivacyHelper.PrivacyCallback() {
            @Override
            public void onAgree() {
                startActivity(new Intent(dialogContext, LauncherActivity.class));
                finish();
            }

            @Override
            public void onDisagree() {
                finish();
            }
        })) {
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
        }
    }
}
