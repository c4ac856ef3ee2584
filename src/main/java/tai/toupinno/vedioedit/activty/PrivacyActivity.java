/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by an int extra. Type
 * 0 fetches the policy text from the server and falls back to the bundled asset page on error or
 * empty content. Any other type loads the bundled agreement page. After each page finishes
 * loading, the WebView calls two page functions with the company and app names.
 */
package tai.toupinno.vedioedit.activty;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.observers.DisposableObserver;

import rxhttp.wrapper.param.RxHttpFormParam;
import rxhttp.wrapper.param.RxHttp;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.base.BaseActivity;
import tai.toupinno.vedioedit.entity.PolicyModel;

public class PrivacyActivity extends BaseActivity {
    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    /**
     * A progress dialog covers the request and is dismissed on every outcome. The reply is used
     * only with code 200 and a non-empty content field.
     */
    private void loadPolicy() {
        showProgressDialog("加载中...");
        RxHttpFormParam post = RxHttp.postForm("api/getPolicy");
        post.add("umengid", "red.phones.tpop");
        post.asClass(PolicyModel.class).to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<PolicyModel>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        webView.loadUrl("file:///android_asset/privacy_policy.html");
                    }

                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(PolicyModel configModel) {
                        dismissProgressDialog();
                        // 处理服务端返回的policy内容，转换HTML实体字符
                        if (configModel.code == 200 && configModel.obj != null && 
                            !TextUtils.isEmpty(configModel.obj.privContent)) {
                            // fromHtml turns escaped markup such as &lt;p&gt; back into literal
                            // tags, which the WebView then renders as HTML.
                            String decodedContent = Html.fromHtml(configModel.obj.privContent).toString();
                            // A null base URL loads the markup with no page origin.
                            webView.loadDataWithBaseURL(null, decodedContent, "text/html", "UTF-8", null);
                        } else {
                            webView.loadUrl("file:///android_asset/privacy_policy.html");
                        }
                    }
                });
    }

    /**
     * Type 0 opens the privacy policy; any other value opens the user agreement.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.privacy_ui;
    }

    @Override
    protected void init() {
        int type = getIntent().getIntExtra("type", 0);
        // JavaScript must be enabled for the evaluateJavascript calls in onPageFinished to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, whether the server text or either asset page.
                // The company name resource is passed as a quoted string argument, and both result
                // callbacks ignore the returned value.
                webView.evaluateJavascript("setCompany('" + PrivacyActivity.this.getString(R.string.companyname) + "')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                webView.evaluateJavascript("textModify('" + PrivacyActivity.this.getString(R.string.app_name) + "')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
            }
        });
        // Sets the title first, then the content source for the chosen type.
        if (type == 0) {
            topBar.setTitle("隐私政策");
            loadPolicy();
        } else {
            topBar.setTitle("用户协议");
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }
        // The back button added to the top bar simply closes the screen.
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }
}
