/*
 * Shows the ad SDK's dislike reasons as a plain list inside the SDK's dislike dialog and reports
 * which reason was tapped. The constructor flattens the reason tree from the DislikeInfo into
 * filterWords. onCreate then binds DislikeAdapter over that list to the list view whose id
 * getTTDislikeListViewIds also returns. A tap dismisses the dialog and hands the chosen FilterWord
 * to the listener passed to setListener. The listener must be set before a tap to receive it; with
 * no listener set, a tap only dismisses.
 */
package tai.toupinno.vedioedit.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;

import java.util.ArrayList;
import java.util.List;

import red.phones.tpop.R;

public class DislikeDialog extends TTDislikeDialogAbstract {
    /**
     * Holds leaf reasons only, in depth-first order, and is never null because flattenFilterWords
     * always returns a list.
     */
    final List<FilterWord> filterWords;
    final DislikeInfo dislikeInfo;
    final PersonalizationPrompt personalizationPrompt;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        this.filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        this.personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Recursively replaces each word that has second-level options with its flattened options and
     * keeps leaves in their order. For example, [A, B{B1, B2}, C] becomes [A, B1, B2, C], and a
     * null input gives an empty list.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWords) {
        List<FilterWord> ret = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord f : filterWords) {
                if (f.hasSecondOptions()) {
                    ret.addAll(flattenFilterWords(f.getOptions()));
                } else {
                    ret.add(f);
                }
            }
        }
        return ret;
    }

    private OnFilterWordSelectedListener listener;

    public void setListener(OnFilterWordSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // The id returned here names the same list view that onCreate finds and fills.
        return new int[]{R.id.lv_dislike_custom};
    }

    public void setCallback(DislikeCallback callback) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new DislikeAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs; if reading the item throws, the
                // listener is still called, with null.
                dismiss();
                if (listener != null) {
                    FilterWord item = null;
                    try {
                        item = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable e) {

                    }
                    listener.onFilterWordSelected(item);
                }
            }
        });
    }


    public interface DislikeCallback {

    }

    public interface OnFilterWordSelectedListener {
        void onFilterWordSelected(FilterWord filterWord);
    }

    class DislikeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built for every row without reusing convertView, and a row shows
            // only the reason's name.
            FilterWord item = (FilterWord) getItem(position);
            TextView tv = new TextView(getContext());
            tv.setPadding(40, 40, 40, 40);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.getName());
            return tv;
        }
    }
}
