// A plain stand-in for a TV, not a real device: an in-process renderer that keeps what it is told and answers cast actions.
// It announces itself to the DeviceRegistry so discovery finds it; time is read from android.os.SystemClock.
package com.toupin.lib.screening.device;

import android.os.SystemClock;
import com.toupin.lib.screening.model.DeviceInfo;
import java.util.LinkedHashMap;
import java.util.Map;
import org.fourthline.cling.support.model.PositionInfo;

public class StandInTv implements Renderer {

    /** Error codes of refusals (UPnP style). */
    public static final int ERROR_INVALID_ACTION = 401;
    public static final int ERROR_ACTION_FAILED = 501;
    public static final int ERROR_TRANSITION_NOT_AVAILABLE = 701;

    private final DeviceInfo device;
    private boolean failNext;
    private boolean mediaSet;
    private String mediaUrl;
    private String mediaName;
    private int mediaType;
    private String base64Url;
    private boolean playing;
    private boolean muted;
    private long playedMillis;
    private long playStartedAt;

    private StandInTv(String name) {
        device = new DeviceInfo(name, this);
    }

    /** Creates a TV and announces it so discovery finds it. */
    public static StandInTv start(String name) {
        StandInTv tv = new StandInTv(name);
        DeviceRegistry.announce(tv.device);
        return tv;
    }

    /** Withdraws the TV; requests sent to it afterwards fail. */
    public void shutdown() {
        DeviceRegistry.withdraw(device);
    }

    public DeviceInfo getDevice() {
        return device;
    }

    @Override
    public synchronized Map<String, Object> handle(String action, Map<String, Object> args) throws Exception {
        if (failNext) {
            failNext = false;
            throw new ActionException(ERROR_ACTION_FAILED, action + " refused");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (action) {
            case "SetAVTransportURI":
                mediaSet = true;
                mediaUrl = (String) args.get("url");
                mediaName = (String) args.get("name");
                Object type = args.get("type");
                mediaType = type instanceof Integer ? (Integer) type : 0;
                base64Url = (String) args.get("base64");
                playing = false;
                playedMillis = 0;
                break;
            case "Play":
                if (!mediaSet) throw new ActionException(ERROR_TRANSITION_NOT_AVAILABLE, "no media set");
                if (!playing) {
                    playing = true;
                    playStartedAt = SystemClock.uptimeMillis();
                }
                break;
            case "Pause":
                if (playing) playedMillis += SystemClock.uptimeMillis() - playStartedAt;
                playing = false;
                break;
            case "Stop":
                playing = false;
                playedMillis = 0;
                mediaSet = false;
                mediaUrl = null;
                mediaName = null;
                mediaType = 0;
                base64Url = null;
                break;
            case "SetMute":
                muted = Boolean.TRUE.equals(args.get("DesiredMute"));
                break;
            case "GetPositionInfo":
                reply.put("PositionInfo", new PositionInfo(0, getPositionSeconds(), mediaUrl));
                break;
            default:
                throw new ActionException(ERROR_INVALID_ACTION, "unknown action " + action);
        }
        return reply;
    }

    /** Refuses the next request (only that one) with an error. */
    public synchronized void setFailNext(boolean failNext) {
        this.failNext = failNext;
    }

    public synchronized String getMediaUrl() {
        return mediaUrl;
    }

    public synchronized String getMediaName() {
        return mediaName;
    }

    public synchronized int getMediaType() {
        return mediaType;
    }

    public synchronized String getBase64Url() {
        return base64Url;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    /** Seconds played since the media was set (counting only while playing). */
    public synchronized long getPositionSeconds() {
        long millis = playedMillis + (playing ? SystemClock.uptimeMillis() - playStartedAt : 0);
        return millis / 1000;
    }
}
