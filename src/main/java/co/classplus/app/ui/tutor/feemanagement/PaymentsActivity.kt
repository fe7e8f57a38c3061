/*
 * An empty activity; the router tests expect SCREEN_PAYMENTS to open it.
 */
package co.classplus.app.ui.tutor.feemanagement

import android.app.Activity

class PaymentsActivity : Activity()
