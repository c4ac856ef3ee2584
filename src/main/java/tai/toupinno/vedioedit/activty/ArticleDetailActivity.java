/*
 * Shows an article from the ArticleModel passed in the "model" intent extra. A background thread
 * fetches the page at its url with Jsoup, makes images fit the width, strips link targets and
 * "reply-read" elements, then posts the HTML of the "single-content" elements to the web view on
 * the UI thread. A progress dialog covers the load; on an I/O failure it is dismissed and a tip is
 * shown instead. Banners come from the ad base class.
 */
package tai.toupinno.vedioedit.activty;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.ad.AdBaseActivity;
import tai.toupinno.vedioedit.entity.ArticleModel;
import tai.toupinno.vedioedit.view.ProgressWebView;

public class ArticleDetailActivity extends AdBaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.webView)
    ProgressWebView webView;
    @BindView(R.id.bannerView)
    ViewGroup bannerView;

    @Override
    protected void init() {
        topBar.addRightImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra must be present: with no "model", model is null and reading its url throws.
        ArticleModel model = (ArticleModel) getIntent().getSerializableExtra("model");
        topBar.setTitle("详情");
        loadArticle(model.url);

        showBannersIfDue(bannerView, (ViewGroup) findViewById(R.id.bannerView2));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.web_ui;
    }

    private void loadArticle(String url) {
        showProgressDialog("加载中...");

        // The fetch runs off the main thread because Android forbids network access there; results
        // come back through topBar.post, since views may only be touched on the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    Document doc = Jsoup.connect(url).get();
                    Elements content = doc.getElementsByClass("single-content");
                    Elements imgs = doc.getElementsByTag("img");
                    for (Element img: imgs) {
                        // Dropping inline style lets the width and height attributes set next take
                        // effect, so each image scales to the view width.
                        img.removeAttr("style");
                        img.attr("width","100%")
                                .attr("height","auto");
                    }

                    Elements links = doc.getElementsByTag("a");
                    for (Element a: links) {
                        // Link text stays visible but can no longer be followed.
                        a.removeAttr("href");
                    }

                    Elements ads = doc.getElementsByClass("reply-read");
                    if (ads != null) {
                        ads.remove();
                    }

                    // Only the inner HTML of the "single-content" elements is kept; the cleanup
                    // above matters only where it falls inside them.
                    String html = content.html();
                    topBar.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        }
                    });

                } catch (IOException e) {
                    topBar.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showSuccessTip(topBar, "加载失败，请重试！");
                        }
                    });
                }

            }
        }.start();
    }
}
