// Stand-in for the screening library's ControlCallback (library not served): a device's reply to one request, delivered on the main thread.
package com.toupin.lib.screening.listener;

import org.fourthline.cling.model.action.ActionInvocation;

@SuppressWarnings("rawtypes")
public interface ControlCallback {

    /** Values the device sent back (e.g. a PositionInfo), before onSuccess. */
    void onReceived(ActionInvocation invocation, Object... extra);

    void onError(ActionInvocation invocation, int code, String reason);

    void onSuccess(ActionInvocation invocation);
}
