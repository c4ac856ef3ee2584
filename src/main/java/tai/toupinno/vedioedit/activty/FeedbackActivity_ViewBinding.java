package tai.toupinno.vedioedit.activty;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import red.phones.tpop.R;

public class FeedbackActivity_ViewBinding implements Unbinder {

  /**
   * Keeps the submit view that carries the click listener set below.
   */
  private View submitButton;

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {

    target.etphonenum = c_2.c(source, R.id.etphonenum,
        "field 'etphonenum'", EditText.class);
    target.topBar = c_2.c(source, R.id.topbar,
        "field 'topBar'", QMUITopBarLayout.class);
    target.etContent = c_2.c(source, R.id.etContent,
        "field 'etContent'", EditText.class);
    // Clicks go to onViewClick, whose switch only handles R.id.btnSubmit. This id, the @OnClick id
    // and the case label must therefore match.
    submitButton = c_2.b(source,R.id.btnSubmit,"method 'onViewClick'");
    submitButton.setOnClickListener(new b_2() {
      @Override public void a(View finder) {
        target.onViewClick(finder);
      }
    });
  }


}
