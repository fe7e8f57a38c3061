/*
 * An empty activity; the router tests expect SCREEN_APP_DOWNLOADS to open it.
 */
package co.classplus.app.ui.tutor.signups

import android.app.Activity

class SignUpsActivity : Activity()
