/*
 * Hosts six tab fragments in one container and switches between them from the tab bar. init() adds
 * every fragment hidden under the tag "tab" plus its index, in one transaction, and binds each tab
 * bar child by position to selectTab. It then shows tab 0. selectTab hides the current fragment,
 * shows the new one and marks only the matching tab child selected. The device bar hands off to
 * requestPermissions(), and onPermissionsGranted() writes the name of App's selected device into
 * it.
 */
package tai.toupinno.vedioedit;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.base.BaseActivity;
import tai.toupinno.vedioedit.fragment.SettingFragment;
import tai.toupinno.vedioedit.fragment.Tab2Frament;
import tai.toupinno.vedioedit.fragment.Tab3Frament;
import tai.toupinno.vedioedit.fragment.Tab4Fragment;
import tai.toupinno.vedioedit.fragment.TestFragment;
import tai.toupinno.vedioedit.fragment.TpFragment;

/**
 * The main screen: one tab per fragment, the cast tab first, and the device bar that connects a
 * cast device.
 */
public class MainActivity extends BaseActivity {
    /** Position of the local player tab that switchToLocal() opens. */
    private static final int LOCAL_TAB = 1;

    /**
     * Array index, tab bar child index and tag number all match. Tab bar child i must exist for
     * every fragment, or getChildAt in init() returns null.
     */
    private final Fragment[] fragments = {new TpFragment(), new Tab2Frament(), new Tab3Frament(),
            new Tab4Fragment(), new TestFragment(), new SettingFragment()};
    private ViewGroup tabBar;
    private TextView deviceBar;
    /**
     * -1 means no tab is shown yet, so the first selectTab has nothing to hide.
     */
    private int current = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        tabBar = findViewById(R.id.tabBar);
        deviceBar = findViewById(R.id.tvDevice);
        deviceBar.setOnClickListener(v -> requestPermissions());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.flContent, fragments[i], "tab" + i).hide(fragments[i]);
            int position = i;
            tabBar.getChildAt(i).setOnClickListener(v -> selectTab(position));
        }
        // commitNow applies the adds at once, so selectTab(0) below works on fragments that are
        // already attached.
        transaction.commitNow();
        selectTab(0);
    }

    private void selectTab(int position) {
        // Clicking the tab that is already shown changes nothing.
        if (position == current) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) transaction.hide(fragments[current]);
        transaction.show(fragments[position]).commitNow();
        // Updated only after the commit, so the next call hides this fragment.
        current = position;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == position);
        }
    }

    public void switchToLocal() {
        selectTab(LOCAL_TAB);
    }

    /** Called once a device has been picked in the device list. */
    @Override
    public void onPermissionsGranted() {
        // With no device selected the bar keeps its current text.
        if (App.getContext().selectedDevice != null) {
            deviceBar.setText(getString(R.string.device_connected, App.getContext().selectedDevice.getName()));
        }
    }
}
