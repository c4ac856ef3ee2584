/*
 * Shows each edit action as one image row, using every Int item as a drawable resource id on
 * iv_image.
 */
package tai.toupinno.vedioedit.activty

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import red.phones.tpop.R

class EditIconAdapter(data: ArrayList<Int>) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_image_edit, data) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_image, item)
    }
}
