/*
 * Settings screen that toggles personalized ad recommendation and opens the feedback, privacy and
 * policy pages. The toggle state lives in TTAdHelper, not in this fragment, so both initView and
 * viewClick read it from there. viewClick is wired by the generated binding and routes each tapped
 * view id to its action.
 */
package tai.toupinno.vedioedit.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.activty.FeedbackActivity;
import tai.toupinno.vedioedit.activty.PrivacyActivity;
import tai.toupinno.vedioedit.ad.TTAdHelper;
import tai.toupinno.vedioedit.base.BaseFragment;

public class SettingFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;

    /**
     * 装载布局文件方法
     *
     * @return 布局文件id
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_setting_ui;
    }

    /**
     * 初始化方法
     */
    @Override
    protected void initView() {
        topBar.setTitle("我的");
        // The icon mirrors the stored flag, so it is correct whenever the screen is rebuilt.
        qib_user_notice.setImageResource(TTAdHelper.isPersonalAdsEnabled() ? R.mipmap.icon_set_notice_open : R.mipmap.icon_set_notice_close);
        // The toggle is shown only when the channel string resource equals one specific value; in
        // other builds it is GONE.
        qib_user_notice.setVisibility("vivo".equals(getString(R.string.channel)) ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.qib_user_notice, R.id.feedback, R.id.policy, R.id.layoutPrivacy})
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.feedback:
                startActivity(new Intent(this.getActivity(), FeedbackActivity.class));
                break;
            case R.id.qib_user_notice:
                // Reads the current flag and flips it, updating the icon, the stored flag and the
                // toast together so they never disagree.
                if (TTAdHelper.isPersonalAdsEnabled()) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    TTAdHelper.setPersonalAdsEnabled(false);
                    Toast.makeText(this.getActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    TTAdHelper.setPersonalAdsEnabled(true);
                    Toast.makeText(this.getActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layoutPrivacy:
                // PrivacyActivity.start takes a mode number: 0 for the privacy row and 1 for the
                // policy row.
                PrivacyActivity.start(this.getContext(), 0);
                break;
            case R.id.policy:
                PrivacyActivity.start(this.getContext(), 1);
                break;
        }
    }

}
