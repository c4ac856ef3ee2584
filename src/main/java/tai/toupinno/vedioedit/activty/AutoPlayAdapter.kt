/*
 * Binds each auto-play option string to the row's title TextView. The row is marked selected when
 * its adapter position equals selectedPosition, so its selected look follows the single-select
 * state.
 */
package tai.toupinno.vedioedit.activty

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import red.phones.tpop.R
import tai.toupinno.vedioedit.b.SingleSelectAdapter

class AutoPlayAdapter(data: ArrayList<String>) :
    SingleSelectAdapter<String, BaseViewHolder>(R.layout.item_image_tp, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.tv_title).run {
            text = item
            isSelected = holder.adapterPosition == selectedPosition
        }
    }
}
