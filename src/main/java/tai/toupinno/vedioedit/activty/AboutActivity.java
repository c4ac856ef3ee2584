/*
 * Shows a static about screen. init, called by the base activity, sets a fixed top bar title, adds
 * a right-hand image button that finishes the activity, and writes a fixed version label into the
 * bound text view.
 */
package tai.toupinno.vedioedit.activty;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.version)
    TextView version;

    @Override
    protected void init() {
        topBar.setTitle("关于我们");
        topBar.addRightImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn).setOnClickListener(v -> closeActivity(v));
        // The label is hard-coded here, not read from the installed package.
        version.setText("V1.1");
    }

    private void closeActivity(View view) {
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.about_ui;
    }

}
