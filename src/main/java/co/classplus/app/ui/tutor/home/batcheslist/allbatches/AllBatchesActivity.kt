/*
 * A bare activity whose createIntent carries the batch type as the Int extra PARAM_BATCH_TYPE.
 */
package co.classplus.app.ui.tutor.home.batcheslist.allbatches

import android.app.Activity
import android.content.Context
import android.content.Intent

class AllBatchesActivity : Activity() {
    companion object {
        fun createIntent(context: Context, batchType: Int): Intent =
                Intent(context, AllBatchesActivity::class.java).putExtra("PARAM_BATCH_TYPE", batchType)
    }
}
