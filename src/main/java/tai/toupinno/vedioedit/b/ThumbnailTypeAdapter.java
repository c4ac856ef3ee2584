package tai.toupinno.vedioedit.b;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.entity.TypeModel;

/**
 * Shows the entries from TypeModel.getThumbnailList(). Each row's image is loaded by Glide from
 * its path, and its name is set as text.
 */
public class ThumbnailTypeAdapter extends BaseQuickAdapter<TypeModel, BaseViewHolder> {

    public ThumbnailTypeAdapter() {
        super(R.layout.item_type2, TypeModel.getThumbnailList());
    }

    @Override
    protected void convert(BaseViewHolder helper, TypeModel item) {
        Glide.with(getContext()).load(item.path).into((ImageView) helper.getView(R.id.iv));
        helper.setText(R.id.tv,item.name);
    }
}
