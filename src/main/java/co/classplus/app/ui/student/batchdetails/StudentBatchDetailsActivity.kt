/*
 * An empty activity, expected to open for a student's batch details and batch requests.
 */
package co.classplus.app.ui.student.batchdetails

import android.app.Activity

class StudentBatchDetailsActivity : Activity()
