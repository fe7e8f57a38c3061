/*
 * An empty activity; the router tests expect CREATE_PAYMENT to open it.
 */
package co.classplus.app.ui.tutor.feemanagement.feerecord

import android.app.Activity

class FeeRecordActivity : Activity()
