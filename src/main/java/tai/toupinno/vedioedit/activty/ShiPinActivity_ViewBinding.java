/*
 * Binds ShiPinActivity's four views by id from the given root view. Butterknife's
 * findRequiredViewAsType throws if a view is missing or has the wrong type. unbind does nothing,
 * so the fields keep their views.
 */
package tai.toupinno.vedioedit.activty;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import red.phones.tpop.R;

public class ShiPinActivity_ViewBinding implements Unbinder {
  public ShiPinActivity_ViewBinding(ShiPinActivity shiPinActivity, View view) {
    shiPinActivity.topbar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    shiPinActivity.videoView = Utils.findRequiredViewAsType(view, R.id.video_view, "field 'videoView'", VideoView.class);
    shiPinActivity.daochu = Utils.findRequiredViewAsType(view, R.id.daochu, "field 'daochu'", ImageView.class);
    shiPinActivity.bannerView = Utils.findRequiredViewAsType(view, R.id.bannerView, "field 'bannerView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
  }
}
