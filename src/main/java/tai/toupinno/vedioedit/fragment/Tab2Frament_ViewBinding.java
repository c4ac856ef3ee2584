/*
 * Binds Tab2Frament's six views by id. The add button is the only click target and calls onClick,
 * which starts the pick flow. A missing id fails at lookup, with the description string naming the
 * field.
 */
package tai.toupinno.vedioedit.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import red.phones.tpop.R;

public class Tab2Frament_ViewBinding implements Unbinder {
    public Tab2Frament_ViewBinding(final Tab2Frament target, View source) {
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.bg1 = Utils.findRequiredViewAsType(source, R.id.bg1, "field 'bg1'", ImageView.class);
        target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", ImageView.class);
        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.qibadd, "field 'qibadd' and method 'onClick'");
        target.qibadd = Utils.castView(view, R.id.qibadd, "field 'qibadd'", QMUIAlphaImageButton.class);
        // Debounced, so a rapid double tap on add does not set the pick action and start the ad
        // step twice.
        qibaddView = view;qibaddView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });

        target.rv2 = Utils.findRequiredViewAsType(source, R.id.rv2, "field 'rv2'", RecyclerView.class);
    }


    private View qibaddView;

    /**
     * Empty, so the fields on the target stay set and the listener stays on the button.
     */
    @Override
    public void unbind() {
    }
}
