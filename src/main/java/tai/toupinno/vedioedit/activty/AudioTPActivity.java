/*
 * Lists audio files and lets the user record new ones. init sets up the top bar, builds the list
 * adapter and then starts MediaUtils.loadAudioList, whose callback fills the adapter. The record
 * button asks for the record and storage permissions before opening a RecordDialog. Each row can
 * be deleted, renamed through a RenameDialog, or sent to TPActivity as "MODEL" with "TYPE" 3. A
 * RecordEvent delivered on the main thread is inserted at the top of the list.
 */
package tai.toupinno.vedioedit.activty;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.MediaUtils;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.ViewIds;
import tai.toupinno.vedioedit.ad.AdBaseActivity;
import tai.toupinno.vedioedit.base.BaseActivity;
import tai.toupinno.vedioedit.entity.RecordEvent;
import tai.toupinno.vedioedit.util.PermissionHelper;
import tai.toupinno.vedioedit.view.RecordDialog;
import tai.toupinno.vedioedit.view.RenameDialog;

public final class AudioTPActivity extends AdBaseActivity {

    /**
     * Assigned in initList; refreshList and doEventMessage throw while it is still null, so
     * initList must run before the audio load or any event arrives.
     */
    private BaseQuickAdapter<MediaModel, BaseViewHolder> listAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_audio_tp;
    }

    @Override
    protected void init() {
       ((QMUITopBarLayout) findViewById(ViewIds.topBar)).setTitle("音频投屏");
        ((QMUITopBarLayout)findViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener((v)->{
            onBackClick(this, v);
        });
        // Must come before loadAudioList, because the load callback writes into listAdapter.
        initList();
        MediaUtils.loadAudioList(this.dialogContext, (list)->{
            refreshList(this, list);
        });
        ((ImageView)this.findViewById(ViewIds.recordButton)).setOnClickListener((v)->{
            onRecordClick(this, v);
        });
        this.showBannersIfDue((FrameLayout)this.findViewById(ViewIds.bannerView), (FrameLayout)this.findViewById(ViewIds.bannerView2));
    }

    private final void initList() {
        // Starts with null data; rows arrive later through setList and addData.
        this.listAdapter = new BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_audio, null) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, MediaModel t) {
                baseViewHolder.setText(R.id.tv_name, t.getName());
                baseViewHolder.setText(R.id.tv_time, t.getDurationText());

                BaseQuickAdapter adapter = this;
                ((ImageView)baseViewHolder.getView(R.id.iv_delete)).setOnClickListener((v)->{
                    // The position is read at click time, not bind time, because rows shift after
                    // earlier removals; only the adapter's list changes here.
                    adapter.removeAt(baseViewHolder.getAdapterPosition());
                });
                ((ImageView)baseViewHolder.getView(R.id.iv_tp)).setOnClickListener((v)->{
                    AudioTPActivity.startTpWithItem(AudioTPActivity.this, t);
                });
                ((ImageView)baseViewHolder.getView(R.id.iv_rename)).setOnClickListener((v)->{
                    // nameNoSuffix and suffix are the item name before and after its last ".", so
                    // the dialog only edits the part before the extension.
                    String itemName = t.getName();
                    // For example "song.v2.mp3" gives "song.v2" and "mp3", while "track" gives
                    // "track" and an empty suffix.
                    String nameNoSuffix = StringsKt.substringBeforeLast(itemName, ".", itemName);
                    String suffix = StringsKt.substringAfterLast(itemName, ".", "");
                    (new RenameDialog(AudioTPActivity.getBaseActivity(AudioTPActivity.this), nameNoSuffix, (name)->{
                        // The typed name is rejoined with the old suffix. For example, "clip" with
                        // suffix "mp3" is stored as "clip.mp3", so the extension is kept; a name
                        // that had none gets none.
                        t.setName(suffix.isEmpty() ? name : name + "." + suffix);
                        // The position is read again when the dialog returns, so the renamed model
                        // replaces the row wherever it now sits.
                        adapter.setData(baseViewHolder.getAdapterPosition(), t);
                    })).show();
                });
            }
        };
        ((RecyclerView)this.findViewById(ViewIds.listView)).setAdapter(this.listAdapter);
        ((RecyclerView)this.findViewById(ViewIds.listView)).setLayoutManager(new LinearLayoutManager(this.hostActivity));
        ((RecyclerView)this.findViewById(ViewIds.listView)).setHasFixedSize(true);
    }

    private final void openTpActivity(MediaModel item) {
        AnkoInternals.internalStartActivity(this, TPActivity.class, new Pair[]{TuplesKt.to("MODEL", item), TuplesKt.to("TYPE", 3)});
    }

    public static final void startTpWithItem(AudioTPActivity activity, MediaModel item) {
        activity.openTpActivity(item);
    }

    private static final void onBackClick(AudioTPActivity activity, View it) {
        activity.finish();
    }

    private static final void refreshList(AudioTPActivity activity, ArrayList it) {
        BaseQuickAdapter adapter = activity.listAdapter;
        // The call above throws, so throw null only ends the branch and never runs.
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listAdapter");
            throw null;
        } else {
            adapter.setList(it);
        }
    }

    private static final void onRecordClick(AudioTPActivity activity, View it) {
        // showRecordDialog is handed to PermissionHelper as the callback, so it does not run from
        // this method directly.
        PermissionHelper.requestPermissions(activity.activityRef, () -> {
            showRecordDialog(activity);
        }, new String[]{"android.permission.RECORD_AUDIO", "android.permission.MANAGE_EXTERNAL_STORAGE"});
    }

    private static final void showRecordDialog(AudioTPActivity activity) {
        XPopup.Builder builder = new XPopup.Builder(activity.hostActivity);
        // Destroyed on dismiss and not closable by tapping outside, so a stray tap cannot close
        // the recording dialog.
        builder.isDestroyOnDismiss(true);
        builder.dismissOnTouchOutside(false);

        BasePopupView dialog = new RecordDialog(activity.hostActivity);
        builder.asCustom(dialog);
        dialog.show();
    }

    public static final BaseActivity getBaseActivity(AudioTPActivity activity) {
        return activity.activityRef;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(RecordEvent event) {
        // Builds a list item from the event's name, path and duration.
        MediaModel item = new MediaModel(event.name, event.path, event.duration);
        BaseQuickAdapter<MediaModel, BaseViewHolder> adapter = this.listAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listAdapter");
            throw null;
        }
        // Index 0 puts the newest recording first, and the scroll keeps it in view.
        adapter.addData(0, item);
        ((RecyclerView)this.findViewById(ViewIds.listView)).scrollToPosition(0);
    }
}
