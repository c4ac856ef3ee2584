// Stand-in for the screening library's DeviceInfo (library not served): a found device's name and the renderer that answers its requests.
package com.toupin.lib.screening.model;

import com.toupin.lib.screening.device.Renderer;

public class DeviceInfo {

    private final String name;
    private final Renderer renderer;

    public DeviceInfo(String name, Renderer renderer) {
        this.name = name;
        this.renderer = renderer;
    }

    public String getName() {
        return name;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    @Override
    public String toString() {
        return "DeviceInfo(" + name + ")";
    }
}
