/*
 * Lists the entries from TypeModel.getToolList() and binds each row's image view to the drawable
 * resource in the entry's img field; no text or click handling is set here.
 */
package tai.toupinno.vedioedit.b;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.entity.TypeModel;

public class ImageTypeAdapter extends BaseQuickAdapter<TypeModel, BaseViewHolder> {

    public ImageTypeAdapter() {
        super(R.layout.item_type, TypeModel.getToolList());
    }

    @Override
    protected void convert(BaseViewHolder helper, TypeModel item) {
        helper.setImageResource(R.id.iv,item.img);
    }
}
