/*
 * A ControlCallback whose three handlers do nothing, passed to cast-control calls whose answers
 * are ignored, such as the video path's initial mute request.
 */
package tai.toupinno.vedioedit.activty

import com.toupin.lib.screening.listener.ControlCallback

import org.fourthline.cling.model.action.ActionInvocation
import org.fourthline.cling.model.meta.Service

internal class NoOpCallback : ControlCallback {
    override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any) {}
    override fun onError(service: ActionInvocation<out Service<*, *>>?, code: Int, reason: String?) {}
    override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
}
