// Stand-in for the screening library's device discovery (library not served): reports the devices announced in the in-process DeviceRegistry.
package com.toupin.lib.screening;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.toupin.lib.screening.device.DeviceRegistry;
import com.toupin.lib.screening.model.DeviceInfo;

public final class DeviceSearcher {

    public interface SearchListener {
        void onDeviceFound(DeviceInfo device);
    }

    private static DeviceRegistry.Listener current;

    private DeviceSearcher() {
    }

    /**
     * Starts searching (ending any earlier search): every device already announced, and each one
     * announced later until stop(), is reported once on the main thread.
     */
    public static synchronized void search(Context context, SearchListener listener) {
        stop();
        DeviceRegistry.Listener watcher = new DeviceRegistry.Listener() {
            @Override
            public void onAnnounced(DeviceInfo device) {
                DeviceRegistry.Listener self = this;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isCurrent(self)) listener.onDeviceFound(device);
                });
            }
        };
        current = watcher;
        DeviceRegistry.addListener(watcher);
    }

    public static synchronized void stop() {
        if (current != null) DeviceRegistry.removeListener(current);
        current = null;
    }

    private static synchronized boolean isCurrent(DeviceRegistry.Listener watcher) {
        return current == watcher;
    }
}
