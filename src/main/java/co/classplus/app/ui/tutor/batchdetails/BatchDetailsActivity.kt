/*
 * An empty activity, expected to open for a tutor's SCREEN_BATCH_DETAILS.
 */
package co.classplus.app.ui.tutor.batchdetails

import android.app.Activity

class BatchDetailsActivity : Activity()
