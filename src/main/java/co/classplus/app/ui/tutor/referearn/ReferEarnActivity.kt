/*
 * An empty activity; the router tests expect SCREEN_REFER to open it.
 */
package co.classplus.app.ui.tutor.referearn

import android.app.Activity

class ReferEarnActivity : Activity()
