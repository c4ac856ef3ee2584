/*
 * Base for lists in which one row is selected at a time; subclasses read selectedPosition while
 * binding to draw the selected row.
 */
package tai.toupinno.vedioedit.b;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SingleSelectAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    /**
     * Starts at 0, so the first row counts as selected before any call to selectItem.
     */
    protected int selectedPosition;

    public SingleSelectAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Returns false and changes nothing when position is already selected or past the last row;
     * otherwise it moves the selection and rebinds both the old and new rows. For example, with 5
     * rows and row 0 selected, selectItem(3) rebinds rows 0 and 3 and returns true, while
     * selectItem(5) returns false.
     */
    public boolean selectItem(int position) {
        if (selectedPosition == position) {
            return false;
        } else {
            if (position > getItemCount() - 1) {
                return false;
            }
            int lastSelected = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(lastSelected);
            notifyItemChanged(selectedPosition);
            return true;
        }
    }
}
