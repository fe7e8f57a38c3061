package co.classplus.app.ui.student.home

import android.content.Intent
import android.os.Bundle
import co.classplus.app.ui.base.HomeBaseActivity
import co.classplus.app.ui.student.batchdetails.StudentBatchDetailsActivity

/**
 * The student's home screen; opened with "OPEN_BATCH_REQUEST" (a deeplink from elsewhere), it
 * opens the batch requests.
 */
class StudentHomeActivity : HomeBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // super first, so the home presenter exists before batch requests open.
        super.onCreate(savedInstanceState)
        // hasExtra, not a null check: an extra present with no value opens all requests.
        if (intent.hasExtra("OPEN_BATCH_REQUEST")) openBatchRequests(intent.getStringExtra("OPEN_BATCH_REQUEST"))
    }

    /** Opens the batch requests, the ones of the batch code given or all. */
    fun openBatchRequests(batchCode: String?) {
        startActivity(Intent(this, StudentBatchDetailsActivity::class.java).putExtra("PARAM_BATCH_CODE", batchCode))
    }
}
