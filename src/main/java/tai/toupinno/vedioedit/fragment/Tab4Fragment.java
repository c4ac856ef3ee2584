/*
 * Quotes tab that binds a top bar and a list, sets the top bar title, and takes no action when its
 * ad step finishes.
 */
package tai.toupinno.vedioedit.fragment;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.ad.AdFragment;

public class Tab4Fragment extends AdFragment {
  @BindView(R.id.topbar)
  QMUITopBarLayout topbar;
  @BindView(R.id.list)
  RecyclerView list;

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_tab4;
  }

  @Override
  protected void initView() {
    topbar.setTitle("语录");
  }

  @Override
  protected void onAdFinished() {
  }
}
