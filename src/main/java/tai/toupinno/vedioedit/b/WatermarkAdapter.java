/*
 * Lists the drawable resource ids from TimeUtils.getWatermarkList() and shows each id's image in
 * the row's image view.
 */
package tai.toupinno.vedioedit.b;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.util.TimeUtils;

public class WatermarkAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public WatermarkAdapter() {
        super(R.layout.item_watermark, TimeUtils.getWatermarkList());
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);
    }
}
