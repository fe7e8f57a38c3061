/*
 * A home screen built on HomeBaseActivity, so it gets the shared home presenter, plus a call that
 * starts CreateBatchActivity with no extras.
 */
package co.classplus.app.ui.tutor.home

import android.content.Intent
import co.classplus.app.ui.base.HomeBaseActivity
import co.classplus.app.ui.tutor.createbatch.CreateBatchActivity

/**
 * The tutor's home screen.
 */
class HomeActivity : HomeBaseActivity() {
    /** Opens batch creation. */
    fun onCreateBatchRequested() {
        startActivity(Intent(this, CreateBatchActivity::class.java))
    }
}
