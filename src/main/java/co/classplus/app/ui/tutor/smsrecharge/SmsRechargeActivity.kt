/*
 * An empty activity; the router tests expect SCREEN_RECHARGE to open it.
 */
package co.classplus.app.ui.tutor.smsrecharge

import android.app.Activity

class SmsRechargeActivity : Activity()
