/*
 * Collects feedback. init sets a fixed title and a right-hand button that closes the screen.
 * Submit requires both the contact and content fields, then shows a tip, clears the content and
 * finishes; nothing is sent by the code shown here.
 */
package tai.toupinno.vedioedit.activty;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.etphonenum)
    EditText etphonenum;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.etContent)
    EditText etContent;


    @Override
    protected void init() {
        topBar.setTitle("建议反馈");
        topBar.addRightImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn).setOnClickListener(v -> closeActivity(v));
    }

    private void closeActivity(View view) {
        finish();
    }

    @OnClick({R.id.btnSubmit})
    public void onViewClick(View view) {
        switch (view.getId()) {

            case R.id.btnSubmit:
                /*直接提交*/
                if (TextUtils.isEmpty(etphonenum.getText()) | TextUtils.isEmpty(etContent.getText())) {
                    showErrorTip(etContent, "请先填写意见或者联系方式");
                    return;
                }
                showWarningTip(etContent, "提交成功");
                etContent.setText("");
                finish();
                break;
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }
}
