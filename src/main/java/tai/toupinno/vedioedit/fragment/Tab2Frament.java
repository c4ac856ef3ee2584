/*
 * Player tab that lists saved videos and lets the user add more or play one, each behind an ad
 * step. Videos live in LitePal as ZpModel rows with type 2, and loadVideos reloads them into the
 * adapter after setup and after every pick. A tap stores the chosen action in pendingAction, and
 * the row in selectedItem, before showAdAndContinue; onAdFinished later reads those fields to
 * launch the media picker or start playback.
 */
package tai.toupinno.vedioedit.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.MediaPickerContract;
import com.quexin.pickmedialib.MediaPickerParameter;
import com.quexin.pickmedialib.MediaPickerResult;

import java.util.List;

import org.litepal.LitePal;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.activty.SimplePlayer;
import tai.toupinno.vedioedit.ad.AdFragment;
import tai.toupinno.vedioedit.b.VideoAdapter;
import tai.toupinno.vedioedit.util.TimeUtils;
import tai.toupinno.vedioedit.entity.ZpModel;

public class Tab2Frament extends AdFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.bg1)
    ImageView bg1;

    @BindView(R.id.banner)
    ImageView banner;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.qibadd)
    QMUIAlphaImageButton qibadd;
    @BindView(R.id.rv2)
    RecyclerView rv2;
    VideoAdapter adapter;
    private ActivityResultLauncher<MediaPickerParameter> pickLauncher;
    ZpModel selectedItem;
    /**
     * -1 means no action chosen; 0 opens the picker, 1 plays selectedItem, and any other value
     * makes onAdFinished do nothing.
     */
    int pendingAction = -1;

    private void loadVideos() {
        List<ZpModel> data = LitePal.where("type = ?", "2").find(ZpModel.class);
        adapter.setList(data);
        adapter.setEmptyView(R.layout.empty_ui);
    }

    private void handlePickResult(MediaPickerResult result) {
        // Handles only results of the picker launched with request code 1; a cancelled pick leaves
        // the list untouched.
        if (result.isPicked() && result.getRequestCode() == 1) {
            for (MediaModel item : result.getResultData()) {
                // Looks up an existing row with the same path, so picking the same video twice
                // updates its name and time instead of adding a duplicate.
                ZpModel video = LitePal.where("type = 2 and path = ?", item.getPath())
                        .findFirst(ZpModel.class);
                if (video == null) video = new ZpModel();
                video.path = item.getPath();
                video.name = item.getName();
                video.type = 2;
                video.time = TimeUtils.getCurrentTime();
                video.save();
            }
            loadVideos();
        }
    }

    /**
     * 装载布局文件方法
     *
     * @return 布局文件id
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab2;
    }

    /**
     * 初始化方法
     */
    @Override
    protected void initView() {
        topbar.setTitle("播放器");
        rv2.setLayoutManager(new LinearLayoutManager(activity));
        adapter =new VideoAdapter();

        rv2.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Uses the field adapter because the listener's parameter of the same name is
                // wildcard-typed, so its getItem would not return a ZpModel.
                selectedItem = Tab2Frament.this.adapter.getItem(position);
                pendingAction = 1;
                showAdAndContinue();
            }
        });
        loadVideos();


        // Registered in initView, so the launcher exists before case 0 in onAdFinished uses it.
        pickLauncher =registerForActivityResult(new MediaPickerContract(), result -> handlePickResult(result));


    }
    @Override
    protected void onAdFinished() {
        // Posted to the top bar, so the picker or player is started on the main thread.
        topbar.post(() -> {
            switch (pendingAction) {
                case 0: // pick video
                    MediaPickerParameter config = new MediaPickerParameter();
                    config.video();
                    config.requestCode(1);
                    pickLauncher.launch(config);
                    break;
                case 1: // play
                    SimplePlayer.start(getActivity(), selectedItem.name, selectedItem.path);
                    break;
            }
        });
    }

    @OnClick(R.id.qibadd)
    public void onClick() {
        pendingAction = 0;
        showAdAndContinue();
    }
}
