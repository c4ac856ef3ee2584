package tai.toupinno.vedioedit;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.util.Utils;
import com.toupin.lib.screening.CastManager;
import com.toupin.lib.screening.DeviceSearcher;
import com.toupin.lib.screening.model.DeviceInfo;

import org.litepal.LitePal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import red.phones.tpop.R;

import rxhttp.wrapper.param.RxHttp;

/**
 * The application: the app-wide cast state and the folders the screens write to.
 */
public class App extends Application {
    private static App instance;

    /** False until init() has started the device search. */
    public boolean initialized;
    public final CastManager castManager = new CastManager();
    /** Filled by the device search; the device list dialog shows it. */
    public final List<DeviceInfo> deviceList = new ArrayList<>();
    public DeviceInfo selectedDevice;
    public boolean isConnected;
    /** Root of the shared storage, where the document scan starts. */
    public File rootDirectory;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // What utilcode's own provider does when its manifest is merged: ActivityUtils tracks activities from here.
        Utils.init(this);
        rootDirectory = Environment.getExternalStorageDirectory();
        LitePal.initialize(this);
        RxHttp.setBaseUrl(getString(R.string.server_url));
    }

    /** Starts the search for cast devices; each one found is added to deviceList. */
    public void init() {
        initialized = true;
        DeviceSearcher.search(this, device -> {
            if (!deviceList.contains(device)) deviceList.add(device);
        });
    }

    public void selectDevice(DeviceInfo device) {
        selectedDevice = device;
        castManager.setDevice(device);
        isConnected = device != null;
    }

    /** The app's own folder in shared storage: saved pictures, recordings and edited videos. */
    public String getSaveDir() {
        return makeDir(new File(rootDirectory, getString(R.string.app_name)));
    }

    /** Where the editing and casting screens write new videos. */
    public String getVideoDir() {
        return makeDir(new File(getSaveDir(), "video"));
    }

    private static String makeDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
    }
}
