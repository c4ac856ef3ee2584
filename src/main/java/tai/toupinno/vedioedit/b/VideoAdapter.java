/*
 * Binds one video row: the title from name, the duration view from the time field, a size string
 * computed from the file at path, and a cover that Glide loads from the same path. Rows come from
 * data given to the adapter after construction.
 */
package tai.toupinno.vedioedit.b;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.quexin.pickmedialib.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.entity.ZpModel;

public class VideoAdapter extends BaseQuickAdapter<ZpModel, BaseViewHolder> {

    public VideoAdapter() {
        super(R.layout.video_cell);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZpModel item) {
        helper.setText(R.id.title, item.name);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.duration, item.time);
        // The size is read from the file system on every bind, so scrolling repeats the lookup for
        // each row that comes into view.
        helper.setText(R.id.size, FileUtils.formatSize(FileUtils.getSize(new File(item.path))));
        Glide.with(getContext()).load(item.path).into((ImageView) helper.getView(R.id.cover));
    }
}
