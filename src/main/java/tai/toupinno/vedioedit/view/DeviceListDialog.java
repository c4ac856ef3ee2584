/*
 * Shows a bottom popup listing the devices in the app-wide device list and marks the currently
 * selected one with an icon. Tapping a row stores that device as the selection on the application
 * object, calls the hosting activity's onPermissionsGranted, then closes the popup. The adapter
 * binds the shared list itself, so rows reflect whatever that list holds when they are bound.
 */
package tai.toupinno.vedioedit.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BottomPopupView;
import com.toupin.lib.screening.model.DeviceInfo;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.base.BaseActivity;

/**
 * 设备列表弹窗
 */
public class DeviceListDialog extends BottomPopupView {

    /**
     * Kept so a row tap can call back the activity that opened the popup.
     */
    private BaseActivity activity;
    private BaseQuickAdapter<DeviceInfo, BaseViewHolder> adapter;

    public DeviceListDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_device_list;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        (adapter = new BaseQuickAdapter<DeviceInfo, BaseViewHolder>(R.layout.item_device_info, App.getContext().deviceList) {
            @Override
            protected void convert(BaseViewHolder holder, DeviceInfo bean) {
                holder.setText(R.id.tv_name, bean.getName());
                // With no selection every row hides the icon; otherwise a row shows it only when
                // its name equals the selected device's name, so two devices sharing a name both
                // appear selected.
                if (App.getContext().selectedDevice == null)
                    holder.setGone(R.id.iv_select, true);
                else
                    holder.setGone(R.id.iv_select, !bean.getName().equals(App.getContext().selectedDevice.getName()));
            }
        }).setOnItemClickListener((baseAdapter, view, position) -> onItemClick(baseAdapter, view, position));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
    }

    private void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
        // The selection is stored before the activity callback, so the callback already sees the
        // new device.
        App.getContext().selectDevice(adapter.getItem(position));
        activity.onPermissionsGranted();
        dismiss();
    }
}
