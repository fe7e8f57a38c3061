package co.classplus.app.ui.live

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The live-class screen.
 */
class GoLiveActivity : Activity() {
    companion object {
        const val PARAM_SESSION_CODE = "PARAM_SESSION_CODE"
        const val PARAM_JOIN_ENABLED = "PARAM_JOIN_ENABLED"
        const val PARAM_SESSION_NAME = "PARAM_SESSION_NAME"
        const val PARAM_IS_TUTOR = "PARAM_IS_TUTOR"

        fun createIntent(context: Context, code: Int?, joinEnabled: Boolean, sessionName: String?, isTutor: Boolean): Intent =
                Intent(context, GoLiveActivity::class.java)
                        .putExtra(PARAM_SESSION_CODE, code)
                        .putExtra(PARAM_JOIN_ENABLED, joinEnabled)
                        .putExtra(PARAM_SESSION_NAME, sessionName)
                        .putExtra(PARAM_IS_TUTOR, isTutor)
    }
}
