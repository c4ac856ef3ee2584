/*
 * Binds FeedbackActivity's three fields by id and sends clicks on the submit button to
 * onViewClick. The button is kept in a field, but unbind releases nothing.
 */
package tai.toupinno.vedioedit.activty;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import red.phones.tpop.R;

public class FeedbackActivity_ViewBinding implements Unbinder {

  private View submitButton;

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {

    target.etphonenum = Utils.findRequiredViewAsType(source, R.id.etphonenum,
        "field 'etphonenum'", EditText.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar,
        "field 'topBar'", QMUITopBarLayout.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent,
        "field 'etContent'", EditText.class);
    submitButton = Utils.findRequiredView(source,R.id.btnSubmit,"method 'onViewClick'");
    // Butter Knife's debouncing listener ignores clicks that follow right after an accepted one,
    // so a quick double tap calls onViewClick once.
    submitButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View finder) {
        target.onViewClick(finder);
      }
    });
  }

  @Override
  public void unbind() {
  }
}
