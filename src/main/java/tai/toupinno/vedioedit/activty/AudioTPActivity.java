package tai.toupinno.vedioedit.activty;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BasePopupView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.t;
import com.quexin.pickmedialib.u;

import f.g.b.f_2;

import i.c0.g_2;
import i.i_2;
import i.x.d.j_2;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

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
     * Null until initList runs. refreshList and doEventMessage throw if they run before that.
     */
    private com.chad.library.a.a.a<t, BaseViewHolder> listAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_audio_tp;
    }

    @Override
    protected void init() {
       ((QMUITopBarLayout) findViewById(ViewIds.topBar)).x("音频投屏");
        ((QMUITopBarLayout)findViewById(ViewIds.topBar)).s().setOnClickListener((v)->{
            onBackClick(this, v);
        });
        // initList must come first, because the callback below passes its list to refreshList,
        // which needs listAdapter.
        initList();
        u.m(this.dialogContext, (list)->{
            refreshList(this, list);
        });
        ((ImageView)this.findViewById(ViewIds.recordButton)).setOnClickListener((v)->{
            onRecordClick(this, v);
        });
        this.showBannersIfDue((FrameLayout)this.findViewById(ViewIds.bannerView), (FrameLayout)this.findViewById(ViewIds.bannerView2));
    }

    private final void initList() {
        this.listAdapter = new com.chad.library.a.a.a<t, BaseViewHolder>(R.layout.item_audio, null, 2, null) {
            @Override
            protected void i(BaseViewHolder baseViewHolder, t t) {
                j_2.e(baseViewHolder, "holder");
                j_2.e(t, "item");
                baseViewHolder.setText(R.id.tv_name, (CharSequence)t.g());
                baseViewHolder.setText(R.id.tv_time, (CharSequence)t.b());

                // The adapter is kept in a local so the click lambdas below all act on this same
                // instance.
                com.chad.library.a.a.a adapter = this;
                ((ImageView)baseViewHolder.getView(R.id.iv_delete)).setOnClickListener((v)->{
                    j_2.e(adapter, "this$0");
                    j_2.e(baseViewHolder, "$holder");
                    // The position is read when the click happens, not at bind time, so it stays
                    // correct after other rows move.
                    adapter.I(baseViewHolder.getAdapterPosition());
                });
                ((ImageView)baseViewHolder.getView(R.id.iv_tp)).setOnClickListener((v)->{
                    j_2.e(AudioTPActivity.this, "this$0");
                    j_2.e(t, "$item");
                    AudioTPActivity.startTpWithItem(AudioTPActivity.this, t);
                });
                ((ImageView)baseViewHolder.getView(R.id.iv_rename)).setOnClickListener((v)->{
                    j_2.e(t, "$item");
                    j_2.e(AudioTPActivity.this, "this$0");
                    j_2.e(adapter, "this$1");
                    j_2.e(baseViewHolder, "$holder");
                    // nameNoSuffix and suffix are taken as parts 0 and 1 of the item name around
                    // ".", so the dialog only edits the part before the dot.
                    String itemName = t.g();
                    j_2.d(itemName, "item.name");
                    String nameNoSuffix = (String)g_2.l0(itemName, new String[]{"."}, false, 0, 6, null).get(0);
                    itemName = t.g();
                    j_2.d(itemName, "item.name");
                    String suffix = (String)g_2.l0(itemName, new String[]{"."}, false, 0, 6, null).get(1);
                    (new RenameDialog(AudioTPActivity.getBaseActivity(AudioTPActivity.this), nameNoSuffix, (name)->{
                        j_2.e(t, "$item");
                        j_2.e(suffix, "$suffix");
                        j_2.e(adapter, "this$0");
                        j_2.e(baseViewHolder, "$holder");
                        // The typed name is rejoined with the old suffix. For example, "clip" with
                        // suffix "mp3" is stored as "clip.mp3", so the extension is kept.
                        t.n(name + "." + suffix);
                        // The position is read again when the dialog returns, because the list may
                        // have changed while it was open.
                        adapter.J(baseViewHolder.getAdapterPosition(), t);
                    })).show();
                });
            }
        };
        ((RecyclerView)this.findViewById(ViewIds.listView)).setAdapter(this.listAdapter);
        ((RecyclerView)this.findViewById(ViewIds.listView)).setLayoutManager(new LinearLayoutManager(this.mContext));
        ((RecyclerView)this.findViewById(ViewIds.listView)).setHasFixedSize(true);
    }

    private final void openTpActivity(t item) {
        // TPActivity receives the item under "MODEL" and the value 3 under "TYPE".
        org.jetbrains.anko.h.a.c(this, TPActivity.class, new i_2[]{i.m.a("MODEL", item), i.m.a("TYPE", 3)});
    }

    /**
     * Static entry points let the adapter's inner classes reach private members of the activity.
     */
    public static final void startTpWithItem(AudioTPActivity activity, t item) {
        activity.openTpActivity(item);
    }

    private static final void onBackClick(AudioTPActivity activity, View it) {
        j_2.e(activity, "this$0");
        activity.finish();
    }

    /**
     * Throws if the list arrives before initList has created the adapter.
     */
    private static final void refreshList(AudioTPActivity activity, ArrayList it) {
        j_2.e(activity, "this$0");
        com.chad.library.a.a.a adapter = activity.listAdapter;
        if (adapter == null) {
            j_2.t("listAdapter");
            throw null;
        } else {
            adapter.N(it);
        }
    }

    private static final void onRecordClick(AudioTPActivity activity, View it) {
        j_2.e(activity, "this$0");
        // The record dialog opens only from the PermissionHelper callback, after RECORD_AUDIO and
        // MANAGE_EXTERNAL_STORAGE have been requested.
        PermissionHelper.request(activity.activityRef, () -> {
            showRecordDialog(activity);
        }, new String[]{"android.permission.RECORD_AUDIO", "android.permission.MANAGE_EXTERNAL_STORAGE"});
    }

    private static final void showRecordDialog(AudioTPActivity activity) {
        j_2.e(activity, "this$0");
        f_2.a builder = new f_2.a(activity.mContext);
        builder.c(true);
        builder.b(false);

        BasePopupView dialog = (BasePopupView)(new RecordDialog(activity.mContext));
        builder.a(dialog);
        dialog.F();
    }

    public static final BaseActivity getBaseActivity(AudioTPActivity activity) {
        return activity.activityRef;
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, which the adapter and RecyclerView calls
     * below require.
     */
    @org.greenrobot.eventbus.m(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(RecordEvent event) {
        j_2.e(event, "event");
        t item = new t(event.name, event.path, event.duration);
        com.chad.library.a.a.a<t, BaseViewHolder> adapter = this.listAdapter;
        if (adapter == null) {
            j_2.t("listAdapter");
            throw null;
        }
        // The new item and the list position both use index 0, so the latest recording is placed
        // and shown at the top.
        adapter.e(0, item);
        ((RecyclerView)this.findViewById(ViewIds.listView)).p1(0);
    }
}
