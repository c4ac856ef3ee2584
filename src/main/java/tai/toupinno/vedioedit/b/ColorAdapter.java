/*
 * Shows the colors from TimeUtils.getColorList() as rounded swatches with a 1 dp outline in their
 * own color. Only the row at selectedPosition is filled, and SingleSelectAdapter.selectItem
 * triggers the rebinds that move the fill.
 */
package tai.toupinno.vedioedit.b;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.util.TimeUtils;

public class ColorAdapter extends SingleSelectAdapter<Integer, BaseViewHolder> {

    public ColorAdapter() {
        super(R.layout.item_color, TimeUtils.getColorList());
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // mutate() gives this row its own drawable, so setting stroke and fill here does not alter
        // other rows that share the same background.
        GradientDrawable drawable = (GradientDrawable) helper.getView(R.id.iv_item).getBackground().mutate();
        drawable.setStroke(SizeUtils.dp2px(1.0F), item);
        drawable.setCornerRadius(SizeUtils.dp2px(15.0F));
        drawable.setColor(getItemPosition(item) == selectedPosition ? item : Color.TRANSPARENT);
    }
}
