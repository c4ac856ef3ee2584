// Stand-in for the screening library's device side (library not served): the process-wide list of announced devices that discovery reads.
package com.toupin.lib.screening.device;

import com.toupin.lib.screening.model.DeviceInfo;
import java.util.ArrayList;
import java.util.List;

public final class DeviceRegistry {

    public interface Listener {
        void onAnnounced(DeviceInfo device);
    }

    private static final List<DeviceInfo> devices = new ArrayList<>();
    private static final List<Listener> listeners = new ArrayList<>();

    private DeviceRegistry() {
    }

    public static synchronized void announce(DeviceInfo device) {
        if (devices.contains(device)) return;
        devices.add(device);
        for (Listener listener : new ArrayList<>(listeners)) listener.onAnnounced(device);
    }

    public static synchronized void withdraw(DeviceInfo device) {
        devices.remove(device);
    }

    public static synchronized boolean isAnnounced(DeviceInfo device) {
        return devices.contains(device);
    }

    public static synchronized List<DeviceInfo> devices() {
        return new ArrayList<>(devices);
    }

    /** Adds the listener and tells it at once about every device already announced. */
    public static synchronized void addListener(Listener listener) {
        listeners.add(listener);
        for (DeviceInfo device : devices) listener.onAnnounced(device);
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
