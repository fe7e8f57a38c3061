/*
 * An empty activity; the router tests expect CREATE_BATCH to open it.
 */
package co.classplus.app.ui.tutor.createbatch

import android.app.Activity

class CreateBatchActivity : Activity()
