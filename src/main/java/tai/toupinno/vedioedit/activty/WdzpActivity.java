/*
 * Lists saved ZpModel records of one type in a three-column grid and plays the one the user taps.
 * The type comes from the intent extra type, which Starter.launch sets; loadItems queries the
 * matching rows and picks the top bar title for types 0 and 1. A tap stores the position and goes
 * through showAdThenContinue. onAdFinished, reached either directly or after the ad closes, posts
 * playVideo, which opens SimplePlayer with the stored item's path.
 */
package tai.toupinno.vedioedit.activty;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;
import org.litepal.LitePal;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.ViewIds;
import tai.toupinno.vedioedit.ad.AdBaseActivity;
import tai.toupinno.vedioedit.b.MyWorkAdapter;
import tai.toupinno.vedioedit.entity.ZpModel;

public final class WdzpActivity extends AdBaseActivity {
    /**
     * A single launcher shared by all callers, reached either as WdzpActivity.launcher or through
     * start.
     */
    public static final Starter launcher = new Starter();
    public MyWorkAdapter adapter;
    /**
     * Stays -1 until an item is clicked. playVideo runs only through onAdFinished, and
     * onAdFinished only follows a click that sets this.
     */
    private int selectedPosition = -1;

    public static final void start(Context context, int n) {
        launcher.launch(context, n);
    }

    private final void loadItems() {
        int tabIndex = this.getIntent().getIntExtra("type", 0);
        // The type goes in as a string because LitePal where arguments are strings. With no rows
        // the adapter shows empty_ui, and types other than 0 and 1 leave the title unset.
        List<ZpModel> list = LitePal.where("type = ?", "" + tabIndex).find(ZpModel.class);
        this.getAdapter().setList(list);
        this.getAdapter().setEmptyView(R.layout.empty_ui);
        switch (tabIndex) {
            case 0: {
                ((QMUITopBarLayout) this.findViewById(ViewIds.topBar)).setTitle("\u8349\u7a3f\u7bb1");
            }
            break;
            case 1: {
                ((QMUITopBarLayout) this.findViewById(ViewIds.topBar)).setTitle("我的作品");
            }
            break;
        }
    }

    private static final void onBackClick(WdzpActivity wdzpActivity, View view) {
        wdzpActivity.finish();
    }

    private static final void onItemClick(WdzpActivity wdzpActivity, BaseQuickAdapter<?, ?> quickAdapter, View view, int n) {
        wdzpActivity.setSelectedPosition(n);
        // The stored position is read back later in playVideo, so it must be set before the ad
        // step, which may finish asynchronously.
        wdzpActivity.showAdThenContinue();
    }

    private static final void playVideo(WdzpActivity wdzpActivity) {
        String path = wdzpActivity.getAdapter().getItem(wdzpActivity.getSelectedPosition()).path;
        SimplePlayer.start(wdzpActivity.activityRef, "", path);
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) this.findViewById(ViewIds.topBar)).addLeftBackImageButton()
                .setOnClickListener(view -> WdzpActivity.onBackClick(this, view));
        ((RecyclerView) this.findViewById(ViewIds.recyclerView)).setLayoutManager(new GridLayoutManager(this.activityRef, 3));
        this.setAdapter(new MyWorkAdapter());
        ((RecyclerView) this.findViewById(ViewIds.recyclerView)).setAdapter(this.getAdapter());
        this.getAdapter().setOnItemClickListener((quickAdapter, view, position) -> WdzpActivity.onItemClick(this, quickAdapter, view, position));
        this.loadItems();
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public final MyWorkAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wdzp;
    }

    /**
     * Posting playVideo to the top bar's message queue defers it to the UI thread after the
     * current callback, including when this runs from the ad close event.
     */
    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        ((QMUITopBarLayout) this.findViewById(ViewIds.topBar)).post(() -> WdzpActivity.playVideo(this));
    }

    public final void setAdapter(final MyWorkAdapter adapter) {
        this.adapter = adapter;
    }

    public static final class Starter {
        private Starter() {
        }

        public final void launch(final Context context, final int n) {
            final Pair[] array = new Pair[1];
            // Anko puts the pair into the intent extras, so n becomes the type extra that
            // loadItems reads.
            array[0] = TuplesKt.to("type", n);
            AnkoInternals.internalStartActivity(context, WdzpActivity.class, array);
        }
    }
}
