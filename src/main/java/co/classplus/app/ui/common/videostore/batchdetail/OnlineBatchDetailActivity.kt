package co.classplus.app.ui.common.videostore.batchdetail

import android.app.Activity

/**
 * The course overview screen.
 */
class OnlineBatchDetailActivity : Activity()
