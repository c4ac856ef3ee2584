package tai.toupinno.vedioedit.activty

import com.toupin.lib.screening.listener.ControlCallback

import k.b.a.h.n.e_2
import k.b.a.h.q.n

/**
 * Ignores all three callbacks, for commands such as the initial setMute whose outcome is never
 * checked.
 */
internal class NoOpCallback : ControlCallback {
    override fun onReceived(service: e_2<out n<*, *>>?, vararg extra: Any) {}
    override fun onError(service: e_2<out n<*, *>>?, code: Int, reason: String?) {}
    override fun onSuccess(service: e_2<out n<*, *>>?) {}
}
