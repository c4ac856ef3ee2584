/*
 * Shows saved works, each as an image that Glide loads from its path plus a text made of the
 * update prefix followed by its time. The constructor passes no data, so rows appear only once a
 * list is given to the adapter later.
 */
package tai.toupinno.vedioedit.b;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.entity.ZpModel;

public class MyWorkAdapter extends BaseQuickAdapter<ZpModel, BaseViewHolder> {

    public MyWorkAdapter() {
        super(R.layout.item_wdzp);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZpModel item) {
        Glide.with(getContext()).load(item.path).into(((ImageView) helper.getView(R.id.iv)));
        helper.setText(R.id.tv,"更新于："+item.time);
    }
}
