/*
 * An activity with no behaviour of its own. Its createIntent builds an explicit intent carrying
 * both values, possibly null, as the PARAM_ONE and PARAM_TWO string extras.
 */
package co.classplus.app.ui.common.liveClasses

import android.app.Activity
import android.content.Context
import android.content.Intent

class AgoraLiveClassesActivity : Activity() {
    companion object {
        fun createIntent(context: Context, paramOne: String?, paramTwo: String?): Intent =
                Intent(context, AgoraLiveClassesActivity::class.java)
                        .putExtra("PARAM_ONE", paramOne)
                        .putExtra("PARAM_TWO", paramTwo)
    }
}
