// Stand-in for the screening library's CastManager (library not served): sends cast actions to the selected device off the main thread, replies come back on it.
package com.toupin.lib.screening;

import android.os.Handler;
import android.os.Looper;
import com.toupin.lib.screening.bean.MediaInfo;
import com.toupin.lib.screening.device.ActionException;
import com.toupin.lib.screening.device.DeviceRegistry;
import com.toupin.lib.screening.listener.ControlCallback;
import com.toupin.lib.screening.model.DeviceInfo;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CastManager {

    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    /** Error codes for requests that never reach a device; a device's own refusals carry its codes. */
    public static final int ERROR_NO_DEVICE = -1;
    public static final int ERROR_NO_MEDIA = -2;
    public static final int ERROR_DEVICE_GONE = -3;
    /** A device failed without giving a code (UPnP "Action Failed"). */
    public static final int ERROR_ACTION_FAILED = 501;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cast-manager");
        thread.setDaemon(true);
        return thread;
    });

    private volatile DeviceInfo device;
    private volatile MediaInfo mediaInfo;

    public CastManager() {
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /** Sends the media info (SetAVTransportURI) and then Play; onSuccess carries the Play invocation. */
    public void startCast(ControlCallback callback) {
        DeviceInfo target = device;
        MediaInfo media = mediaInfo;
        ActionInvocation setUri = invocation("SetAVTransportURI", AV_TRANSPORT);
        if (target == null) {
            post(() -> callback.onError(setUri, ERROR_NO_DEVICE, "no device selected"));
            return;
        }
        if (media == null) {
            post(() -> callback.onError(setUri, ERROR_NO_MEDIA, "no media info set"));
            return;
        }
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("url", media.getSourceUrl());
        args.put("name", media.getName());
        args.put("type", media.getMediaType());
        args.put("base64", media.getBase64Url());
        worker.execute(() -> {
            if (!send(target, setUri, args, callback)) return;
            ActionInvocation play = invocation("Play", AV_TRANSPORT);
            if (send(target, play, new LinkedHashMap<>(), callback)) post(() -> callback.onSuccess(play));
        });
    }

    public void play(ControlCallback callback) {
        request(invocation("Play", AV_TRANSPORT), new LinkedHashMap<>(), callback);
    }

    public void pause(ControlCallback callback) {
        request(invocation("Pause", AV_TRANSPORT), new LinkedHashMap<>(), callback);
    }

    public void stop(ControlCallback callback) {
        request(invocation("Stop", AV_TRANSPORT), new LinkedHashMap<>(), callback);
    }

    public void setMute(boolean mute, ControlCallback callback) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("DesiredMute", mute);
        request(invocation("SetMute", RENDERING_CONTROL), args, callback);
    }

    /** Answers onReceived(invocation, positionInfo) and then onSuccess(invocation). */
    public void getPositionInfo(ControlCallback callback) {
        ActionInvocation invocation = invocation("GetPositionInfo", AV_TRANSPORT);
        DeviceInfo target = device;
        if (target == null) {
            post(() -> callback.onError(invocation, ERROR_NO_DEVICE, "no device selected"));
            return;
        }
        worker.execute(() -> {
            if (!send(target, invocation, new LinkedHashMap<>(), callback)) return;
            Object info = invocation.getOutput().get("PositionInfo");
            if (!(info instanceof PositionInfo)) {
                post(() -> callback.onError(invocation, ERROR_ACTION_FAILED, "reply has no PositionInfo"));
                return;
            }
            post(() -> {
                callback.onReceived(invocation, info);
                callback.onSuccess(invocation);
            });
        });
    }

    private void request(ActionInvocation invocation, Map<String, Object> args, ControlCallback callback) {
        DeviceInfo target = device;
        if (target == null) {
            post(() -> callback.onError(invocation, ERROR_NO_DEVICE, "no device selected"));
            return;
        }
        worker.execute(() -> {
            if (send(target, invocation, args, callback)) post(() -> callback.onSuccess(invocation));
        });
    }

    /**
     * Runs on the worker: sends the action to the device and copies its reply into the
     * invocation's output. On refusal posts onError and returns false.
     */
    private static boolean send(DeviceInfo target, ActionInvocation invocation, Map<String, Object> args,
                                ControlCallback callback) {
        if (!DeviceRegistry.isAnnounced(target)) {
            post(() -> callback.onError(invocation, ERROR_DEVICE_GONE, "device " + target.getName() + " is gone"));
            return false;
        }
        try {
            Map<String, Object> reply = target.getRenderer().handle(invocation.getActionName(), args);
            if (reply != null) {
                for (Map.Entry<String, Object> entry : reply.entrySet()) {
                    invocation.setOutput(entry.getKey(), entry.getValue());
                }
            }
            return true;
        } catch (ActionException e) {
            post(() -> callback.onError(invocation, e.getCode(), e.getMessage()));
        } catch (Exception e) {
            post(() -> callback.onError(invocation, ERROR_ACTION_FAILED, String.valueOf(e.getMessage())));
        }
        return false;
    }

    private static ActionInvocation invocation(String action, String serviceType) {
        return new ActionInvocation(action, new Service(serviceType));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
