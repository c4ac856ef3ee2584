/*
 * Fills ArticleDetailActivity's top bar, web view and banner container by id from the inflated
 * layout, failing with the quoted field name if a view is missing or of the wrong type; unbind is
 * empty, so the fields keep their views.
 */
package tai.toupinno.vedioedit.activty;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.view.ProgressWebView;

public class ArticleDetailActivity_ViewBinding implements Unbinder {

  public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target, View source) {

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar,
        "field 'topBar'", QMUITopBarLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView,
        "field 'webView'", ProgressWebView.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView,
        "field 'bannerView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
  }
}
