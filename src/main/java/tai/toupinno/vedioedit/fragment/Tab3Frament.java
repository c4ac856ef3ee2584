/*
 * Builds the video-editing tab: two horizontal rows of tool entries, and a three-column grid of
 * saved ZpModel rows that LitePal reads, filtered to type 0 or type 1 by the two tab labels. Each
 * tap stores an action code in selectedType, and a grid tap also stores selectedPosition; the tap
 * then calls showAdAndContinue. The onAdFinished override reads that code on the main thread.
 * Codes 1 to 6 request storage permission and open the media picker with a matching request code.
 * The picker callback maps that code back to the edit screen that receives the chosen path or
 * list.
 */
package tai.toupinno.vedioedit.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.MediaPickerContract;
import com.quexin.pickmedialib.MediaPickerParameter;
import com.quexin.pickmedialib.MediaPickerResult;

import java.util.List;

import org.litepal.LitePal;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.activty.CcActivity;
import tai.toupinno.vedioedit.activty.InvertedActivity;
import tai.toupinno.vedioedit.activty.MuteActivity;
import tai.toupinno.vedioedit.activty.RotateActivity;
import tai.toupinno.vedioedit.activty.SimplePlayer;
import tai.toupinno.vedioedit.activty.SpgszhActivity;
import tai.toupinno.vedioedit.activty.VariableSpeedActivity;
import tai.toupinno.vedioedit.activty.WdzpActivity;
import tai.toupinno.vedioedit.ad.AdFragment;
import tai.toupinno.vedioedit.b.ImageTypeAdapter;
import tai.toupinno.vedioedit.b.MyWorkAdapter;
import tai.toupinno.vedioedit.b.ThumbnailTypeAdapter;
import tai.toupinno.vedioedit.entity.ZpModel;
import tai.toupinno.vedioedit.util.PermissionHelper;

public class Tab3Frament extends AdFragment {
    @BindView(R.id.more)
    TextView more;
    @BindView(R.id.iv3)
    ImageView iv3;
    @BindView(R.id.iv4)
    ImageView iv4;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.rv3)
    RecyclerView rv3;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.rv2)
    RecyclerView rv2;
    @BindView(R.id.bg1)
    ImageView bg1;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    /**
     * Action code read by onAdFinished. Tool taps copy the tapped item's type here, grid taps use
     * 7 and the more label uses 8. The initial -1 matches no case, so the dispatch does nothing
     * until a tap sets it.
     */
    int selectedType = -1;
    /**
     * Grid index saved on a grid tap and read only by case 7, which looks the item up in
     * gridAdapter at this index.
     */
    int selectedPosition = -1;
    /**
     * Tab last chosen through tv3 (0) or tv4 (1), and passed to WdzpActivity by case 8. It stays
     * -1 until a label is tapped, even though the grid starts on type 0 rows.
     */
    int tabIndex=-1;

    /**
     * One launcher serves all six pickers; the request code set on each MediaPickerParameter tells the
     * callback which screen to open.
     */
    private ActivityResultLauncher<MediaPickerParameter> pickerLauncher;
    /**
     * Kept as a field because loadByType refills it and case 7 reads items from it.
     */
    MyWorkAdapter gridAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab3;
    }

    @Override
    protected void initView() {
        topbar.setTitle("视频编辑");
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ImageTypeAdapter imageAdapter = new ImageTypeAdapter();
        rv.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter<?, ?> adapter, final View view, final int position) {
                // The follow-up action depends only on the item's type; the position is not kept
                // for these rows.
                selectedType = imageAdapter.getItem(position).type;

                showAdAndContinue();
            }
        });
        rv2.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ThumbnailTypeAdapter thumbnailAdapter = new ThumbnailTypeAdapter();
        rv2.setAdapter(thumbnailAdapter);
        thumbnailAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter<?, ?> adapter, final View view, final int position) {
                selectedType = thumbnailAdapter.getItem(position).type;

                showAdAndContinue();
            }
        });
        rv3.setLayoutManager(new GridLayoutManager(activity, 3));
        gridAdapter = new MyWorkAdapter();
        rv3.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter<?, ?> adapter, final View view, final int position) {
                // Grid taps always use code 7; the saved position picks which work is played.
                selectedType = 7;
                selectedPosition = position;
                showAdAndContinue();
            }
        });
        // Every picker launched from onAdFinished returns here, and the request code picks the
        // destination screen.
        pickerLauncher = registerForActivityResult(new MediaPickerContract(), new ActivityResultCallback<MediaPickerResult>() {
            @Override
            public void onActivityResult(final MediaPickerResult result) {
                // A cancelled picker returns without opening any screen.
                if (!result.isPicked()) return;

                switch (result.getRequestCode()) {
                    case 1:
                        // Single-file tools use only the first picked item, at index 0.
                        MediaModel media = result.getResultData().get(0);
                        VariableSpeedActivity.Companion.launch(activity, media.getPath());
                        break;
                    case 2:
                        MediaModel media2 = result.getResultData().get(0);
                        InvertedActivity.Companion.launch(activity, media2.getPath());
                        break;
                    case 3:
                    {
                        MediaModel media3 = result.getResultData().get(0);
                        RotateActivity.Companion.launch(activity, media3.getPath(), "视频旋转");
                    }
                    break;
                    case 4:

                        // Code 4 is the only case that hands over the whole list, which its
                        // request capped at 15 videos.
                        SpgszhActivity.Companion.launch(activity, result.getResultData());
                        break;
                    case 5:
                        MediaModel media4 = result.getResultData().get(0);
                        CcActivity.launcher.launch(activity, media4.getPath(), "视频裁剪");
                        break;
                    case 6:

                        MediaModel media6 = result.getResultData().get(0);
                        MuteActivity.launch(activity, media6.getPath(), "视频静音");
                        break;
                }
            }
        });
        // Starts on the type 0 rows, the same rows the tv3 branch of onClick loads.
        loadByType(0);
    }

    @Override
    protected void onAdFinished() {
        // Posting through topbar runs the dispatch on the main thread after the current call
        // returns. The permission requests and screen launches therefore start from the UI thread.
        topbar.post(new Runnable() {
            @Override
            public void run() {
                // Values other than 1 to 8, including the initial -1, match no case and do
                // nothing.
                switch (selectedType) {
                    case 1:

                        // The picker opens only from onGranted, so nothing launches unless the
                        // helper reports MANAGE_EXTERNAL_STORAGE as granted. The requestCode set
                        // here decides which screen the result callback opens.
                        PermissionHelper.requestPermissions(activity, new PermissionHelper.Callback() {
                            @Override
                            public void onGranted() {
                                MediaPickerParameter config = new MediaPickerParameter();
                                config.video();
                                config.requestCode(1);
                                pickerLauncher.launch(config);
                            }
                        }, "android.permission.MANAGE_EXTERNAL_STORAGE");


                        break;
                    case 2:

                        PermissionHelper.requestPermissions(activity, new PermissionHelper.Callback() {
                            @Override
                            public void onGranted() {
                                MediaPickerParameter config = new MediaPickerParameter();
                                config.video();
                                config.requestCode(2);
                                pickerLauncher.launch(config);
                            }
                        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
                        break;
                    case 3:

                        PermissionHelper.requestPermissions(activity, new PermissionHelper.Callback() {
                            @Override
                            public void onGranted() {
                                MediaPickerParameter config = new MediaPickerParameter();
                                config.video();
                                config.requestCode(3);
                                pickerLauncher.launch(config);
                            }
                        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
                        break;
                    case 4:

                        PermissionHelper.requestPermissions(activity, new PermissionHelper.Callback() {
                            @Override
                            public void onGranted() {
                                MediaPickerParameter config = new MediaPickerParameter();
                                config.video();
                                // Allows up to 15 videos. Cases 1, 2, 3, 5 and 6 set no max, and
                                // their results use only the first item.
                                config.max(15);
                                config.requestCode(4);
                                pickerLauncher.launch(config);
                            }
                        }, "android.permission.MANAGE_EXTERNAL_STORAGE");

                        break;
                    case 5:

                        PermissionHelper.requestPermissions(activity, new PermissionHelper.Callback() {
                            @Override
                            public void onGranted() {
                                MediaPickerParameter config = new MediaPickerParameter();
                                config.video();
                                config.requestCode(5);
                                pickerLauncher.launch(config);
                            }
                        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
                        break;
                    case 6:
                        //视频静音

                        PermissionHelper.requestPermissions(activity, new PermissionHelper.Callback() {
                            @Override
                            public void onGranted() {
                                MediaPickerParameter config = new MediaPickerParameter();
                                config.video();
                                config.requestCode(6);
                                pickerLauncher.launch(config);
                            }
                        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
                        break;
                    case 7:
                        //我的作品 播放

                        SimplePlayer.start(activity, "", gridAdapter.getItem(selectedPosition).path);
                        break;
                    case 8:
                        // Passes the last chosen tab: 0, 1, or -1 if neither label has been tapped
                        // yet.
                        WdzpActivity.start(activity,tabIndex);
                        break;

                }

            }
        });
    }

    @OnClick({R.id.tv3, R.id.tv4, R.id.more})
    public void onClick(View view) {
        switch (view.getId()) {
            // Selects the type 0 tab, which onResume labels with the draft count. It reloads those
            // rows, turns tv3 white, dims tv4 to black at 0x99 alpha, and shows only iv3 as the
            // marker.
            case R.id.tv3:
                loadByType(0);
                tv3.setTextColor(Color.parseColor("#ffffff"));
                tv4.setTextColor(Color.parseColor("#99000000"));
                iv3.setVisibility(View.VISIBLE);
                iv4.setVisibility(View.INVISIBLE);
                tabIndex=0;
                break;
            // Mirror of the tv3 branch for type 1. Loading after styling gives the same result as
            // the tv3 order.
            case R.id.tv4:
                tv4.setTextColor(Color.parseColor("#ffffff"));
                tv3.setTextColor(Color.parseColor("#99000000"));
                iv4.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.INVISIBLE);
                loadByType(1);
                tabIndex=1;
                break;
            case R.id.more:
                // Code 8 goes through the same ad step before the works screen opens.
                selectedType = 8;

                showAdAndContinue();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are recomputed on every resume, so the labels reflect rows saved while other
        // screens were open. Type 1 rows are labelled as works and type 0 rows as drafts.
        int workCount = LitePal.where("type=?", "1").count(ZpModel.class);
        int draftCount = LitePal.where("type=?", "0").count(ZpModel.class);
        tv3.setText("草稿箱 "+draftCount);
        tv4.setText("我的作品 " +workCount);

    }

    private void loadByType(int type) {
        // The placeholder value is passed as a string, so the int is joined with an empty string;
        // for example, loadByType(1) selects rows where type is "1".
        List<ZpModel> all = LitePal.where("type=?", type + "").find(ZpModel.class);
        gridAdapter.setList(all);
        // When the query returns no rows, the empty_ui layout shows in place of the grid.
        gridAdapter.setEmptyView(R.layout.empty_ui);
    }
}
