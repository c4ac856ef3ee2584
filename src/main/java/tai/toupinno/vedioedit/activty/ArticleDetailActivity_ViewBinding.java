package tai.toupinno.vedioedit.activty;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.view.ProgressWebView;

public class ArticleDetailActivity_ViewBinding implements Unbinder {

  public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target, View source) {

    target.topBar = c_2.c(source, R.id.topbar,
        "field 'topBar'", QMUITopBarLayout.class);
    target.webView = c_2.c(source, R.id.webView,
        "field 'webView'", ProgressWebView.class);
    target.bannerView = c_2.c(source, R.id.bannerView,
        "field 'bannerView'", ViewGroup.class);
  }

}
