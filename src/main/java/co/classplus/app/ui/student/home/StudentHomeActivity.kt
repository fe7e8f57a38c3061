package co.classplus.app.ui.student.home

import android.content.Intent
import co.classplus.app.ui.base.HomeBaseActivity
import co.classplus.app.ui.student.batchdetails.StudentBatchDetailsActivity

/**
 * The student's home screen.
 */
class StudentHomeActivity : HomeBaseActivity() {
    /** Opens the batch requests, the ones of the batch code given or all. */
    fun openBatchRequests(batchCode: String?) {
        startActivity(Intent(this, StudentBatchDetailsActivity::class.java).putExtra("PARAM_BATCH_CODE", batchCode))
    }
}
