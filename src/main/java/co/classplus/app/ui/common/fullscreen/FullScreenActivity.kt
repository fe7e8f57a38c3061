/*
 * An empty activity; the router tests expect UTIL_FULL_SCREEN to open it.
 */
package co.classplus.app.ui.common.fullscreen

import android.app.Activity

class FullScreenActivity : Activity()
